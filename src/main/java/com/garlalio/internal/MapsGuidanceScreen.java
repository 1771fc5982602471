/*
 * Car list screen for maps guidance. It shows an on/off toggle with a status line, a row to grant
 * access or open phone help, a bubble-size row and a hint. refreshState recomputes the status and
 * calls invalidate only when the status string changes. It also asks for a rebind when access has
 * just been granted. The constructor reads the shared preferences and attaches a lifecycle
 * observer built with the car context.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.model.Toggle;

import com.nghien.carviewapp.duodirect.auto.R;

public final class MapsGuidanceScreen extends Screen {
    public final SharedPreferences prefs;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Access as seen at the previous refreshState, so a change from false to true can be detected.
     */
    public boolean hadAccess;
    /**
     * -1 matches no string resource, so the first refreshState always records a status and
     * invalidates.
     */
    public int lastTitleRes = -1;
    public boolean connected;
    public final PrefsChangeRouter refreshTask = new PrefsChangeRouter(this, 16);
    public final ScheduledTask accessListener = new ScheduledTask(this, 15);

    public MapsGuidanceScreen(CarContext carContext) {
        super(carContext);
        this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
        this.getLifecycle().addObserver(new LifecycleDispatcher(3, this, carContext));
    }

    public final void refreshState() {
        boolean hasAccess = ShareState.isListenerGranted(this.getCarContext());
        // A rebind is requested only on the transition to granted access, not on every refresh
        // while access holds.
        if (hasAccess && !this.hadAccess) {
            ShareState.requestRebindIfNeeded(this.getCarContext());
        }
        this.hadAccess = hasAccess;
        CarContext carContext = this.getCarContext();
        boolean enabled = ShareState.isEnabled(carContext);
        hasAccess = ShareState.isListenerGranted(carContext);
        boolean receiving = ShareState.holder.value != null;
        // Disabled takes priority over missing access, which takes priority over receiving.
        // Receiving means ShareState.holder holds a guidance value.
        int titleRes = !enabled ? R.string.setting_status_disabled : (!hasAccess ? R.string.maps_guidance_car_access_needed : (receiving ? R.string.maps_guidance_car_receiving : R.string.maps_guidance_ready));
        // Screen.invalidate makes the host ask for a new template, so invalidating only on a
        // status change avoids rebuilding the list on every refresh.
        if (titleRes != this.lastTitleRes) {
            this.lastTitleRes = titleRes;
            this.invalidate();
        }
    }

    public final String resolveString(int resId) {
        return AndroidUtil.getLocalizedString(this.getCarContext(), resId);
    }

    @Override
    public final Template onGetTemplate() {
        boolean enabled = ShareState.isEnabled(this.getCarContext());
        boolean hasAccess = ShareState.isListenerGranted(this.getCarContext());
        ItemList.Builder builder = new ItemList.Builder();
        Object current = new Row.Builder().setTitle(this.resolveString(R.string.maps_guidance_enabled));
        CarContext carContext = this.getCarContext();
        boolean enabledNow = ShareState.isEnabled(carContext);
        boolean hasAccessNow = ShareState.isListenerGranted(carContext);
        boolean receiving = ShareState.holder.value != null;
        // Same priority as in refreshState, so the status line shown always matches what
        // refreshState compares against.
        int statusRes = !enabledNow ? R.string.setting_status_disabled : (!hasAccessNow ? R.string.maps_guidance_car_access_needed : (receiving ? R.string.maps_guidance_car_receiving : R.string.maps_guidance_ready));
        // The toggle starts checked when the feature is enabled; its change listener is built
        // around this screen.
        builder.addItem(((Row.Builder)current).addText(this.resolveString(statusRes)).setToggle(new Toggle.Builder(new EditableListenerWrapper(this, 17)).setChecked(enabled).build()).build());
        // At most one of these two rows appears: the grant row when the feature is on but access
        // is missing, otherwise the help row on matching devices.
        if (enabled && !hasAccess) {
            builder.addItem(new Row.Builder().setTitle(this.resolveString(R.string.maps_guidance_car_grant)).setOnClickListener(new CarMenuClickListener(this, 0)).build());
        } else if (enabled && SetupHelper.isXiaomiDevice()) {
            builder.addItem(new Row.Builder().setTitle(this.resolveString(R.string.maps_guidance_car_phone_help)).setOnClickListener(new CarMenuClickListener(this, 1)).build());
        }
        // The bubble size is shown as a percentage, so a stored 80 reads "80%"; the row is marked
        // browsable.
        builder.addItem(new Row.Builder().setTitle(this.resolveString(R.string.maps_guidance_size)).addText(ShareState.getBubbleSize(this.getCarContext()) + "%").setOnClickListener(new CarMenuClickListener(this, 2)).setBrowsable(true).build());
        builder.addItem(new Row.Builder().setTitle(this.resolveString(R.string.maps_guidance_car_hint)).build());
        current = new ListTemplate.Builder().setTitle(this.resolveString(R.string.maps_guidance_title)).setHeaderAction(Action.BACK);
        return ((ListTemplate.Builder)current).setSingleList(builder.build()).build();
    }
}
