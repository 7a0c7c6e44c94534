/**
 * Declares method parameters across this package non-null by default, but nothing checks this at
 * runtime.
 */
@ParametersAreNonnullByDefault
package com.zalviren.report.jacoco;

import javax.annotation.ParametersAreNonnullByDefault;
