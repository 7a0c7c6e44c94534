package com.zalviren.report.web.run;

import com.zalviren.report.jacoco.Counter;
import com.zalviren.report.web.run.read.JacocoLines;
import com.zalviren.report.web.run.read.RunEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

/**
 * A method within a run. Only the name, codes and coverages are persisted. The transient counters,
 * lines and test count hold parsed input only until calculateCounts turns them into coverage
 * values.
 */
@Entity
public class RunMethod extends RunEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "runMethodSequence")
    @SequenceGenerator(name = "runMethodSequence", sequenceName = "run_method_pkey_seq", allocationSize = 1)
    private long id;

    private String name;

    private String fullyQualifiedName;

    @Transient // Dcover descriptor only used temporarily
    private String descriptor;

    private String outputCode;

    private String outputCodeDesc;

    private String outcomeCode;

    private String outcomeCodeDesc;

    @ManyToOne(fetch = FetchType.LAZY)
    private RunClass runClass;

    /**
     * Coverage rows are saved and deleted with the method. Removing one from this list deletes its
     * row.
     */
    @OneToMany(
            mappedBy = "runMethod",
            cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<RunMethodCoverage> coverages;

    @Transient
    private JacocoLines jacocoLines;

    @Transient
    private Counter lineCounter;

    @Transient
    private Counter instructionCounter;

    @Transient
    private Counter complexityCounter;

    @Transient
    private Counter diffblueLineCounter;

    @Transient
    private Counter diffblueInstructionCounter;

    @Transient
    private Counter diffblueComplexityCounter;

    @Transient
    private long completeTestCount;

    @Transient
    private List<Integer> lineNumbers;

    /**
     * For JPA. Unlike the other constructors it leaves coverages null, so addCoverage must not be
     * called on such an instance before JPA fills the list.
     */
    public RunMethod() {}

    public RunMethod(String name, String fullyQualifiedName) {
        this.name = name;
        this.fullyQualifiedName = fullyQualifiedName;
        this.coverages = new ArrayList<>();
    }

    public RunMethod(String name, String fullyQualifiedName, String descriptor) {
        this(name, fullyQualifiedName);
        this.descriptor = descriptor;
    }

    public RunMethod(String name, String fullyQualifiedName, String outputCode, String outputCodeDesc, String outcomeCode, String outcomeCodeDesc) {
        this(name, fullyQualifiedName);
        this.outputCode = outputCode;
        this.outputCodeDesc = outputCodeDesc;
        this.outcomeCode = outcomeCode;
        this.outcomeCodeDesc = outcomeCodeDesc;
    }

    /**
     * Per-line JaCoCo data takes precedence. The line counter is used only when there are no
     * lines, and with neither nothing is set. setCompleteTestCount and the output code must be in
     * place before this runs, as several counts depend on them.
     */
    public void calculateCounts() {
        if (hasJacocoLines()) {
            setCountLinesCoveredByManualTestsOnly(this.jacocoLines.countLinesCoveredByManualTestsOnly());
            setCountLinesCoveredByBothManualAndDiffblueTests(this.jacocoLines.countLinesCoveredByBothManualAndDiffblueTests());
            setCountLinesCoveredByDiffblueTestsOnly(this.jacocoLines.countLinesCoveredByDiffblueTestsOnly());
            setCountLines(this.jacocoLines.countLines());
            setCountLinesCoveredByManualTests(this.jacocoLines.countLinesCoveredByManualTests());
            setCountLinesCoveredByDiffblueTests(this.jacocoLines.countLinesCoveredByDiffblueTests());
            setCountLinesCoveredByEitherManualOrDiffblueTests(this.jacocoLines.countLinesCoveredByEitherManualOrDiffblueTests());
            setCountLinesNotCoveredByTests(this.jacocoLines.countLinesNotCoveredByTests(this.outputCode));
            setCountLinesNotTestable(this.jacocoLines.countLinesNotTestable(this.outputCode));
            setCountLinesNotWorthTesting(this.jacocoLines.countLinesNotWorthTesting(this.outputCode));
            setCountLinesExcludedFromDiffblueTests(this.jacocoLines.countLinesExcludedFromDiffblueTests(this.outputCode));
            setCountLinesUnknownToDiffblue(this.jacocoLines.countLinesUnknownToDiffblue(this.outputCode));
            setCountDiffblueTests(this.completeTestCount);
            setCountFailedDiffblueMethodOutcomes(countFailedDiffblueMethodOutcomes());
            setCountLinesExcludedButCoveredByManualTestsOnly(jacocoLines.countLinesExcludedButCoveredByManualTestsOnly(this.outputCode));
            setCountLinesExcludedButCoveredByDiffblueTestsOnly(jacocoLines.countLinesExcludedButCoveredByDiffblueTestsOnly(this.outputCode));
            setCountLinesExcludedButCoveredByBothManualAndDiffblueTests(jacocoLines.countLinesExcludedButCoveredByBothManualAndDiffblueTests(this.outputCode));
        } else if (lineCounter != null) {
            calculateCountsUsingJacocoCounters();
        }
    }

    public boolean hasJacocoLines() {
        return this.jacocoLines != null;
    }

    /**
     * Diffblue counts are not set here, since the counter only has manual covered/missed values. A
     * non-numeric counter string throws NumberFormatException. Example: covered "7", missed "3"
     * give 10 lines, 7 covered by manual tests and 3 not covered.
     */
    private void calculateCountsUsingJacocoCounters() {
        // As we do not have jacoco lines, we can only get a limited number of counts using the missed/covered values of the line counter.
        final long manualCoveredCount = Long.parseLong(this.lineCounter.getCovered());
        final long manualMissedCount = Long.parseLong(this.lineCounter.getMissed());

        // all lines = manual line covered count + manual line missed count
        setCountLines(manualCoveredCount + manualMissedCount);

        // Lines covered by manual tests = manual line covered count
        setCountLinesCoveredByManualTests(manualCoveredCount);

        // Lines covered by manual tests only, and by either manual or Diffblue tests = manual line covered count
        setCountLinesCoveredByManualTestsOnly(manualCoveredCount);
        setCountLinesCoveredByEitherManualOrDiffblueTests(manualCoveredCount);

        // Lines not covered by tests = manual line missed
        setCountLinesNotCoveredByTests(manualMissedCount);

        /*

        Note from Jacoco docs

        Lines of code

        Lines are the lowest level of abstraction. It shows the coverage status of a particular line of code in the source file. Lines can either be not covered (red background), partially covered (yellow background) or fully covered (green background). The diamond icon shows number of covered or missed branches for conditional instructions. For conditions the color of the diamond is of the same color as the line background (green, yellow or red) if all branches are covered, otherwise just orange. No icon is shown for lines without any executable code.

        Blocks
        Each line of byte code is part of a block. Blocks are always executed as a whole such that branches only occur between blocks. By definition a block ends with an execution of a conditional instruction. There are no jumps outside the boundaries of a block such that jump targets can only be on block boundaries.

        For each block it is known whether it has been executed ("covered") or not ("missed"). All lines including only "covered" blocks are fully covered. All lines including "covered" and "missed" blocks are partially covered. Lines including only "missed" blocks are fully missed.

        For each conditional instruction JaCoCo records how often it has been executed with what condition but it does not store any combination of multiple conditions. Even if a line contains, e.g. three branches (two conditions), all of them executed but only two executed as true and one as false it might still be fully covered with respect to blocks. For conditions the diamond icon color is different from the line color if not all the possible branches of a line have been executed at least once. The black percentage figure at the line start shows the branch coverage.

        Methods
        At method level coverage is divided into methods and constructors. Coverage percentage is given for instructions (C0 coverage) and cyclomatic complexity (C1 coverage). A higher coverage percentage has a green background, a lower percentage has a red background. No color is used for interfaces.

        */
    }

    /**
     * Returns 1 or 0, so summing over methods gives the number of failed outcomes. The null check
     * must come first, because isFailedOutcome dereferences outcomeCode.
     */
    public long countFailedDiffblueMethodOutcomes() {
        return (outcomeCode != null && isFailedOutcome()) ? 1 : 0;
    }

    /**
     * descriptor is transient, so after the entity is reloaded this ends in ":null".
     */
    public String getDcoverSignature() {
        return getFullyQualifiedName() + ":" + getDescriptor();
    }

    /**
     * A failure is a code starting with R, F or E that does not end in "000". Example: "R013"
     * counts as failed; "R000" and "T005" do not.
     */
    private boolean isFailedOutcome() {
        return !outcomeCode.endsWith("000")
                && (outcomeCode.startsWith("R") || outcomeCode.startsWith("F") || outcomeCode.startsWith("E"));
    }

    public void moveLinesFromClass(List<Integer> lineNumbers, JacocoLines targetJacocoLines) {
        this.lineNumbers = lineNumbers;
        this.jacocoLines = targetJacocoLines;
        int firstLineNumber = lineNumbers.get(0);
        int lastLineNumber = lineNumbers.get(lineNumbers.size() - 1);
        if (firstLineNumber > lastLineNumber) { // out-of-order last line: range ends at the line before it
            lastLineNumber = lineNumbers.get(lineNumbers.size() - 2);
        }
        final JacocoLines classLines = this.getRunClass().getSourceFileClass().getJacocoLines();
        classLines.moveLinesInto(targetJacocoLines, firstLineNumber, lastLineNumber);
    }

    public JacocoLines getJacocoLines() {
        return jacocoLines;
    }

    public void setJacocoLines(JacocoLines jacocoLines) {
        this.jacocoLines = jacocoLines;
    }

    public Counter getLineCounter() {
        return lineCounter;
    }

    public void setLineCounter(Counter lineCounter) {
        this.lineCounter = lineCounter;
    }

    public Counter getInstructionCounter() {
        return instructionCounter;
    }

    public void setInstructionCounter(Counter instructionCounter) {
        this.instructionCounter = instructionCounter;
    }

    public Counter getComplexityCounter() {
        return complexityCounter;
    }

    public void setComplexityCounter(Counter complexityCounter) {
        this.complexityCounter = complexityCounter;
    }

    public Counter getDiffblueLineCounter() {
        return diffblueLineCounter;
    }

    public void setDiffblueLineCounter(Counter diffblueLineCounter) {
        this.diffblueLineCounter = diffblueLineCounter;
    }

    public Counter getDiffblueInstructionCounter() {
        return diffblueInstructionCounter;
    }

    public void setDiffblueInstructionCounter(Counter diffblueInstructionCounter) {
        this.diffblueInstructionCounter = diffblueInstructionCounter;
    }

    public Counter getDiffblueComplexityCounter() {
        return diffblueComplexityCounter;
    }

    public void setDiffblueComplexityCounter(Counter diffblueComplexityCounter) {
        this.diffblueComplexityCounter = diffblueComplexityCounter;
    }

    public long getCompleteTestCount() {
        return completeTestCount;
    }

    public void setCompleteTestCount(long completeTestCount) {
        this.completeTestCount = completeTestCount;
    }

    public String getOutcomeCode() {
        return outcomeCode;
    }

    public void setOutcomeCode(String methodOutcome) {
        this.outcomeCode = methodOutcome;
    }

    public String getOutcomeCodeDesc() {
        return outcomeCodeDesc;
    }

    public void setOutcomeCodeDesc(String methodOutcomeDesc) {
        this.outcomeCodeDesc = methodOutcomeDesc;
    }

    public List<Integer> getLineNumbers() {
        return lineNumbers;
    }

    public void setLineNumbers(List<Integer> lineNumbers) {
        this.lineNumbers = lineNumbers;
    }

    /**
     * Passing this sets the owning runMethod side, so the cascade persists the row with the
     * correct foreign key.
     */
    @Override
    public void addCoverage(LineCoverageType coverageType, long value) {
        this.coverages.add(new RunMethodCoverage(coverageType, value, this));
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

    public String getOutputCode() {
        return outputCode;
    }

    public void setOutputCode(String outputCode) {
        this.outputCode = outputCode;
    }

    public String getOutputCodeDesc() {
        return outputCodeDesc;
    }

    public void setOutputCodeDesc(String outputCodeDesc) {
        this.outputCodeDesc = outputCodeDesc;
    }

    public List<RunMethodCoverage> getCoverages() {
        return coverages;
    }

    public RunClass getRunClass() {
        return runClass;
    }

    public void setRunClass(RunClass runClass) {
        this.runClass = runClass;
    }

    /**
     * Equality and hash use only id, which is 0 until the entity is persisted. All unsaved
     * instances are therefore equal to one another.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        RunMethod runMethod = (RunMethod) o;
        return this.id == runMethod.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
