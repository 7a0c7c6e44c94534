/*
 * Binds a package element: a name, then class and sourcefile children kept in one mixed list, then
 * the package's counters. Because this type is named Package, the simple name Package inside this
 * package refers to it rather than java.lang.Package.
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
    "clazzOrSourcefile",
    "counter"
})
@XmlRootElement(
        name = "package"
)
public class Package {

    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String name;
    // An element named class becomes a Class and one named sourcefile becomes a Sourcefile, in
    // document order, so callers must test each item's type before casting.
    @XmlElements({
        @XmlElement(name = "class", type = Class.class),
        @XmlElement(name = "sourcefile", type = Sourcefile.class)
    })
    protected List<Object> clazzOrSourcefile;
    protected List<Counter> counter;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public List<Object> getClazzOrSourcefile() {
        if (clazzOrSourcefile == null) {
            clazzOrSourcefile = new ArrayList<>();
        }
        return this.clazzOrSourcefile;
    }

    public List<Counter> getCounter() {
        if (counter == null) {
            counter = new ArrayList<>();
        }
        return this.counter;
    }

}
