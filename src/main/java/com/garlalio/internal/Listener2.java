package com.garlalio.internal;

import java.io.File;

/**
 * File callbacks of a data store's file storage. Kind 0 runs when a connection to the file
 * (target) closes: the file may then be opened again. Kind 1 produces the preferences file from
 * the producer in target and checks its extension.
 */
public final class Listener2 implements NoArgFunction {
    public final Object target;
    public final int kind;

    public Listener2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: {
                synchronized (CacheRegistry.lock) {
                    CacheRegistry.registered.remove(((File) this.target).getAbsolutePath());
                }
                return UnitResult.INSTANCE;
            }
            default: {
                File file = (File) ((FunctionZero) this.target).invoke();
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                String extension = dot < 0 ? "" : name.substring(dot + 1);
                if (!"preferences_pb".equals(extension)) {
                    throw new IllegalStateException("File extension for file: " + file
                            + " does not match required extension for Preferences file: preferences_pb");
                }
                return file.getAbsoluteFile();
            }
        }
    }
}
