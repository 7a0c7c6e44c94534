/**
 * Treats every parameter in this package as non-null unless it is annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.report.web.coverage.projection;

import javax.annotation.ParametersAreNonnullByDefault;
