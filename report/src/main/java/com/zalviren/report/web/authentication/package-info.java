@ParametersAreNonnullByDefault
package com.zalviren.report.web.authentication;

import javax.annotation.ParametersAreNonnullByDefault;
