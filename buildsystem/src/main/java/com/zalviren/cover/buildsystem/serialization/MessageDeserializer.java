/*
 * Builds a Message from JSON by reading the parser's content into a tree, then re-reading that
 * tree's text as DefaultEventMessage with the mapper from Utils.
 */
package com.zalviren.cover.buildsystem.serialization;

import com.zalviren.cover.buildsystem.model.DefaultEventMessage;
import com.zalviren.cover.buildsystem.model.Message;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * Custom deserializer for message classes.
 */
public class MessageDeserializer extends JsonDeserializer<Message> {

  @Override
  public Message deserialize(final JsonParser p, final DeserializationContext ctxt)
      throws IOException {

    // A new mapper is made on each call, so the calling mapper's settings do not apply here.
    ObjectMapper mapper = Utils.createObjectMapper();
    ObjectNode root = mapper.readTree(p);
    return mapper.readValue(root.toString(), DefaultEventMessage.class);
  }
}
