/*
 * Gives access to a downloaded file, with fixed string constants named for a name, group id,
 * artifact id and version.
 */
package com.zalviren.cover.buildsystem.model;

import java.io.File;

public interface Download {

  String NAME = "__diffblue__Download";
  String GROUP_ID = "__diffblue__Download__groupId";
  String ARTIFACT_ID = "__diffblue__Download__artifactId";
  String VERSION = "__diffblue__Download__version";

  File getFile();
}
