/*
 * Binds a sourcefile element: a name, then its line entries and counters, which marshalling writes
 * in that order. Both lists start null and their getters create them empty and return them live
 * for adding.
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
    "line",
    "counter"
})
@XmlRootElement(
        name = "sourcefile"
)
public class Sourcefile {

    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String name;
    // Holds one Line for each line element, in document order.
    protected List<Line> line;
    protected List<Counter> counter;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Once created, the same list object is returned on every call, so changes made through it
    // show up when the Sourcefile is marshalled.
    public List<Line> getLine() {
        if (line == null) {
            line = new ArrayList<>();
        }
        return this.line;
    }

    public List<Counter> getCounter() {
        if (counter == null) {
            counter = new ArrayList<>();
        }
        return this.counter;
    }

}
