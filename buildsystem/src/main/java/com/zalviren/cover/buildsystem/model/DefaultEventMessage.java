/*
 * Immutable event reporting a goal's state for a project, with an optional throwable as its cause.
 * Jackson builds it through the annotated constructor, and callers read it through the
 * EventMessage getters.
 */
package com.zalviren.cover.buildsystem.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Binds JSON straight into this class through its own creator constructor, rather than through the
 * custom deserializer declared on the EventMessage interface.
 */
@JsonDeserialize(as = DefaultEventMessage.class)
public class DefaultEventMessage implements EventMessage {

    private final String project;
    private final String goal;
    @Nullable
    private final Throwable cause;
    private final State state;

    /**
     * The JSON key "project" feeds the projectId parameter, which is stored in the project field.
     */
    @JsonCreator
    public DefaultEventMessage(@JsonProperty("project") String projectId,
                               @JsonProperty("goal") String goal,
                               @Nullable @JsonProperty("cause") Throwable cause,
                               @JsonProperty("state") State state) {
        this.project = projectId;
        this.goal = goal;
        this.cause = cause;
        this.state = state;
    }

    @Override
    public String getProject() {
        return project;
    }

    @Override
    public String getGoal() {
        return goal;
    }

    @Override
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        // Prints only the cause's message, or an empty string when there is no cause.
        return "DefaultEventMessage{" +
                "projectId='" + project + '\'' +
                ", goal='" + goal + '\'' +
                ", cause=" + (cause == null ? "" : cause.getMessage()) +
                ", state=" + state +
                '}';
    }

    /**
     * Equality ignores the cause, so messages with the same project, goal and state are equal even
     * when their throwables differ. hashCode uses the same three values, which keeps the two
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultEventMessage)) return false;
        DefaultEventMessage that = (DefaultEventMessage) o;
        return Objects.equals(getProject(), that.getProject()) &&
                Objects.equals(getGoal(), that.getGoal()) &&
                getState() == that.getState();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getProject(), getGoal(), getState());
    }
}
