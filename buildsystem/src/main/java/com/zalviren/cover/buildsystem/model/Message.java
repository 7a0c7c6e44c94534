/*
 * Common type for messages, holding a shared prefix string constant.
 */
package com.zalviren.cover.buildsystem.model;

public interface Message {

    static final String PREFIX = "[DIFFBLUE]";
}
