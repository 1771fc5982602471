/*
 * Routes a click to one of many targets. onClick switches on kind, casts target to the type that
 * kind expects and calls into it, so one listener class serves buttons across several screens.
 * Both fields are set once in the constructor, so a given listener performs the same action on
 * every click. Most cases call a single method on the target; a few read or flip target state
 * first.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.garlalio.youtube.DirectAccountActivity;
import com.garlalio.youtube.DirectDuoActivity;
import com.garlalio.youtube.DirectDuoPreviewActivity;
import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.OfflineMediaService;
import com.garlalio.youtube.QrBrandEditor;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * One listener type for many views. kind picks the cast of target; a mismatched target throws
 * ClassCastException. Any kind above 16 is treated as a LayoutOwner.
 */
public final class ActionClickListener implements View.OnClickListener {
    
    /**
     * The object acted on; its runtime type has to match what kind expects, or the cast in onClick
     * throws.
     */
    public final Object target;
    
    /**
     * Selects the branch in onClick. Values 0 to 16 have their own cases, and every other value,
     * negatives included, goes to the LayoutOwner branch.
     */
    public final int kind;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        Object runnable = target;
        switch (kind) {
            case 0: {
                final DistanceLinkController controller = (DistanceLinkController) runnable;
                final Activity act = controller.activity;
                // Installation is checked again on every click and stored on the controller before
                // refresh, so the controller reflects the current state even when the launch below
                // fails.
                controller.installed = LinkHelper.isInstalled(act);
                controller.refresh();
                if (controller.installed) {
                    // A launch failure is swallowed and the code falls through to the store
                    // listing, so a broken install still leads somewhere.
                    try { LinkHelper.launch(act); return; } catch (RuntimeException ignored) {}
                }
                try {
                    // Opens the store listing restricted to the Play Store package. If nothing
                    // handles it, the RuntimeException drops to the web page, and then to the
                    // toast. Each path returns, so a click ends in exactly one of launch, store,
                    // web page or message.
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garlalio.cavidas")).setPackage("com.android.vending"));
                    return;
                } catch (RuntimeException ignored) {}
                try { act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://companion-app.example/"))); return; }
                catch (RuntimeException ignored) {}
                Toast.makeText(act, R.string.distance_link_unavailable, Toast.LENGTH_LONG).show();
                return;
            }
            case 1: {
                ((DirectAccountActivity) runnable).finish();
                return;
            }
            case 2: {
                DirectDuoActivity activity = (DirectDuoActivity) runnable;
                // The menu is anchored to the clicked view. DuoMenuListener receives item ids 1,
                // 2, 3, 5, 6, 7, 8 and 9; id 4 is not added. The third argument sets display order
                // 0 to 7.
                PopupMenu menu = new PopupMenu(activity, v);
                menu.getMenu().add(0, 1, 0, R.string.direct_duo_settings);
                menu.getMenu().add(0, 2, 1, R.string.direct_duo_connection_settings);
                menu.getMenu().add(0, 3, 2, R.string.launcher_language);
                menu.getMenu().add(0, 5, 3, R.string.direct_duo_account_title);
                menu.getMenu().add(0, 6, 4, R.string.direct_duo_maps_bubble);
                menu.getMenu().add(0, 7, 5, R.string.distance_link_title);
                menu.getMenu().add(0, 8, 6, R.string.car_greeting_title);
                menu.getMenu().add(0, 9, 7, R.string.caviauto_update_title);
                menu.setOnMenuItemClickListener(new DuoMenuListener(activity, 0));
                menu.show();
                return;
            }
            case 3: {
                DirectDuoPreviewActivity preview = (DirectDuoPreviewActivity) runnable;
                // XOR with true flips the flag before applyFitMode reads it.
                preview.fitMode ^= true;
                preview.applyFitMode();
                return;
            }
            case 4: {
                ((DuoActionRunnable) runnable).run();
                return;
            }
            case 5: {
                TaggedRunnable action = (TaggedRunnable) runnable;
                action.action.run();
                return;
            }
            case 6: {
                DuoLauncherLayout layout = (DuoLauncherLayout) runnable;
                // Only acts when not destroyed and setup is complete; the quick panel is the drawer.
                if (!layout.destroyed && layout.prefs.getBoolean("setup_complete", false)) {
                    new UiActionRunnable(layout, 11).run();
                }
                return;
            }
            case 7: {
                ((AppSearchFilter) runnable).accept("");
                return;
            }
            case 8: {
                ((ViewActionTask) runnable).run();
                return;
            }
            case 9: {
                ((DashboardController) runnable).handleClick();
                return;
            }
            case 10: {
                ((Runnable) runnable).run();
                return;
            }
            case 11: {
                ((Runnable) runnable).run();
                return;
            }
            case 12: {
                ((Runnable) runnable).run();
                return;
            }
            case 13: {
                CarViewMediaPanel panel = (CarViewMediaPanel) runnable;
                // Toggles by passing the negation of the panel's current flag.
                panel.setFullscreen(!panel.fullscreen);
                return;
            }
            case 14: {
                LocalMediaRowView row = (LocalMediaRowView) runnable;
                CarViewMediaPanel host = row.panel;
                OfflineMediaService service = host.service;
                // Needs a bound service and a row item. The browse panel is hidden only after
                // playback starts.
                if (service != null && row.item != null) {
                    service.startPlayback(row.item, host.filterMode);
                    host.browsePanel.setVisibility(View.GONE);
                }
                return;
            }
            case 15: {
                QrBrandEditor editor = (QrBrandEditor) runnable;
                // Clears both text fields; nothing else on the editor is changed.
                editor.nameInput.setText("");
                editor.phoneInput.setText("");
                return;
            }
            case 16: {
                ((UiActionTask) runnable).run();
                return;
            }
            default: {
                // notifyAlertStatus is static and receives the owner's appContext, not the owner
                // itself.
                LayoutOwner.notifyAlertStatus(((LayoutOwner) runnable).appContext);
                return;
            }
        }
    }
}
