/*
 * Opens only long enough to hand off to LinkHelper.launch, then finishes itself.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.os.Bundle;

import com.garlalio.internal.LinkHelper;

public class FollowingDistanceActivity extends Activity {
    @Override public void onCreate(Bundle b){super.onCreate(b);LinkHelper.launch(this);finish();}
}
