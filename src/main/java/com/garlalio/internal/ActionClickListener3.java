/*
 * Handles a click on a launcher view in one of three ways, chosen by the action code given at
 * construction. Action 0 opens the setup activity. Action 1 runs a recovery flow that ends in
 * onResume, the car-screen setup, a refresh or the setup activity. Any other value runs the host's
 * options task. All the state it reads and changes belongs to the host LauncherView and that
 * view's connection manager.
 */
package com.garlalio.internal;

import android.view.View;

import com.garlalio.youtube.LauncherSetupActivity;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int action;
    public final LauncherView host;

    public ActionClickListener3(LauncherView host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                LauncherView host1 = this.host;
                host1.getContext().startActivity(LauncherSetupActivity.createIntent(host1.getContext()));
                break;
            }
            case 1: {
                LauncherView host2 = this.host;
                // Nothing happens once the host is destroyed or when handleExitIfNeeded returns
                // true. After that, the checks run in a fixed order and each one ends with break,
                // so only the first matching path runs.
                if (host2.destroyed || host2.handleExitIfNeeded()) {
                    break;
                }
                AppServices.getInstance(host2.getContext()).onUserAction();
                if (KeyUtils.isSimpleMode(host2.getContext())) {
                    host2.onResume();
                    break;
                }
                if (host2.needsSetup()) {
                    host2.showOnCarScreen();
                    break;
                }
                // Any current player controller is destroyed and dropped before the generation
                // counter goes up and pendingRequest is cleared.
                if (host2.playerController != null) {
                    host2.playerController.destroy();
                    host2.playerController = null;
                }
                host2.generation++;
                host2.pendingRequest = false;
                if (host2.hasPermissions()) {
                    host2.refresh();
                    break;
                }
                // Without permissions, car mode clears and resets the retry state, asks the
                // manager to connect, then refreshes. Outside car mode the user is sent to setup
                // instead.
                if (host2.carMode) {
                    AutoRestoreState manager = host2.connectionManager;
                    AppServices.getInstance(manager.context).onUserAction();
                    RetryState backoff = manager.backoff;
                    backoff.pending = false;
                    backoff.active = false;
                    backoff.reset();
                    manager.maybeConnect(true, manager.canAutoConnect());
                    host2.refresh();
                    break;
                }
                host2.getContext().startActivity(LauncherSetupActivity.createIntent(host2.getContext()));
                break;
            }
            default: {
                this.host.options.run();
                break;
            }
        }
    }
}
