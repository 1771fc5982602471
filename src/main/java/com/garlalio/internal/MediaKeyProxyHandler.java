/*
 * InvocationHandler for a dynamic proxy that observes dispatched media key events and logs the
 * allowed ones into the runtime. Object methods are answered locally with identity semantics. Only
 * onMediaKeyEventDispatched with three arguments and a KeyEvent first is handled. For key codes
 * KeyUtils allows, and only down or up actions, it classifies the sending package. Then, under the
 * runtime's lock, it numbers the event and keeps the 24 newest entries.
 */
package com.garlalio.internal;

import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.garlalio.youtube.DirectSteeringRuntime;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class MediaKeyProxyHandler implements InvocationHandler {
    public final DirectSteeringRuntime runtime;

    public MediaKeyProxyHandler(DirectSteeringRuntime runtime) { this.runtime = runtime; }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        DirectSteeringRuntime r = this.runtime;
        if (method.getDeclaringClass() == Object.class) {
            if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
            if ("equals".equals(method.getName())) return args != null && args.length == 1 && proxy == args[0];
            // Every other Object method, toString included, returns the fixed observer name.
            return "DuoMediaKeyObserver";
        }
        if (!"onMediaKeyEventDispatched".equals(method.getName()) || args == null || args.length != 3) return null;
        if (!(args[0] instanceof KeyEvent)) return null;
        KeyEvent event = (KeyEvent) args[0];
        // A missing or non-string package becomes empty, which is classified as source 0.
        String sourcePackage = args[1] instanceof String ? (String) args[1] : "";
        int code = event.getKeyCode();
        int action = event.getAction();
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; all other actions are dropped.
        if (r.closed || !KeyUtils.isTypeCodeAllowed(code) || (action != 0 && action != 1)) return null;
        // 0 = system or unknown source, 1 = this app, 2 = third-party app
        int sourceKind = 0;
        if (r.packageName.equals(sourcePackage)) sourceKind = 1;
        else if (!sourcePackage.isEmpty() && !"android".equals(sourcePackage)) {
            try {
                int flags = r.context.getPackageManager().getApplicationInfo(sourcePackage, 0).flags;
                // Preinstalled or updated system packages count as 0. A lookup failure treats the
                // package as third-party.
                if ((flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0 || (flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) sourceKind = 0;
                else sourceKind = 2;
            } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
                sourceKind = 2;
            }
        }
        synchronized (r) {
            // closed is checked again under the lock, because it can change after the unlocked
            // check.
            if (r.closed) return null;
            r.sequence++;
            // Each entry is space-separated: sequence, key code, action, device id, input source
            // and source kind, e.g. "7 85 0 -1 257 2".
            r.events.addLast(r.sequence + " " + code + " " + action + " " + event.getDeviceId() + " " + event.getSource() + " " + sourceKind);
            while (r.events.size() > 24) r.events.removeFirst();
        }
        return null;
    }
}
