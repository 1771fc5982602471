/*
 * Switches app modes by enabling or disabling manifest components through PackageManager. A static
 * listener set is notified after each switch. Component changes go through setComponentStates: one
 * batch call on API 33 and later, and before that writes one by one with a rollback on failure.
 * For the two dual-screen modes, the launcher activity stays enabled while either of them is on.
 * When the launcher ends up disabled, its job, services and notification are stopped.
 * isModeEnabled reads only the first component of a mode.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garlalio.youtube.LauncherDemoActivity;
import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.LauncherPairingService;
import com.garlalio.youtube.OfflineMediaService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LauncherState {
  /**
   * A static set shared by all callers; every switchMode run notifies each listener once.
   */
  public static final HashSet<Runnable> listeners = new HashSet<>();

  public static void addListener(Runnable listener) {
    listeners.add(listener);
  }

  public static void setComponentStates(PackageManager pm, LinkedHashMap<ComponentName, Integer> newStates) {
    // API 33 and later apply all states in one setComponentEnabledSettings call.
    if (Build.VERSION.SDK_INT >= 33) {
      ArrayList<PackageManager.ComponentEnabledSetting> settings = new ArrayList<>();
      for (Map.Entry<ComponentName, Integer> e : newStates.entrySet()) {
        settings.add(BackInvokedHelper.newComponentEnabledSetting(e.getKey(), e.getValue()));
      }
      pm.setComponentEnabledSettings(settings);
      return;
    }
    // Before API 33: apply the states one by one; if one fails, restore the
    // components already changed to their previous states and rethrow, with
    // restore failures attached as suppressed exceptions.
    ArrayList<ComponentName> order = new ArrayList<>(newStates.keySet());
    // Prior states are read before any write so a rollback can restore them.
    int[] priorStates = new int[order.size()];
    for (int i = 0; i < order.size(); i++) {
      priorStates[i] = pm.getComponentEnabledSetting(order.get(i));
    }
    int written = 0;
    try {
      for (int i = 0; i < order.size(); i++) {
        // written is set before each write, so a failure at i = 2 restores indices 1 then 0.
        written = i;
        // DONT_KILL_APP keeps the app process running while components change.
        pm.setComponentEnabledSetting(order.get(i), newStates.get(order.get(i)), PackageManager.DONT_KILL_APP);
      }
    } catch (RuntimeException apply) {
      for (int j = written - 1; j >= 0; j--) {
        try {
          pm.setComponentEnabledSetting(order.get(j), priorStates[j], PackageManager.DONT_KILL_APP);
        } catch (RuntimeException restore) {
          apply.addSuppressed(restore);
        }
      }
      throw apply;
    }
  }

  public static boolean isLauncherEnabled(Context context) {
    // Only an explicit ENABLED state counts; the default state returns false.
    return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, LauncherDemoActivity.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
  }

  public static void removeListener(Runnable listener) {
    listeners.remove(listener);
  }

  public static void disableUnusedComponents(Context context) {
    PackageManager pm = context.getPackageManager();
    LinkedHashMap<ComponentName, Integer> newStates = new LinkedHashMap<>();

    // Classes not present in the manifest throw NameNotFoundException and are skipped;
    // MATCH_DISABLED_COMPONENTS finds entries even when they are disabled.
    for (Class<?> cls : ServiceFeature.DISTANCE.serviceClasses) {
      ComponentName cn = new ComponentName(context, cls);
      try {
        if (Activity.class.isAssignableFrom(cls)) {
          pm.getActivityInfo(cn, PackageManager.MATCH_DISABLED_COMPONENTS);
        } else {
          pm.getServiceInfo(cn, PackageManager.MATCH_DISABLED_COMPONENTS);
        }
      } catch (PackageManager.NameNotFoundException expected) {
        continue;
      }
      // Only components not already disabled are queued, so a repeat call writes nothing.
      if (pm.getComponentEnabledSetting(cn) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
        newStates.put(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
      }
    }

    if (!newStates.isEmpty()) {
      setComponentStates(pm, newStates);
      NotificationManager nm = context.getSystemService(NotificationManager.class);
      // Notification 7319 is cancelled only when some component actually changed here.
      if (nm != null) nm.cancel(7319);
    }
  }

  public static void switchMode(Context context, ServiceFeature mode, boolean enable) {
    if (mode == ServiceFeature.DISTANCE) {
      disableUnusedComponents(context);
      NotificationManager nm = context.getSystemService(NotificationManager.class);
      if (nm != null) nm.cancel(7319);
      // Listeners run over a copy, so they may add or remove listeners while running.
      for (Runnable r : new HashSet<>(listeners)) {
        r.run();
      }
    } else {
      LinkedHashMap<ComponentName, Integer> newStates = new LinkedHashMap<>();
      int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

      for (Class<?> cls : mode.serviceClasses) {
        newStates.put(new ComponentName(context, cls), state);
      }
      boolean touchesLauncher = mode == ServiceFeature.DUOSCREEN || mode == ServiceFeature.FULLDUO;
      // Reads the other dual-screen mode before any write, e.g. turning DUOSCREEN off while
      // FULLDUO is on keeps the launcher enabled.
      boolean launcherEnabled = touchesLauncher && (enable || isModeEnabled(context, mode == ServiceFeature.DUOSCREEN ? ServiceFeature.FULLDUO : ServiceFeature.DUOSCREEN));
      if (touchesLauncher) {
        newStates.put(new ComponentName(context, LauncherDemoActivity.class),
          launcherEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
      }

      setComponentStates(context.getPackageManager(), newStates);

      for (Runnable r : new HashSet<>(listeners)) {
        r.run();
      }
      // Cleanup runs only after the new states are applied and the listeners have run.
      if (touchesLauncher && !launcherEnabled) {
        // The launcher is now disabled: stop its scheduled job and its services.
        JobScheduler js = context.getSystemService(JobScheduler.class);
        js.cancel(7304);
        LauncherMirrorService.stopMirrorService(context);
        context.stopService(new Intent(context, LauncherPairingService.class));
        androidx.core.app.NotificationManagerCompat.from(context).cancel(18);
      }
      if (mode == ServiceFeature.OFFLINE && !enable) {
        context.stopService(new Intent(context, OfflineMediaService.class));
      }
    }
  }

  public static boolean isModeEnabled(Context context, ServiceFeature mode) {
    if (mode == ServiceFeature.DISTANCE) return false;
    PackageManager pm = context.getPackageManager();
    // Only the first class of the mode is consulted.
    ComponentName cn = new ComponentName(context, mode.serviceClasses[0]);
    int state = pm.getComponentEnabledSetting(cn);
    // The default state counts as enabled only for CARVIEW and FULLSCREEN.
    return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
      || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
      && (mode == ServiceFeature.CARVIEW || mode == ServiceFeature.FULLSCREEN));
  }
}
