package com.zalviren.cover.buildsystem.serialization;

import com.zalviren.cover.buildsystem.model.Message;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;

public class Utils {
  /**
   * This is a central point where the deserializer for {@link Message} is defined.
   * @return a mapper for deserializing {@link com.zalviren.cover.buildsystem.model.Message}
   */
  public static ObjectMapper createObjectMapper() {
    ObjectMapper objectMapper = new ObjectMapper();

    // Only subtypes of Message may be created from a "__type" name; other class names in the input
    // are rejected.
    PolymorphicTypeValidator ptv = BasicPolymorphicTypeValidator.builder()
        .allowIfSubType(Message.class).build();

    // Type information is only written and read for Message types.
    objectMapper.setDefaultTyping(new MessageTypeResolverBuilder(ptv));

    // Message classes with no serializable properties are written as {} instead of failing.
    objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    return objectMapper;
  }
}
