package com.garlalio.internal;

import java.util.HashSet;

/** A component in the dependency graph, with the nodes it depends on and those depending on it. */
public final class ComponentNode {
    public final ComponentDefinition component;
    public final HashSet dependencies = new HashSet<>();
    public final HashSet dependents = new HashSet<>();

    public ComponentNode(ComponentDefinition component) {
        this.component = component;
    }
}
