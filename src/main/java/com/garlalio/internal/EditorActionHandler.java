/*
 * Handles an editor action by action code: 0 stops the demo car activity's input session, 1
 * dismisses search on the launcher layout, and any other code submits the address on the main
 * activity when the action or key matches.
 */
package com.garlalio.internal;

import android.view.KeyEvent;
import android.widget.TextView;

import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.LauncherDemoCarActivity;
import com.garlalio.youtube.MainActivity;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int action;
    public final Object target;

    public EditorActionHandler(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int i2 = this.action;
        Object obj = this.target;
        if (i2 == 0) {
            LauncherDemoCarActivity launcherDemoCarActivity = (LauncherDemoCarActivity) obj;
            int i3 = LauncherDemoCarActivity.defaultCode;
            launcherDemoCarActivity.stopInputSession();
            return true;
        }
        if (i2 == 1) {
            ((DuoLauncherLayout) obj).dismissSearch();
            return true;
        }
        MainActivity mainActivity = (MainActivity) obj;
        int i3 = MainActivity.ZERO_FLAG;
        // keyEvent can be null for soft-keyboard actions, so it is checked before reading key code
        // 66.
        boolean z2 = keyEvent != null && keyEvent.getKeyCode() == 66;
        // Returning false leaves other actions and keys to the text view's default handling.
        if (i != 2 && !z2) {
            return false;
        }
        mainActivity.submitAddress();
        return true;
    }
}
