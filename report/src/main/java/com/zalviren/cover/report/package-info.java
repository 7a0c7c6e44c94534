/**
 * Treats method parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.cover.report;

import javax.annotation.ParametersAreNonnullByDefault;
