/**
 * Method parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.cover.buildsystem.util;

import javax.annotation.ParametersAreNonnullByDefault;
