/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.report.web.run.read;

import javax.annotation.ParametersAreNonnullByDefault;
