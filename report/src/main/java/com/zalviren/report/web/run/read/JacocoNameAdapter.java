package com.zalviren.report.web.run.read;

import org.objectweb.asm.Type;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Turns slash-separated JaCoCo class names and JVM method descriptors into dotted Java names.
 */
@Component
public class JacocoNameAdapter {

  private static final Pattern SLASH_PATTERN = Pattern.compile("/");
  private static final Pattern ARRAY_PATTERN = Pattern.compile("\\[(.*)");
  private static final Pattern CLASS_PATTERN = Pattern.compile("L");
  private static final Pattern CLASS_REPLACE_PATTERN = Pattern.compile("(L)(.*);");
  private static final Pattern CHAR_PATTERN = Pattern.compile("C");
  private static final Pattern BYTE_PATTERN = Pattern.compile("B");
  private static final Pattern SHORT_PATTERN = Pattern.compile("S");
  private static final Pattern INT_PATTERN = Pattern.compile("I");
  private static final Pattern FLOAT_PATTERN = Pattern.compile("F");
  private static final Pattern LONG_PATTERN = Pattern.compile("J");
  private static final Pattern DOUBLE_PATTERN = Pattern.compile("D");
  private static final Pattern BOOL_PATTERN = Pattern.compile("Z");

  /**
   * Name of a class or a method. The class constructor fills the source-file fields and leaves the
   * descriptor empty. The method constructor sets the descriptor and leaves sourceFileClassName
   * empty.
   */
  static class FullName {
    private final String name;
    private final String fullyQualifiedName;
    private final String descriptor;
    private final String sourceFileClassName;
    private final boolean sameAsSourceFileClassName;

    public FullName(String name, String fullyQualifiedName, boolean sameAsSourceFileClassName, String sourceFileClassName) {
      this.name = name;
      this.fullyQualifiedName = fullyQualifiedName;
      this.sameAsSourceFileClassName = sameAsSourceFileClassName;
      // Keeps the trailing dot, so "foo.bar.Outer$Inner" with source class "Outer" gives
      // "foo.bar.Outer". Without a dot, lastIndexOf is -1 and the package part is empty.
      String packageName = fullyQualifiedName.substring(0, fullyQualifiedName.lastIndexOf(".") + 1);
      this.sourceFileClassName = packageName + sourceFileClassName;
      this.descriptor = "";
    }

    public FullName(String name, String fullyQualifiedName, String descriptor) {
      this.name = name;
      this.fullyQualifiedName = fullyQualifiedName;
      this.descriptor = descriptor;
      this.sameAsSourceFileClassName = false;
      this.sourceFileClassName = "";
    }

    public String getName() {
      return name;
    }

    public String getFullyQualifiedName() {
      return fullyQualifiedName;
    }

    public String getDescriptor() {
      return this.descriptor;
    }

    public String getSourceFileClassName() {
      return sourceFileClassName;
    }

    /**
     * Example: name "run" with descriptor "(I[Ljava/lang/String;)V" gives "run(int,
     * java.lang.String[])". Class names have an empty descriptor and come back unchanged.
     */
    public String getNameWithArguments() {
      if (this.descriptor == null || "".equals(this.descriptor)) {
        return this.name;
      }

      String arguments = Arrays.stream(Type.getArgumentTypes(this.descriptor))
          .map(type -> getArgumentName(type.toString()))
          .collect(Collectors.joining(", "));

      return this.name + "(" + arguments + ")";
    }

