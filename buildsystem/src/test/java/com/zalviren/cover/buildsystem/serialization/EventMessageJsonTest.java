/*
 * Checks the JSON round trip of event messages. The mapper from Utils writes a __type property
 * holding the concrete class name. Both that mapper and a plain ObjectMapper read the text back as
 * an EventMessage equal to the one sent.
 */
package com.zalviren.cover.buildsystem.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.cover.buildsystem.model.DefaultEventMessage;
import com.zalviren.cover.buildsystem.model.EventMessage;
import com.zalviren.cover.buildsystem.model.State;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class EventMessageJsonTest {

    @Test
    void readsBackTheEventMessageThatItWrote() throws Exception {
        ObjectMapper mapper = Utils.createObjectMapper();
        DefaultEventMessage sent = new DefaultEventMessage("shop-core", "create", null, State.ERROR);

        String json = mapper.writeValueAsString(sent);
        EventMessage received = mapper.readValue(json, EventMessage.class);

        // The second argument is the failure message, so a failing check shows the whole JSON
        // text.
        assertTrue(json.contains("\"__type\":\"" + DefaultEventMessage.class.getName() + "\""), json);
        assertEquals(sent, received);
        assertEquals("shop-core", received.getProject());
        assertEquals("create", received.getGoal());
        assertEquals(State.ERROR, received.getState());
    }

    @Test
    void aMapperWithoutTypingReadsTheEventMessageThroughItsDeserializer() throws Exception {
        DefaultEventMessage sent = new DefaultEventMessage("shop-web", "validate", null, State.STARTED);
        String json = Utils.createObjectMapper().writeValueAsString(sent);

        // A plain ObjectMapper has no default typing set up, so reading straight into the
        // interface relies on what EventMessage itself declares for deserialization.
        EventMessage received = new ObjectMapper().readValue(json, EventMessage.class);

        assertEquals(sent, received);
    }
}
