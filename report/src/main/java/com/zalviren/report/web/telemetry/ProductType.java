package com.zalviren.report.web.telemetry;

/**
 * The products that send telemetry, by the value of their event tag "Product".
 */
public enum ProductType {
    /**
     * The code must equal the "Product" tag value exactly, because the statistics queries compare
     * them as strings.
     */
    CLI("Cover CLI"),
    PLUGIN("Cover Plugin");

    private final String code;

    ProductType(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}