    /**
     * Each leading "[" becomes a trailing "[]", so "[[I" turns into "I[][]" and then "int[][]".
     * Object types lose the L and ; and get dots: "Ljava/util/List;" becomes "java.util.List". The
     * letter replacements can run in any order because every replacement word is lowercase and no
     * later pattern can match it.
     */
    private String getArgumentName(String type) {
      String name = type;
      while (name.startsWith("[")) {
        name = name.replaceFirst(ARRAY_PATTERN.pattern(), "$1[]");
      }
      return name.startsWith(CLASS_PATTERN.pattern()) ?
        name.replaceAll(CLASS_REPLACE_PATTERN.pattern(), "$2")
            .replaceAll(SLASH_PATTERN.pattern(), ".") :
        name.replaceAll(CHAR_PATTERN.pattern(), "char")
            .replaceAll(BYTE_PATTERN.pattern(), "byte")
            .replaceAll(SHORT_PATTERN.pattern(), "short")
            .replaceAll(INT_PATTERN.pattern(), "int")
            .replaceAll(FLOAT_PATTERN.pattern(), "float")
            .replaceAll(LONG_PATTERN.pattern(), "long")
            .replaceAll(DOUBLE_PATTERN.pattern(), "double")
            .replaceAll(BOOL_PATTERN.pattern(), "boolean");
    }

    public boolean isSameAsSourceFileClassName() {
      return sameAsSourceFileClassName;
    }
  }

  /**
   * Converts a JaCoCo name to a standard package.class format.
   * @param jacocoName the JaCoCo class name
   * @return the package.class name of the JaCoCo class
   */
  String toJavaName(String jacocoName) {
    return jacocoName.replaceAll(SLASH_PATTERN.pattern(), ".");
  }

  /**
   * Converts a JaCoCo class name and source file name to a package.class format.
   * @param fullyQualifiedClassName the class name from the JaCoCo XML. for example foo/bar/ClassName
   * @param sourceFileName the sourcefile attribute of the class  tag in the JaCoCo XML
   * @return an instance of FullName which includes the class name and whether it matches the source file class name
   */
  FullName toFullName(String fullyQualifiedClassName, String sourceFileName) {
    final String name = getClassName(fullyQualifiedClassName);
    final String sourcefileClassName = getClassNameOfSourcefile(sourceFileName);
    // The flag is false for nested or anonymous classes, e.g. "Outer$1" compiled from
    // "Outer.java".
    return new FullName(name, toJavaName(fullyQualifiedClassName), name.equals(sourcefileClassName),
        sourcefileClassName);
  }

  /**
   *
   * @param packageName the JaCoCo name for a package. for example foo/bar
   * @param sourceFileName the name of a sourcefile. for example MyClass.java
   * @return an instance of FullName with a fully qualified class name for example foo.bar.MyClass and equal source file class name.
   */
  FullName toFullNameFromSourcefileName(String packageName, String sourceFileName) {
    final String sourcefileClassName = getClassNameOfSourcefile(sourceFileName);
    final String fullyQualifiedClassName = packageName + "/" + sourcefileClassName;
    return new FullName(sourcefileClassName, toJavaName(fullyQualifiedClassName), true,
        sourcefileClassName);
  }

  /**
   * Converts a JaCoCo class name, method name and method description to a package.class.method format.
   * @param className the class name from the JaCoCo XML. for example foo/bar/ClassName
   * @param methodName the method name from the JaCoco XML tag. for example {@code <method name="methodName">}
   * @param methodDescription the description of the method from the JaCoCo tag. for example {@code <method desc="(Ljava/lang/String;)V">}
   * @return an instance of FullName with the fully qualified method name, for example foo.bar.ClassName.methodName,
   *     and the method description in JaCoCo format
   */
  FullName toFullName(String className, String methodName, String methodDescription) {
    return new FullName(methodName, toJavaName(className) + "." + methodName, methodDescription);
  }

  /**
   * Returns the text after the last slash: "foo/bar/ClassName" gives "ClassName". A name without a
   * slash is returned whole.
   */
  private String getClassName(String fullyQualifiedClassName) {
    return fullyQualifiedClassName.substring(
        fullyQualifiedClassName.lastIndexOf(SLASH_PATTERN.pattern()) + 1);
  }

  /**
   * Strips the extension: "MyClass.java" gives "MyClass". The name must contain a dot, otherwise
   * lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
   */
  private String getClassNameOfSourcefile(String sourceFileName) {
    return sourceFileName.substring(
        0,
        sourceFileName.lastIndexOf("."));
  }
}
