package com.garlalio.internal;

import android.os.Process;

public final class DebugEnvironment {
    private DebugEnvironment() {
    }

    /** True when this code runs as the shell user (uid 2000), e.g. started over ADB. */
    public static boolean isAdbShellUid() {
        return Process.myUid() % 100000 == Process.SHELL_UID;
    }
}
