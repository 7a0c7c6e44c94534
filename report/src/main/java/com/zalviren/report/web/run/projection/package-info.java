@ParametersAreNonnullByDefault
package com.zalviren.report.web.run.projection;

import javax.annotation.ParametersAreNonnullByDefault;
