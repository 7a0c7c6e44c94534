/**
 * Marks method parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.report.web.telemetry;

import javax.annotation.ParametersAreNonnullByDefault;
