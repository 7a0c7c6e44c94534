/**
 * Declares method and constructor parameters in this package non-null unless marked otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.report.web.coverage;

import javax.annotation.ParametersAreNonnullByDefault;
