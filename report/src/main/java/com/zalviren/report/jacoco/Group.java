/*
 * Binds a group element, which can nest further groups and packages under one name and carry its
 * own counters. The name has its tabs and line breaks turned into spaces.
 */
package com.zalviren.report.jacoco;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "groupOrPackage",
    "counter"
})
@XmlRootElement(
        name = "group"
)
public class Group {

    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String name;
    // Each child named group becomes a Group and each child named package becomes a Package, and
    // both go into one list in document order, so readers must check each item's type before
    // casting.
    @XmlElements({
        @XmlElement(name = "group", type = Group.class),
        @XmlElement(name = "package", type = Package.class)
    })
    protected List<Object> groupOrPackage;
    protected List<Counter> counter;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Creates the list on the first call and returns it live, so children are added through it.
    public List<Object> getGroupOrPackage() {
        if (groupOrPackage == null) {
            groupOrPackage = new ArrayList<>();
        }
        return this.groupOrPackage;
    }

    public List<Counter> getCounter() {
        if (counter == null) {
            counter = new ArrayList<>();
        }
        return this.counter;
    }

}
