package com.garlalio.youtube;

/**
 * MainActivity as a pane of the app's own launcher on a secondary display: the launcher starts
 * this component instead of MainActivity, and the startup and the split layout drop the phone's
 * dashboard and guidance toolbar for it (instanceof checks).
 */
public class CarViewPaneActivity extends MainActivity {
}
