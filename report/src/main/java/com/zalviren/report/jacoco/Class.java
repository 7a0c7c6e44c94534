/*
 * Binds one class element of the report XML to an object with a name, a sourcefilename and nested
 * method and counter children. Field access means the XML binding reads and writes the fields
 * directly, so both lists may stay null until a getter runs. Inside this package the simple name
 * Class means this type, not java.lang.Class.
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
    "method",
    "counter"
})
@XmlRootElement(
        name = "class"
)
public class Class {

    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String name;
    @XmlAttribute(
            name = "sourcefilename"
    )
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String sourcefilename;
    protected List<Method> method;
    protected List<Counter> counter;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getSourcefilename() {
        return sourcefilename;
    }

    public void setSourcefilename(String value) {
        this.sourcefilename = value;
    }

    // Returns the live list and creates an empty one on the first call; there is no setter, so
    // children are added through this list.
    public List<Method> getMethod() {
        if (method == null) {
            method = new ArrayList<>();
        }
        return this.method;
    }

    public List<Counter> getCounter() {
        if (counter == null) {
            counter = new ArrayList<>();
        }
        return this.counter;
    }
}
