/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.report.web.search;

import javax.annotation.ParametersAreNonnullByDefault;
