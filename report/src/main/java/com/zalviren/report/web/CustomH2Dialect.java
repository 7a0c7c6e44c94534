/*
 * Hibernate H2 dialect with "date_trunc" registered, so entity queries can call it and get a
 * timestamp result.
 */
package com.zalviren.report.web;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.type.StandardBasicTypes;

public class CustomH2Dialect extends H2Dialect {

    public CustomH2Dialect() {
        // Register the "date_trunc" function, returning a timestamp
        registerFunction("date_trunc", new StandardSQLFunction("date_trunc", StandardBasicTypes.TIMESTAMP));
    }

}
