/*
 * Immutable record of a component: the interfaces it provides, its dependencies, a type number, a
 * factory and a registered-interface set. The three sets are held as unmodifiable views. create
 * builds a component for one existing instance. It provides the main interface plus any extra
 * ones, has no dependencies and type 0, and its factory wraps the instance.
 */
package com.garlalio.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ComponentDefinition {
    public final Set providedInterfaces;

    public final Set dependencies;

    public final int type;

    public final ValueTransformer factory;

    public final Set registeredInterfaces;

    public ComponentDefinition(Set providedInterfaces, Set dependencies, int type, ValueTransformer factory, Set registeredInterfaces) {
        // These are read-only views over the sets passed in, so create hands in fresh sets that no
        // one else holds.
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.type = type;
        this.factory = factory;
        this.registeredInterfaces = Collections.unmodifiableSet(registeredInterfaces);
    }

    public static ComponentDefinition create(Object instance, Class iface, Class... args) {
        HashSet interfaces = new HashSet<>();
        HashSet dependencies = new HashSet<>();
        HashSet registered = new HashSet<>();
        interfaces.add(TypeKey.ofType(iface));
        for (Class cls : args) {
            // Each extra interface is checked against null, with the message "Null interface",
            // before it is added.
            FocusHelper.requireNonNull(cls, "Null interface");
            interfaces.add(TypeKey.ofType(cls));
        }
        EditableListenerWrapper factory = new EditableListenerWrapper(instance, 9);
        return new ComponentDefinition(new HashSet<>(interfaces), new HashSet<>(dependencies), 0, factory, registered);
    }

    @Override
    public final String toString() {
        // Example: a component with one interface and no dependencies prints as
        // "Component<[key]>{0, type=0, deps=[]}".
        return "Component<" + Arrays.toString(this.providedInterfaces.toArray()) + ">{0, type=" + this.type
                + ", deps=" + Arrays.toString(this.dependencies.toArray()) + "}";
    }
}
