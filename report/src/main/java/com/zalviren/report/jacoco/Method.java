/*
 * JAXB binding for a method element of a JaCoCo XML report. The name and desc attributes are both
 * required, and the counter child elements fill a list that is read through getCounter.
 */
package com.zalviren.report.jacoco;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "counter"
})
@XmlRootElement(
        name = "method"
)
public class Method {

    // NormalizedStringAdapter replaces tabs and line breaks in the attribute value with spaces.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String name;
    @XmlAttribute(name = "desc", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String desc;
    protected List<Counter> counter;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    // Creates the list on first access, so callers get an empty list rather than null when the
    // element had no counters. The live field is returned, so adding to the list changes this
    // object.
    public List<Counter> getCounter() {
        if (counter == null) {
            counter = new ArrayList<>();
        }
        return this.counter;
    }

}
