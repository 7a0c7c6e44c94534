@ParametersAreNonnullByDefault
package com.zalviren.cover.buildsystem.model;

import javax.annotation.ParametersAreNonnullByDefault;
