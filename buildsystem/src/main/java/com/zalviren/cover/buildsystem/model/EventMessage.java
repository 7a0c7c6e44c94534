package com.zalviren.cover.buildsystem.model;

import com.zalviren.cover.buildsystem.serialization.MessageDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;

/**
 * Any EventMessage is deserialised with MessageDeserializer. DefaultEventMessage replaces this
 * with its own class-level binding.
 */
@JsonDeserialize(using = MessageDeserializer.class)
public interface EventMessage extends Message {

    /**
     * Describes the project that has emitted this message
     *
     * @return the project.
     */
    String getProject();

    /**
     * describes the goal that this message is describing
     *
     * @return the goal
     */
    String getGoal();

    /**
     * Describes the throwable that was thrown
     *
     * @return the throwable, or null if there is none
     */
    @Nullable
    Throwable getCause();

    /**
     * Describes the state transition of the goal
     */
    State getState();
}
