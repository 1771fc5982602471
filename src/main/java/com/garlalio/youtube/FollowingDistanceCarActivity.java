/*
 * Shows a live following-distance readout on the car display. onResume registers the ui runnable
 * with DistanceTracker and PendingCallbacks and runs it; onPause and onDestroy unregister it and
 * cancel callbacks posted on the dist view. refresh builds the distance text, status line, camera
 * source and button states from DistanceTracker.current, then posts ui again after 250 ms while
 * resumed. updateDistance posts hideT at the next alert or filter deadline so the readout changes
 * when that deadline passes. The static ref exposes the live instance.
 */
package com.garlalio.youtube;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalio.internal.ActivityRunnable;
import com.garlalio.internal.ButtonClickListener3;
import com.garlalio.internal.CameraAlert;
import com.garlalio.internal.DistanceTracker;
import com.garlalio.internal.LauncherState;
import com.garlalio.internal.LinkHelper;
import com.garlalio.internal.MathUtil;
import com.garlalio.internal.PendingCallbacks;
import com.garlalio.internal.ServiceFeature;
import com.garlalio.internal.TimedThreshold;
import com.google.android.apps.auto.sdk.CarActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Set;

public final class FollowingDistanceCarActivity extends CarActivity{
    /**
     * A weak reference does not keep a destroyed activity alive; onDestroy clears it only while it
     * still points at this instance, so a newer instance's handle survives.
     */
    public static WeakReference ref=new WeakReference<>(null);
    public TextView dist,st,src;
    public Button show,hide;
    /**
     * Set between onResume and onPause; refresh and updateDistance post delayed work only while it
     * is true, so nothing reschedules after a pause.
     */
    public boolean resumed;
    public final ActivityRunnable ui=new ActivityRunnable(this,0);
    /**
     * Posted by updateDistance for the next deadline; it is removed at the start of every
     * updateDistance and on pause and destroy, so at most one copy is queued.
     */
    public final DeferredTask hideT=new DeferredTask(this,1);
    public final ActivityRunnable poll=new ActivityRunnable(this,1);

    @Override public void onCreate(Bundle b){
        setTheme(R.style.Theme_CarView);
        super.onCreate(b);
        setIgnoreConfigChanges(-1);
        ref=new WeakReference<>(this);
        // Header and menu controllers may be unavailable on some hosts; a runtime failure there is
        // ignored so the layout is still built.
        try{getCarUiController().getStatusBarController().hideAppHeader();getCarUiController().getMenuController().hideMenuButton();}catch(RuntimeException ignored){}
        ScrollView s=new ScrollView(this);
        s.setBackgroundColor(0xFF080F19);
        LinearLayout v=new LinearLayout(this);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        v.setPadding(dpToPx(28),dpToPx(18),dpToPx(28),dpToPx(18));
        s.addView(v);
        TextView t=label(v,20);t.setText(R.string.distance_app_name);
        t=label(v,14);t.setText(R.string.distance_experimental);t.setTextColor(0xFFFFC474);
        src=label(v,15);
        // Tabular figures keep every digit the same width so the large number does not shift as it
        // changes, and single-line mode stops it from wrapping.
        dist=label(v,48);dist.setFontFeatureSettings("tnum");dist.setSingleLine(true);
        st=label(v,20);
        LinearLayout r=new LinearLayout(this);v.addView(r);
        show=createButton(r,R.string.distance_show_bubble);show.setOnClickListener(new ButtonClickListener3(0,new ActivityRunnable(this,2)));
        hide=createButton(r,R.string.distance_hide_bubble);hide.setOnClickListener(new ButtonClickListener3(1,new ActivityRunnable(this,3)));
        createButton(v,R.string.distance_app_phone_setup).setOnClickListener(new ButtonClickListener3(2,new ActivityRunnable(this,4)));
        t=label(v,15);t.setText(R.string.distance_companion_read_only);
        setContentView(s);
        // poll stays registered with LauncherState from create to destroy, unlike ui, which is
        // registered only while resumed.
        LauncherState.addListener(poll);
        refresh();
    }

