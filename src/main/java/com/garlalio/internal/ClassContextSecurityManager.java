/*
 * Makes SecurityManager's protected getClassContext public; it returns the classes on the current
 * call stack.
 */
package com.garlalio.internal;

public final class ClassContextSecurityManager extends SecurityManager {
    public ClassContextSecurityManager() {
    }

    @Override // java.lang.SecurityManager
    public final Class[] getClassContext() {
        return super.getClassContext();
    }
}
