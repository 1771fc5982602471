package com.garlalio.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garlalio.internal.DistanceLinkController;
import com.nghien.carviewapp.duodirect.auto.R;

/** The following-distance link of direct projection: on/off, its companion app and its state. */
public final class DirectDistanceActivity extends Activity {
    public static final int DEFAULT_STATE = 0;
    public DistanceLinkController controller;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(getResources().getDisplayMetrics().density * 20.0F);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(R.string.distance_link_title);
        title.setTextSize(22);
        root.addView(title);
        Switch toggle = new Switch(this);
        toggle.setText(R.string.distance_link_enabled);
        root.addView(toggle);
        TextView status = new TextView(this);
        root.addView(status);
        Button open = new Button(this);
        open.setAllCaps(false);
        root.addView(open, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // The controller follows this activity's lifecycle through the application callbacks.
        controller = new DistanceLinkController(this, toggle, open, status);
    }
}
