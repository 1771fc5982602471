/*
 * A callable reference with no arguments that returns the simple class name of its bound receiver,
 * and acts as its own reflected form.
 */
package com.garlalio.internal;

public final class ReceiverClassNameProperty extends ReflectiveReference implements FunctionZero {
    public ReceiverClassNameProperty(Object receiver, Class ownerClass, String name, String descriptor, int implicitFlags) {
        super(receiver, ownerClass, name, descriptor, implicitFlags);
    }

    @Override
    public CallableMember computeReflected() {
        return this;
    }

    @Override
    public Object invoke() {
        // Reads the receiver's runtime class each time it is called; a java.lang.String receiver
        // gives "String".
        return this.receiver.getClass().getSimpleName();
    }
}
