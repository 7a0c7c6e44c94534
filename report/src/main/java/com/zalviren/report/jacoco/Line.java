/*
 * Binds a line element: the required nr attribute plus four optional ones, mi, ci, mb and cb, all
 * held as strings after tabs and line breaks are replaced by spaces.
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
        name = "line"
)
public class Line {

    /**
     * nr is stored as text, so a value such as "42" must be parsed by the caller.
     */
    @XmlAttribute(name = "nr", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String nr;
    /**
     * These four attributes are not required, so each field stays null when its attribute is
     * missing from the XML, and a null field is left out when marshalling.
     */
    @XmlAttribute(name = "mi")
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String mi;
    @XmlAttribute(name = "ci")
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String ci;
    @XmlAttribute(name = "mb")
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String mb;
    @XmlAttribute(name = "cb")
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String cb;

    public String getNr() {
        return nr;
    }

    public void setNr(String value) {
        this.nr = value;
    }

    public String getMi() {
        return mi;
    }

    public void setMi(String value) {
        this.mi = value;
    }

    public String getCi() {
        return ci;
    }

    public void setCi(String value) {
        this.ci = value;
    }

    public String getMb() {
        return mb;
    }

    public void setMb(String value) {
        this.mb = value;
    }

    public String getCb() {
        return cb;
    }

    public void setCb(String value) {
        this.cb = value;
    }

}
