@ParametersAreNonnullByDefault
package com.zalviren.report.web.run;

import javax.annotation.ParametersAreNonnullByDefault;
