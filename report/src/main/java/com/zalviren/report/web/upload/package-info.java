/**
 * Treats parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.report.web.upload;

import javax.annotation.ParametersAreNonnullByDefault;