    @Override public void onDestroy(){if(ref.get()==this)ref.clear();DistanceTracker.listeners.remove(ui);PendingCallbacks.callbacks.remove(ui);LauncherState.removeListener(poll);if(dist!=null){dist.removeCallbacks(ui);dist.removeCallbacks(hideT);}super.onDestroy();}
    @Override public void onPause(){resumed=false;LinkHelper.onCarPause();DistanceTracker.listeners.remove(ui);PendingCallbacks.callbacks.remove(ui);if(dist!=null){dist.removeCallbacks(ui);dist.removeCallbacks(hideT);}super.onPause();}
    /**
     * Registration mirrors onPause in reverse, and ui runs immediately so the screen is current
     * without waiting for the first tracker event.
     */
    @Override public void onResume(){super.onResume();resumed=true;LinkHelper.onCarResume(this);DistanceTracker.listeners.add(ui);ui.run();PendingCallbacks.callbacks.add(ui);ui.run();poll.run();}

    /**
     * Acts only on a resumed instance whose DISTANCE mode is no longer enabled, backing out
     * through onBackPressed; an IllegalStateException from that call is ignored.
     */
    public static void finishIfPermissionLost(FollowingDistanceCarActivity a){if(a.resumed&&!LauncherState.isModeEnabled(a,ServiceFeature.DISTANCE))try{a.onBackPressed();}catch(IllegalStateException ignored){}}

