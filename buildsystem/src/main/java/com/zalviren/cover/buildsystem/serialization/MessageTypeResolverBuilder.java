package com.zalviren.cover.buildsystem.serialization;

import com.zalviren.cover.buildsystem.model.Message;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;

/**
 * This resolves the type of classes to deserialize. The classes are a specific type of message in our case.
 */
class MessageTypeResolverBuilder extends ObjectMapper.DefaultTypeResolverBuilder {
  /**
   * Each Message object carries its concrete class name in a "__type" property; ptv limits which
   * classes may be named there.
   */
  public MessageTypeResolverBuilder(final PolymorphicTypeValidator ptv) {
    super(ObjectMapper.DefaultTyping.EVERYTHING, ptv);
    init(JsonTypeInfo.Id.CLASS, null);
    inclusion(JsonTypeInfo.As.PROPERTY);
    typeProperty("__type");
  }

  /**
   * Despite EVERYTHING, type info is written and read only for Message and its subtypes.
   */
  public boolean useForType(final JavaType javaType) {
    return javaType.isTypeOrSubTypeOf(Message.class);
  }
}
