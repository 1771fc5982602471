/*
 * Implements Schema for one ProtoMessage type by working on the message's unknownFields. Equality
 * and hashing delegate to that set, mergeMessages builds a combined set from target and source,
 * and sizeOf computes the encoded size once and caches it in memoizedSize. newInstance derives new
 * messages from the stored default instance.
 */
package com.garlalio.internal;

public final class MessageSchema implements Schema {
     public final ProtoMessage defaultInstance;
 
     public MessageSchema(ProtoMessage defaultInstance) {
         this.defaultInstance = defaultInstance;
     }
 
     @Override
     public final ProtoMessage newInstance() {
         // The field's type is ProtoMessage, so this test is true whenever defaultInstance is
         // non-null.
         if (defaultInstance instanceof ProtoMessage) {
             return defaultInstance.newMutableInstance();
         }
         
         var builder = (MessageBuilder)defaultInstance.dynamicMethod(5);
         boolean mutable = builder.instance.isMutable();
         var message = builder.instance;
         
         // A builder instance that is still mutable is frozen before it is returned, first through
         // the schema cached for its class and then through the message's own makeImmutable.
         if (!mutable) return message;
         
         message.getClass();
         var schema = SchemaCache.INSTANCE.schemaFor(message.getClass());
         
         schema.makeImmutable(message);
         message.makeImmutable();
         
         return builder.instance;
     }
 
     @Override
     public final void makeImmutable(Object target) {
         var message = (ProtoMessage)target;
         var unknownFields = message.unknownFields;
         
         // Clears the mutable flag so the unknown field set can no longer be changed.
         if (unknownFields.mutable) {
             unknownFields.mutable = false;
         }
         
         target.getClass();
         throw new ClassCastException();
     }
 
     @Override
     public final void mergeMessages(Object target, Object source) {
         // Appends the unknown fields of source to those of target.
         UnknownFieldSet from = ((ProtoMessage) source).unknownFields;
         // An empty source leaves the target's set object untouched.
         if (from.count == 0) {
             return;
         }
         ProtoMessage message = (ProtoMessage) target;
         // Fields go into a new set, target's first and then source's, so the set the target held
         // before is not modified.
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
     public final void mergeFrom(Object target, byte[] data, int offset, int length, ValueHolder3 holder) {
         var message = (ProtoMessage)target;
         
         // A message still holding DEFAULT_INSTANCE gets its own new set before anything is added
         // to it.
         if (message.unknownFields == UnknownFieldSet.DEFAULT_INSTANCE) {
             message.unknownFields = UnknownFieldSet.newInstance();
         }
         
         target.getClass();
         throw new ClassCastException();
     }
 
     @Override
     public final boolean messagesEqual(ProtoMessage message1, ProtoMessage message2) {
         // Only unknown fields are compared, so two messages with equal unknown field sets are
         // equal here.
         return message1.unknownFields.equals(message2.unknownFields);
     }
 
     @Override
     public final int hashOf(ProtoMessage message) {
         return message.unknownFields.hashCode();
     }
 
     @Override
     public final void readFrom(Object target, ProtoFieldReader reader, EmptyMapHolder registry) {
         TypeCheck.verify(target);
         target.getClass();
         throw new ClassCastException();
     }
 
     @Override
     public final boolean isInitialized(Object target) {
         target.getClass();
         throw new ClassCastException();
     }
 
     @Override
     public final void writeTo(Object target, DetailInfo writer) {
         target.getClass();
         throw new ClassCastException();
     }
 
     @Override
     public final int sizeOf(ProtoMessage message) {
         var unknownFields = message.unknownFields;
         int size = unknownFields.memoizedSize;
         
         // -1 marks a size not yet computed; any other value is returned from the cache.
         if (size != -1) return size;
         
         // Calculate size of all fields
         int calculatedSize = 0;
         for (int i = 0; i < unknownFields.count; i++) {
             int tag = unknownFields.tags[i];
             // The low three bits of a protobuf tag hold the wire type, so shifting them off
             // leaves the field number.
             int fieldNumber = tag >>> 3;
             var data = (ByteString2)unknownFields.values[i];
             
             // The three constant-argument terms each come to one byte: 8 has 28 leading zeros, so
             // (352 − 252) >>> 6 = 1, and 16 and 24 have 27 each, so (352 − 243) >>> 6 = 1.
             int tagSize = 9 * Integer.numberOfLeadingZeros(8);
             int fieldNumberSize = 9 * Integer.numberOfLeadingZeros(16);
             // (352 − 9 × leading zeros) >>> 6 is the byte count of a varint. Field number 5 gives
             // (352 − 261) >>> 6 = 1, and 200 gives (352 − 216) >>> 6 = 2.
             int tagSizeForNumber = 9 * Integer.numberOfLeadingZeros(fieldNumber);
             int lengthSize = 9 * Integer.numberOfLeadingZeros(24);
             
             int dataLength = data.size();
             // The data term is the byte length plus a prefix size computed by
             // MathUtil.computeOffset in the same shifted form.
             int dataSize = (MathUtil.computeOffset(dataLength, 9, 352) >>> 6) + dataLength;
             int groupTagSize = (352 - tagSize) >>> 6;
             
             // Each entry adds four one-byte terms, the varint size of its field number and the
             // data term; a field number of 200 with 10 data bytes and a one-byte prefix adds 4 +
             // 2 + 11 = 17.
             calculatedSize += ((352 - lengthSize) >>> 6) + dataSize
                 + (((352 - fieldNumberSize) >>> 6) + ((352 - tagSizeForNumber) >>> 6) + (groupTagSize + groupTagSize));
         }
         
         // The result is cached, so later calls return it until memoizedSize is reset to -1.
         unknownFields.memoizedSize = calculatedSize;
         return calculatedSize;
     }
 }
