/*
 * Builds a schema only for messages whose info declares zero fields, and then handles their whole
 * wire content as the message's unknown field set. Parsing skips every field into that set,
 * merging concatenates sets, and writing, size, equality and hashing all defer to it. newSchema is
 * the only way in, since the constructor is private.
 */
package com.garlalio.internal;

import java.io.IOException;

/**
 * Schema built from a message's MessageInfo. It serves messages whose info lists no fields: all
 * their content is read, kept, written and compared as unknown fields.
 */
public final class MessageSchemaFactory implements Schema {
    private final ProtoMessage defaultInstance;

    private MessageSchemaFactory(ProtoMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    public static Schema newSchema(MessageInfo messageInfo, Object extensionSchema) {
        if (fieldCount(messageInfo.info) != 0) {
            // Messages with declared fields have no layout here, so they are refused rather than
            // parsed as unknown data.
            throw new UnsupportedOperationException("No field layout for " + messageInfo.defaultInstance.getClass().getName());
        }
        return new MessageSchemaFactory(messageInfo.defaultInstance);
    }

    // The info string starts with the flags and then the field count, each a run of chars that
    // continues while a char is at or above 0xD800.
    private static int fieldCount(String info) {
        int index = 0;
        // Skips the flags run; the loop stops one past the first char below 0xD800.
        while (info.charAt(index++) >= '\ud800') {
        }
        int result = 0;
        int shift = 0;
        char c;
        while ((c = info.charAt(index++)) >= '\ud800') {
            // Each continuation char adds its low 13 bits; the final char below 0xD800 supplies
            // the top bits, so a count written as the single char of value 3 yields 3 with shift
            // 0.
            result |= (c & 8191) << shift;
            shift += 13;
        }
        return result | (c << shift);
    }

    @Override
    public ProtoMessage newInstance() {
        return defaultInstance.newMutableInstance();
    }

    @Override
    public void makeImmutable(Object message) {
        ((ProtoMessage) message).unknownFields.mutable = false;
    }

    @Override
    public void mergeMessages(Object target, Object source) {
        UnknownFieldSet from = ((ProtoMessage) source).unknownFields;
        if (from.count == 0) {
            return;
        }
        ProtoMessage message = (ProtoMessage) target;
        // A fresh set is built with the target's fields first and the source's after, so the
        // source's set is left unchanged.
        UnknownFieldSet merged = UnknownFieldSet.newInstance();
        UnknownFieldSet current = message.unknownFields;
        for (int i = 0; i < current.count; i++) {
            merged.addField(current.tags[i], current.values[i]);
        }
        for (int i = 0; i < from.count; i++) {
            merged.addField(from.tags[i], from.values[i]);
        }
        message.unknownFields = merged;
    }

    @Override
    public void mergeFrom(Object target, byte[] data, int offset, int limit, ValueHolder3 registers) {
        readFrom(target, new ProtoFieldReader(CodedInput.create(offset, limit - offset, data)), null);
    }

    @Override
    public void readFrom(Object target, ProtoFieldReader reader, EmptyMapHolder registry) {
        UnknownFieldSet fields = ObjectChecks.getUnknownFields(target);
        // Stops at the end of input (MAX_VALUE) or when skipField returns false; each skipped
        // field lands in the target's unknown set.
        while (reader.readFieldNumber() != Integer.MAX_VALUE && ObjectChecks.skipField(0, reader, fields)) {
        }
    }

    @Override
    public void writeTo(Object message, DetailInfo writer) throws IOException {
        ((ProtoMessage) message).unknownFields.writeTo(writer);
    }

    @Override
    public boolean messagesEqual(ProtoMessage message, ProtoMessage other) {
        return message.unknownFields.equals(other.unknownFields);
    }

    @Override
    public int hashOf(ProtoMessage message) {
        return message.unknownFields.hashCode();
    }

    @Override
    public boolean isInitialized(Object message) {
        // With no declared fields there are no required fields to check.
        return true;
    }

    @Override
    public int sizeOf(ProtoMessage message) {
        return message.unknownFields.getSerializedSize();
    }
}
