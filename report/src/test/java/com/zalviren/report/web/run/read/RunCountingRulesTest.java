/*
 * Feeds the shop project's two JaCoCo reports and its report.json to the JaxbRunFactory bean, then
 * checks the line counts it gives each method and the whole run. Files are passed as text in
 * RunInput objects, so a test can edit a resource string before parsing: line order, an array
 * signature or a renamed class. Methods are found by walking the modules, packages and classes of
 * the returned Run. Each test runs in a transaction that Spring rolls back at its end.
 */
package com.zalviren.report.web.run.read;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.zalviren.report.web.ServerTest;
import com.zalviren.report.web.run.LineCoverage;
import com.zalviren.report.web.run.LineCoverageType;
import com.zalviren.report.web.run.Run;
import com.zalviren.report.web.run.RunInput;
import com.zalviren.report.web.run.RunMethod;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * How {@link JaxbRunFactory} counts the lines of the shop project (see src/test/resources/shop).
 */
@Transactional
class RunCountingRulesTest extends ServerTest {

    @Autowired
    private JaxbRunFactory jaxbRunFactory;

    @Test
    void countsEachLineByTheTestsThatCoverIt() throws IOException {
        // Cart.add: line 10 by manual tests only, 11 by both, 12 by Diffblue tests only, 13 by none
        RunMethod add = method(createShopRun(), "add(java.lang.String, int)");

        assertThat(coverage(add.getCoverages())).containsEntry(LineCoverageType.MANUAL, 1L)
                .containsEntry(LineCoverageType.DIFFBLUE_UNION_MANUAL, 1L)
                .containsEntry(LineCoverageType.DIFFBLUE, 1L)
                .containsEntry(LineCoverageType.NOT_TESTED, 1L)
                .containsEntry(LineCoverageType.TOTAL_LINE_COUNT, 4L)
                .containsEntry(LineCoverageType.COVERED_LINE_COUNT, 3L)
                .containsEntry(LineCoverageType.OUTPUT_CODE_COUNT, 1L);
    }

    @Test
    void countsTheUncoveredLinesOfCodedMethodsUnderTheirCode() throws IOException {
        Run run = createShopRun();

        // Cart.getItems is trivial (T005), Cart.save untestable (T023), Cart.total excluded (T033)
        assertThat(coverage(method(run, "getItems()").getCoverages()))
                .containsEntry(LineCoverageType.NOT_WORTH_TESTING, 1L).containsEntry(LineCoverageType.NOT_TESTED, 0L);
        // Save's two uncovered lines count as UNTESTABLE, the code of its method, rather than
        // NOT_TESTED.
        assertThat(coverage(method(run, "save(java.io.File)").getCoverages()))
                .containsEntry(LineCoverageType.UNTESTABLE, 2L).containsEntry(LineCoverageType.NOT_TESTED, 0L);
        // In total, one line covered by a manual test stays MANUAL, and the other two take the
        // method's EXCLUDED code.
        assertThat(coverage(method(run, "total()").getCoverages()))
                .containsEntry(LineCoverageType.EXCLUDED, 2L).containsEntry(LineCoverageType.MANUAL, 1L)
                .containsEntry(LineCoverageType.NOT_TESTED, 0L);

        // isEqualTo means the run holds exactly these eight types. They sum to 3+2+2+1+2+1+2+0 =
        // 13, the total line count, and the first three give the 7 covered lines.
        assertThat(coverage(run.getCoverages())).isEqualTo(Map.of(
                LineCoverageType.MANUAL, 3L, LineCoverageType.DIFFBLUE_UNION_MANUAL, 2L,
                LineCoverageType.DIFFBLUE, 2L, LineCoverageType.NOT_TESTED, 1L,
                LineCoverageType.UNTESTABLE, 2L, LineCoverageType.NOT_WORTH_TESTING, 1L,
                LineCoverageType.EXCLUDED, 2L, LineCoverageType.UNKNOWN, 0L));
        assertThat(run.getTotalLineCount()).isEqualTo(13);
        assertThat(run.getCoveredLineCount()).isEqualTo(7);
    }

