/*
 * Binds a counter element that holds a type and its missed and covered values, all kept as strings
 * rather than numbers. The adapters clean whitespace on reading: type is trimmed and inner runs
 * are collapsed, so " LINE " becomes "LINE", while missed and covered only have tabs and line
 * breaks replaced by spaces, so "12\n" becomes "12 ".
 */
package com.zalviren.report.jacoco;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(
        name = "counter"
)
public class Counter {

    @XmlAttribute(name = "type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String type;
    /**
     * Callers must parse missed and covered themselves, and a non-numeric value is kept exactly as
     * read.
     */
    @XmlAttribute(name = "missed", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String missed;
    @XmlAttribute(name = "covered", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String covered;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

   public String getMissed() {
        return missed;
    }

    public void setMissed(String value) {
        this.missed = value;
    }

    public String getCovered() {
        return covered;
    }

    public void setCovered(String value) {
        this.covered = value;
    }

}
