package com.garlalio.youtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garlalio.internal.CompatibilityIdentity;
import com.garlalio.internal.DiagnosticsReporter;
import com.garlalio.internal.DialogClickHandler;
import com.garlalio.internal.SettingsCheckListener;
import com.garlalio.internal.SettingsClickListener;
import com.garlalio.internal.WirelessDebugController;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Connection settings of direct projection: the phone identity that head units see (prepare a
 * compatible one, import a PKCS#12 file, or go back to the default), the connection history,
 * diagnostics reporting and keeping wireless debugging on.
 */
public final class DirectConnectionSettingsActivity extends Activity {
    public static final int INITIAL_STATE = 0;
    public static int initMarker;
    public TextView statusView;
    public Button prepareButton;
    public Button importButton;
    public Button resetButton;
    /** Preparing or importing an identity; the identity buttons stay disabled meanwhile. */
    public boolean preparing;
    public boolean busy;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(getResources().getDisplayMetrics().density * 20.0F);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(R.string.direct_duo_connection_settings);
        title.setTextSize(22);
        root.addView(title);
        statusView = new TextView(this);
        root.addView(statusView);
        prepareButton = addButton(root, R.string.direct_duo_prepare_compatibility, 0);
        importButton = addButton(root, R.string.direct_duo_identity_import, 1);
        resetButton = addButton(root, R.string.direct_duo_identity_default, 2);
        addButton(root, R.string.direct_duo_connection_history, 3);
        Switch diagnostics = new Switch(this);
        diagnostics.setText(R.string.direct_duo_diagnostics);
        diagnostics.setChecked(DiagnosticsReporter.getInstance(this).isEnabled());
        diagnostics.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));
        root.addView(diagnostics);
        Switch keepDebugging = new Switch(this);
        keepDebugging.setText(R.string.direct_duo_keep_wireless_debugging);
        keepDebugging.setChecked(WirelessDebugController.isKeepWirelessDebuggingOn(this));
        keepDebugging.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
        root.addView(keepDebugging);
        setContentView(root);
        refreshState();
        // DirectDuoActivity sends the user here when a head unit refused the phone's identity.
        if (savedState == null && getIntent().getBooleanExtra("prepare_compatible_identity", false)) {
            onActionClicked();
        }
    }

    private Button addButton(LinearLayout root, int textRes, int variant) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setAllCaps(false);
        button.setOnClickListener(new SettingsClickListener(this, variant));
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** Prepares a compatible identity for this phone. */
    public void onActionClicked() {
        if (preparing || busy) {
            return;
        }
        setPreparing(true);
        statusView.setText(R.string.direct_duo_preparing_compatibility);
        CompatibilityIdentity.prepareIdentity(this, this::onIdentityPrepared);
    }

    public void onIdentityPrepared(Object result) {
        if (isDestroyed()) {
            return;
        }
        setPreparing(false);
        if (Boolean.TRUE.equals(result)) {
            refreshIdentityStatus();
        } else {
            statusView.setText(R.string.direct_duo_identity_failed);
        }
    }

    private void setPreparing(boolean running) {
        preparing = running;
        busy = running;
        prepareButton.setEnabled(!running);
        importButton.setEnabled(!running);
        resetButton.setEnabled(!running);
    }

    public void refreshState() {
        setPreparing(preparing);
        refreshIdentityStatus();
    }

    /** Which identity the next session presents. */
    public void refreshIdentityStatus() {
        SharedPreferences prefs = getSharedPreferences("duo_direct", MODE_PRIVATE);
        int status;
        if (prefs.contains("identity_alias")) {
            status = R.string.direct_duo_identity_imported;
        } else if (prefs.contains("compatible_identity_alias")) {
            status = R.string.direct_duo_identity_compatible;
        } else if (prefs.getBoolean("identity_manual_default", false)) {
            status = R.string.direct_duo_identity_default_active;
        } else {
            status = R.string.direct_duo_identity_required;
        }
        statusView.setText(status);
    }

    /** Request 1: the PKCS#12 file that SettingsClickListener let the user pick; its password next. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            EditText password = new EditText(this);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.direct_duo_identity_password)
                    .setView(password)
                    .setPositiveButton(R.string.direct_duo_identity_import, new DialogClickHandler(this, password, data.getData()))
                    .setNegativeButton(R.string.direct_duo_cancel, null)
                    .show();
        }
    }
}
