package com.garlalio.youtube;

/**
 * Binder stub. Every run call shares one ShellCommandRunner, and destroy ends it.
 */
public final class LauncherShellService extends ILauncherShell.Stub {
    public final ShellCommandRunner session = new ShellCommandRunner();

    @Override
    public String run(String command, int timeout) {
        return session.runCommand(command, timeout);
    }

    @Override
    public void destroy() {
        session.killProcessAndExit();
    }
}