    @Test
    void countsAMethodWithoutDcoverMetricsFromItsManualLineCounter() throws IOException {
        // PriceFormatter.format is not in report.json: its LINE counter says 2 covered, 1 missed
        RunMethod format = method(createShopRun(), "format(long)");

        assertThat(format.hasJacocoLines()).isFalse();
        // With no per-line data, the counter's 2 covered lines all count as MANUAL and its 1
        // missed line as NOT_TESTED, 3 in all.
        assertThat(coverage(format.getCoverages())).containsEntry(LineCoverageType.TOTAL_LINE_COUNT, 3L)
                .containsEntry(LineCoverageType.MANUAL_COVERED_LINE_COUNT, 2L)
                .containsEntry(LineCoverageType.MANUAL, 2L)
                .containsEntry(LineCoverageType.NOT_TESTED, 1L)
                .containsEntry(LineCoverageType.DIFFBLUE, 0L);
    }

    @Test
    void keepsAnOutOfOrderLastLineOutOfTheMethodsRange() throws IOException {
        // Cart.total lists its lines as 23, 24, then 22: the range is 23 to 24
        String dcover = shopFileContents("report.json").replace("[22, 23, 24]", "[23, 24, 22]");
        RunMethod total = method(create(shopFileContents("manual-jacoco.xml"),
                shopFileContents("diffblue-jacoco.xml"), dcover), "total()");

        assertThat(coverage(total.getCoverages())).containsEntry(LineCoverageType.TOTAL_LINE_COUNT, 2L)
                .containsEntry(LineCoverageType.MANUAL, 0L);
    }

    @Test
    void namesMultiDimensionalArrayArguments() throws IOException {
        String manual = shopFileContents("manual-jacoco.xml").replace("(Ljava/io/File;)V", "([[Ljava/io/File;[[I)V");
        RunMethod save = method(create(manual, null, null), "save(java.io.File[][], int[][])");

        // The fully qualified name carries no argument list; only getName shows the rewritten
        // signature.
        assertThat(save.getFullyQualifiedName()).isEqualTo("com.acme.shop.Cart.save");
    }

    @Test
    void refusesFilesThatDoNotMatch() throws IOException {
        // Renaming PriceFormatter gives the second report a class the manual report lacks.
        String otherDiffblueReport = shopFileContents("diffblue-jacoco.xml").replace("PriceFormatter", "Invoice");

        assertThatThrownBy(() -> create(shopFileContents("manual-jacoco.xml"), otherDiffblueReport, null))
                .isInstanceOf(JacocoFilesMismatchException.class).hasMessageContaining("com.acme.shop.Invoice");
        // A report.json cut off after its opening bracket fails to parse.
        assertThatThrownBy(() -> create(shopFileContents("manual-jacoco.xml"), null, "{\"Classes\": ["))
                .isInstanceOf(InvalidDcoverReportException.class);
    }

    private Run createShopRun() throws IOException {
        return create(shopFileContents("manual-jacoco.xml"), shopFileContents("diffblue-jacoco.xml"),
                shopFileContents("report.json"));
    }

    private Run create(String manual, @Nullable String diffblue, @Nullable String dcover) {
        return jaxbRunFactory.create("build", "shop", null, new RunInput("manual", manual, manual.length()),
                diffblue == null ? null : new RunInput("diffblue", diffblue, diffblue.length()),
                dcover == null ? null : new RunInput("dcover", dcover, dcover.length()));
    }

    /**
     * Returns the first method anywhere in the run whose name, argument list included, matches
     * exactly. orElseThrow fails the test with NoSuchElementException if none does.
     */
    private static RunMethod method(Run run, String name) {
        return run.getRunModules().stream()
                .flatMap(module -> module.getPackages().stream())
                .flatMap(runPackage -> runPackage.getClasses().stream())
                .flatMap(runClass -> runClass.getRunMethods().stream())
                .filter(runMethod -> runMethod.getName().equals(name))
                .findFirst().orElseThrow();
    }

    /**
     * toMap throws IllegalStateException on a duplicate type, so each coverage list may hold a
     * type at most once.
     */
    private static Map<LineCoverageType, Long> coverage(List<? extends LineCoverage> coverages) {
        return coverages.stream().collect(Collectors.toMap(LineCoverage::getLineCoverageType, LineCoverage::getValue));
    }
}
