/*
 * JPA converter applied automatically to every LineCoverageType attribute. It writes the enum's id
 * and reads ids back by scanning all constants.
 */
package com.zalviren.report.web.run;

import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Converter that persists the {@link LineCoverageType} as a long value in the
 * database.
 */
@Converter(autoApply = true)
public class LineCoverageTypeConverter implements AttributeConverter<LineCoverageType, Long> {

  @Override
  public Long convertToDatabaseColumn(LineCoverageType lineCoverageType) {
    // The attribute must be non-null, since calling id() on a null enum throws
    // NullPointerException.
    return lineCoverageType.id();
  }

  @Override
  public LineCoverageType convertToEntityAttribute(@Nullable Long id) {
    if (id == null) {
      return null;
    }
    // Linear search over the constants. An unmapped id such as 15 throws IllegalArgumentException
    // rather than returning null.
    return Stream.of(LineCoverageType.values())
        .filter(c -> id.equals(c.id()))
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException(
            "LineCoverageType ID does not exist: " + id));
  }
}
