/*
 * Unchecked error raised when a class or method appears in the Diffblue JaCoCo file but not in the
 * Manual one. One constructor formats a class name into the class template; the other formats a
 * class name and method description into the method template.
 */
package com.zalviren.report.web.run.read;

public class JacocoFilesMismatchException extends RuntimeException {

  public static final String CLASS_MESSAGE = "The Diffblue JaCoCo file does not match the Manual JaCoCo file. The class %s is in Diffblue JaCoCo but not in Manual";
  public static final String METHOD_MESSAGE = "The Diffblue JaCoCo file does not match the Manual JaCoCo file. The method %s:%s is in Diffblue JaCoCo but not in Manual";

  public JacocoFilesMismatchException(String fullyQualifiedName) {
    super(String.format(CLASS_MESSAGE, fullyQualifiedName));
  }

  public JacocoFilesMismatchException(String fullyQualifiedName, String methodDescription) {
    super(String.format(METHOD_MESSAGE, fullyQualifiedName, methodDescription));
  }
}
