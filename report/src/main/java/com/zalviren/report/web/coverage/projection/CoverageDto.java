/*
 * Carries one line count for a single LineCoverageType, optionally tied to a run id and commit
 * date, together with a percentage of some total. The percentage starts as zero or a supplied
 * value, and setPercentage can recompute it later, so it is the only mutable field.
 * isPartOfTotalLineCount tells which entries count toward that total.
 */
package com.zalviren.report.web.coverage.projection;

import com.zalviren.report.web.run.LineCoverageType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

import javax.annotation.Nullable;

public class CoverageDto {
  private final LineCoverageType lineCoverageType;
  private final Long value;

  @Nullable private final Long runEntityId;

  @Nullable private final Instant commitDate;

  /**
   * Not final, and left out of equals and hashCode, so recomputing it does not change how an
   * instance compares or hashes.
   */
  private BigDecimal percentage;

  public CoverageDto(LineCoverageType lineCoverageType, long value) {
    this(lineCoverageType, value, null, null);
  }

  public CoverageDto(
      LineCoverageType lineCoverageType,
      Long value,
      @Nullable Long runEntityId,
      @Nullable Instant commitDate) {
    this(lineCoverageType, value, runEntityId, commitDate, BigDecimal.ZERO);
  }

  public CoverageDto(
      LineCoverageType lineCoverageType,
      Long value,
      @Nullable Long runEntityId,
      @Nullable Instant commitDate,
      BigDecimal percentage) {
    this.lineCoverageType = lineCoverageType;
    this.value = value;
    this.runEntityId = runEntityId;
    this.commitDate = commitDate;
    this.percentage = percentage;
  }

  public LineCoverageType getLineCoverageType() {
    return lineCoverageType;
  }

  public Long getValue() {
    return value;
  }

  @Nullable
  public Long getRunEntityId() {
    return runEntityId;
  }

  @Nullable
  public Instant getCommitDate() {
    return commitDate;
  }

  /**
   * Computes value * 100 / totalValue in float arithmetic and rounds half up to two places. For
   * example, value 1 of total 3 gives 33.333332f, which is stored as 33.33. A zero total or zero
   * value gives BigDecimal.ZERO and avoids dividing by zero. Value must not be null, because the
   * comparison unboxes it.
   */
  public void setPercentage(long totalValue) {
    if (totalValue == 0 || this.value == 0) {
      this.percentage = BigDecimal.ZERO;
    } else {
      this.percentage =
          BigDecimal.valueOf(this.value * 100f / totalValue).setScale(2, RoundingMode.HALF_UP);
    }
  }

  public BigDecimal getPercentage() {
    return percentage;
  }

  @JsonIgnore
  public boolean isPartOfTotalLineCount() {
    // Eight line types count toward the total, and any other type returns false. JsonIgnore keeps
    // this derived flag out of serialized output.
    var partOfTotalLineCountTypes =
        Set.of(
            LineCoverageType.MANUAL,
            LineCoverageType.DIFFBLUE_UNION_MANUAL,
            LineCoverageType.DIFFBLUE,
            LineCoverageType.NOT_TESTED,
            LineCoverageType.UNTESTABLE,
            LineCoverageType.NOT_WORTH_TESTING,
            LineCoverageType.EXCLUDED,
            LineCoverageType.UNKNOWN);

    return partOfTotalLineCountTypes.contains(this.lineCoverageType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CoverageDto that = (CoverageDto) o;
    return Objects.equals(runEntityId, that.runEntityId)
        && lineCoverageType == that.lineCoverageType
        && Objects.equals(value, that.value)
        && Objects.equals(commitDate, that.commitDate);
  }

  @Override
  public int hashCode() {
    return Objects.hash(lineCoverageType, value, runEntityId, commitDate);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", CoverageDto.class.getSimpleName() + "[", "]")
        .add("lineCoverageType=" + lineCoverageType)
        .add("value=" + value)
        .add("runEntityId=" + runEntityId)
        .add("commitDate=" + commitDate)
        .add("percentage=" + percentage)
        .toString();
  }
}
