/*
 * Extends the hand-off screen with a LauncherState listener that stays attached for the activity's
 * lifetime. The listener is also run directly on create and on every resume. Each resume first
 * cancels notification 7319 when a NotificationManager is available.
 */
package com.garlalio.youtube;

import android.app.NotificationManager;
import android.os.Bundle;

import com.garlalio.internal.ActionListener2;
import com.garlalio.internal.LauncherState;

public final class FollowingDistanceEntryActivity extends FollowingDistanceActivity{
    public static final int startMode=0;public final ActionListener2 stateListener=new ActionListener2(this,10);
    
    @Override public void onCreate(Bundle b){super.onCreate(b);LauncherState.addListener(stateListener);stateListener.run();}
    @Override public void onDestroy(){LauncherState.removeListener(stateListener);super.onDestroy();}
    @Override public void onResume(){super.onResume();NotificationManager m=getSystemService(NotificationManager.class);if(m!=null)m.cancel(7319);stateListener.run();}
}
