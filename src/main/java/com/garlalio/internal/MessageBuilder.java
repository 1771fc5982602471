package com.garlalio.internal;

/**
 * Builder whose instance is shared after build or clone and copied only on the next write.
 */
public abstract class MessageBuilder implements Cloneable {
   public final ProtoMessage defaultInstance;
   public ProtoMessage instance;

   public MessageBuilder(ProtoMessage defaultInstance) {
      this.defaultInstance = defaultInstance;
      // Every copy starts from the default instance, so it must never be mutable.
      if(defaultInstance.isMutable()) {
         ThrowingDispatcher.throwIllegalArgument("Default instance must be immutable.");
         throw null;
      } else {
         this.instance = defaultInstance.newMutableInstance();
      }
   }

   public final void mergeFrom(ProtoMessage other) {
      ProtoMessage defaultInstance = this.defaultInstance;
      if(other != null && !defaultInstance.getClass().isInstance(other)) {
         ThrowingDispatcher.throwIllegalArgument("mergeFrom(MessageLite) can only merge messages of the same type.");
      } else if(!defaultInstance.equals(other)) {
         // Copying first means a frozen instance handed out by build or clone is never changed.
         this.copyOnWrite();
         ProtoMessage instance = this.instance;
         SchemaCache.INSTANCE.schemaFor(instance.getClass()).mergeMessages(instance, other);
      }

   }

   public final ProtoMessage build() {
      boolean mutable = this.instance.isMutable();
      ProtoMessage instance = this.instance;
      if(mutable) {
         instance.getClass();
         // Freezes in place. The builder keeps the now-immutable instance, so its next write
         // copies it instead of changing the returned message.
         SchemaCache.INSTANCE.schemaFor(instance.getClass()).makeImmutable(instance);
         instance.makeImmutable();
         instance = this.instance;
      }

      instance.getClass();
      // This check runs after freezing, so a failed build still leaves the instance frozen.
      if(ProtoMessage.isInitialized(instance, true)) {
         return instance;
      } else {
         throw new MissingFieldsException2();
      }
   }

   // Replaces a frozen instance with a mutable copy before it is changed.
   public final void copyOnWrite() {
      if(!this.instance.isMutable()) {
         ProtoMessage copy = this.defaultInstance.newMutableInstance();
         ProtoMessage instance = this.instance;
         SchemaCache.INSTANCE.schemaFor(copy.getClass()).mergeMessages(copy, instance);
         this.instance = copy;
      }
   }

   @Override
   public final Object clone() {
      MessageBuilder copy = (MessageBuilder)this.defaultInstance.dynamicMethod(5);
      // Both builders end up sharing one frozen instance. Each copies it on its next write, so
      // neither sees the other's later changes.
      boolean mutable = this.instance.isMutable();
      ProtoMessage instance = this.instance;
      if(mutable) {
         instance.getClass();
         SchemaCache.INSTANCE.schemaFor(instance.getClass()).makeImmutable(instance);
         instance.makeImmutable();
         instance = this.instance;
      }

      copy.instance = instance;
      return copy;
   }
}
