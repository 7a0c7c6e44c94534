/**
 * Parameters in this package are non-null unless marked Nullable.
 */
@ParametersAreNonnullByDefault
package com.zalviren.report.web.project;

import javax.annotation.ParametersAreNonnullByDefault;