    /**
     * Buttons share a row equally through width 0 and weight 1, at 56 dp high; at density 2.0 that
     * is 112 px.
     */
    public Button createButton(LinearLayout p,int t){Button b=new Button(this);b.setText(t);b.setAllCaps(false);b.setTextSize(17);b.setTextColor(0xFF08131C);GradientDrawable g=MathUtil.createSolidDrawable(0xFF60E5C1);g.setCornerRadius(dpToPx(14));b.setBackground(g);LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,dpToPx(56),1);lp.setMargins(dpToPx(5),dpToPx(10),dpToPx(5),0);p.addView(b,lp);return b;}
    public TextView label(LinearLayout p,int s){TextView t=new TextView(this);t.setTextColor(0xFFDCEBF0);t.setTextSize(s);t.setGravity(Gravity.CENTER);t.setPadding(0,dpToPx(4),0,dpToPx(4));p.addView(t,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));return t;}

    /**
     * Returns early if the views were not built; otherwise rebuilds every visible field from the
     * tracker's current alert.
     */
    public void refresh(){
        // Any pending ui is removed first because the end of this method posts it again. en is
        // true only when following distance is enabled and LinkHelper.isEnabled is set.
        if(dist==null)return;dist.removeCallbacks(ui);long now=SystemClock.elapsedRealtime();CameraAlert a=DistanceTracker.current;boolean en=false;if(DistanceTracker.isFollowingDistanceEnabled(this)){int state=DistanceServiceBase.state;en=LinkHelper.isEnabled;}if(en&&a.isFresh(now)&&a.visible&&Float.isFinite(a.speed)){float speed=a.speed;int sign=speed>0?1:speed==0?0:-1;}
        updateDistance(a,en,now);
        // When stopped, the tag shows start-again if the alert carries it, otherwise stopped. An
        // inactive alert gives 0 so that a status message is chosen below. A walk alert counts
        // only when it is valid and not speed dependent; any other active alert shows too close.
        int tag;if(!en)tag=a.type==R.string.distance_mode_start_again?R.string.distance_mode_start_again:R.string.distance_stopped;else if(!a.isActive(now))tag=0;else if(a.type==R.string.distance_walk_alert&&a.valid&&!a.speedDependent)tag=R.string.distance_walk_alert;else tag=R.string.distance_too_close;
        // only status messages from this set are shown while running
        if(tag==0){tag=a.getDisplayMessage(now);if(!((a.type==R.string.distance_path_uncertain&&a.valid)||tag==R.string.distance_starting||tag==R.string.distance_wifi_connecting
|| tag==R.string.distance_wifi_wait_frame
|| tag==R.string.distance_wifi_reconnect
|| tag==R.string.distance_usb_connecting
|| tag==R.string.distance_usb_disconnected || tag==R.string.distance_usb_no_frames || tag==R.string.distance_hot || tag==R.string.distance_start_failed||tag==R.string.distance_camera_error||tag==R.string.distance_model_error||tag==R.string.distance_permission||tag==R.string.distance_usb_permission
|| tag==R.string.distance_wifi_need_network
|| tag==R.string.distance_wifi_auth
|| tag==R.string.distance_wifi_reenter_credentials
|| tag==R.string.distance_wifi_stream_not_found
|| tag==R.string.distance_wifi_discovery_failed

|| tag==R.string.distance_wifi_hisi_unavailable
|| tag==R.string.distance_wifi_hisi_register_failed
|| tag==R.string.distance_usb_missing
|| tag==R.string.distance_usb_choose
|| tag==R.string.distance_usb_no_host
|| tag==R.string.distance_usb_failed||tag==R.string.distance_mode_start_again||tag==R.string.distance_walk_pose||tag==R.string.distance_view_too_narrow
|| tag==R.string.distance_wifi_view_too_narrow
|| tag==R.string.distance_mount_not_saved
|| tag==R.string.distance_calibrate_required
|| tag==R.string.distance_wifi_mount_needed
|| tag==R.string.distance_wifi_fov_needed
 || tag==R.string.distance_test_active))tag=0;}
        // Tag 0 means an empty status line, so getString is skipped.
        String text=tag==0?"":getString(tag);
        // While stopped, start-failure, permission and companion-install alerts replace the text
        // with the alert's own message.
        if(!en&&(a.type==R.string.distance_start_failed||a.type==R.string.distance_permission||a.type==R.string.distance_companion_install))text=getString(a.type);
        // Text is set only when it differs, so the 250 ms cycle leaves unchanged views alone; an
        // empty status is hidden.
        TextView q=st;if(!text.contentEquals(q.getText()))q.setText(text);st.setVisibility(text.isEmpty()?View.GONE:View.VISIBLE);
        // The source reads Wi-Fi when "wifi_camera" is true in the "following_distance"
        // preferences, otherwise the phone-camera string.
        String source=getString(R.string.distance_app_source, getSharedPreferences("following_distance",Context.MODE_PRIVATE).getBoolean("wifi_camera",false)?"Wi-Fi":getString(R.string.distance_app_phone_camera));
        if(!source.contentEquals(src.getText()))src.setText(source);
        // Exactly one of show and hide is enabled, and the disabled one is dimmed to 35% alpha.
        boolean q2=DistanceTracker.isFollowingDistanceEnabled(this);show.setEnabled(!q2);hide.setEnabled(q2);show.setAlpha(q2?.35f:1f);hide.setAlpha(q2?1f:.35f);
        if(resumed)dist.postDelayed(ui,250);
    }
    /**
     * Shows startValue with one decimal when v.enabled, otherwise none (12.34 gives "≈ 12.3 m" or
     * "≈ 12 m"), or a dash when invalid or stopped. Text turns red during an active alert. hideT
     * fires at the earlier of the alert expiry and the filter deadline; with n=1000 and next=1400
     * it waits 400 ms, and a past deadline waits 1 ms. When stopped, next is Long.MAX_VALUE and
     * nothing is posted.
     */
    public void updateDistance(CameraAlert a,boolean e,long n){dist.removeCallbacks(hideT);TimedThreshold v=DistanceTracker.evaluateSample(a,n);boolean valid=e&&v.isValid();boolean close=e&&a.isActive(n);String text=valid?String.format(Locale.getDefault(),v.enabled?"≈ %.1f m":"≈ %.0f m",v.startValue):"—";TextView x=dist;if(!text.contentEquals(x.getText()))x.setText(text);dist.setAlpha(valid?v.endValue:1f);dist.setTextColor(close?0xFFFF7777:0xFF60E5C1);long next=e?Math.min(a.nextExpiry(n),DistanceTracker.filter.nextDeadline(n)):Long.MAX_VALUE;if(resumed&&next!=Long.MAX_VALUE)dist.postDelayed(hideT,Math.max(1,next-n));}
    /**
     * Rounds dp times density; 28 dp at density 2.75 gives 77 px.
     */
    public int dpToPx(int d){return Math.round(d*getResources().getDisplayMetrics().density);}
}
