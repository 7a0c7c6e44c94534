/*
 * Registers the bound types with the XML binding. Its nine create methods, one per type they name,
 * each return a new instance with every field unset, so lists stay null until their getters are
 * called.
 */
package com.zalviren.report.jacoco;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Package createPackage() {
        return new Package();
    }

    public Class createClass() {
        return new Class();
    }

    public Sourcefile createSourcefile() {
        return new Sourcefile();
    }

    public Counter createCounter() {
        return new Counter();
    }

    public Method createMethod() {
        return new Method();
    }

    public Sessioninfo createSessioninfo() {
        return new Sessioninfo();
    }

    public Line createLine() {
        return new Line();
    }

    public Report createReport() {
        return new Report();
    }

    public Group createGroup() {
        return new Group();
    }

}
