package com.zalviren.cover.buildsystem.model;

/**
 * UNKNOWN covers states this library does not recognise, so switches over State need a case for
 * it.
 */
public enum State {

    /**
     * Denotes a state not known to this library.
     */
    UNKNOWN,
    /**
     * When a goal is first seen
     */
    STARTED,
    /**
     * Denotes that the goal has successfully finished
     */
    SUCCESS,
    /**
     * Denotes that the goal is skipping execution
     */
    SKIPPED,
    /**
     * Denotes that the goal has encountered an error and cannot continue
     */
    ERROR;
}
