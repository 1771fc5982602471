package com.garlalio.internal;

import java.util.List;
import java.util.Map;

/**
 * A property reference. Without a reflection library computeReflected returns the reference
 * itself, and every reflective call then fails; the name needs no reflection.
 */
public abstract class ReflectiveReference extends ReferenceBase implements CallableMember {
    public ReflectiveReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(0, receiver, owner, name, signature, flags);
    }

    public abstract CallableMember computeReflected();

    private CallableMember reflected() {
        CallableMember reflected = computeReflected();
        if (reflected == this) {
            throw new UnsupportedOperationException("Reflection on " + name + " is not available");
        }
        return reflected;
    }

    @Override public String getName() { return name; }
    @Override public Object call(Object... args) { return reflected().call(args); }
    @Override public Object callBy(Map parameters) { return reflected().callBy(parameters); }
    @Override public List getParameters() { return reflected().getParameters(); }
    @Override public kotlin.reflect.KType getReturnType() { return reflected().getReturnType(); }
    @Override public List getTypeParameters() { return reflected().getTypeParameters(); }
    @Override public kotlin.reflect.KVisibility getVisibility() { return reflected().getVisibility(); }
    @Override public boolean isAbstract() { return reflected().isAbstract(); }
    @Override public boolean isFinal() { return reflected().isFinal(); }
    @Override public boolean isOpen() { return reflected().isOpen(); }
    @Override public List getAnnotations() { return reflected().getAnnotations(); }
}
