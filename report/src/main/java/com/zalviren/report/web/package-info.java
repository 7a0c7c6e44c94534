@ParametersAreNonnullByDefault
package com.zalviren.report.web;

import javax.annotation.ParametersAreNonnullByDefault;
