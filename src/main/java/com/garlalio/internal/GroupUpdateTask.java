/*
 * Adds a quick-launch group to, or removes it from, the saved list of groups. Both paths store the
 * list under "app_groups_v1" and redraw the quick groups. The two constructors differ only in
 * parameter order, which selects mode 0 (add) or mode 1 (remove).
 */
package com.garlalio.internal;

import com.garlalio.youtube.DuoLauncherLayout;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;
import java.util.List;

public final class GroupUpdateTask implements Runnable {
  public final int mode;
  public final DuoLauncherLayout host;
  public final List<ServiceInfo2> group;
  public final ArrayList<List<ServiceInfo2>> groups;

  public GroupUpdateTask(DuoLauncherLayout host, List<ServiceInfo2> group, ArrayList<List<ServiceInfo2>> groups) {
    this.mode = 0;
    this.host = host;
    this.group = group;
    this.groups = groups;
  }

  public GroupUpdateTask(DuoLauncherLayout host, ArrayList<List<ServiceInfo2>> groups, List<ServiceInfo2> group) {
    this.mode = 1;
    this.host = host;
    this.groups = groups;
    this.group = group;
  }

  @Override
  public final void run() {
    switch (this.mode) {
      case 0: {
        // An empty group is never stored.
        if (this.group.isEmpty()) {
          return;
        }
        for (List<ServiceInfo2> group : this.groups) {
          // A group with the same components as an existing one shows a toast, and nothing is
          // saved.
          if (CarViewHelpers3.sameComponents(group, this.group)) {
            this.host.showToast(R.string.launcher_quick_saved);
            return;
          }
        }
        this.groups.add(this.group);
        CarViewHelpers3.saveFavoriteApps(this.host.prefs, "app_groups_v1", this.groups);
        this.host.showQuickGroups();
        return;
      }
    }
    // Removal uses List equality and drops only the first matching entry.
    this.groups.remove(this.group);
    CarViewHelpers3.saveFavoriteApps(this.host.prefs, "app_groups_v1", this.groups);
    this.host.showQuickGroups();
  }
}
