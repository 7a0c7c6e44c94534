/*
 * Binds a sessioninfo element with three required attributes, id, start and dump, each kept as a
 * string after tabs and line breaks become spaces.
 */
package com.zalviren.report.jacoco;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(
        name = "sessioninfo"
)
public class Sessioninfo {

    /**
     * Although the attribute is declared required for the binding, the setter still lets a caller
     * set the field to null.
     */
    @XmlAttribute(name = "id", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String id;
    /**
     * start and dump are not parsed here, so any conversion is up to the caller, and text of any
     * form is accepted.
     */
    @XmlAttribute(name = "start", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String start;
    @XmlAttribute(name = "dump", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String dump;

   public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String value) {
        this.start = value;
    }

    public String getDump() {
        return dump;
    }

    public void setDump(String value) {
        this.dump = value;
    }

}
