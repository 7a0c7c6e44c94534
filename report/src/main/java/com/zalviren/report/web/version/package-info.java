/**
 * Parameters in this package are non-null unless marked otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.report.web.version;

import javax.annotation.ParametersAreNonnullByDefault;
