/*
 * Builds the direct-projection account screen in code with four buttons, each running
 * AccountActionRunnable with its own mode, 0 to 3 in button order. checkAccount is the path to the
 * licence server: it refuses while another check runs or the screen is closing, disables the
 * buttons and shows a checking message. It then calls processAction on the single background
 * thread and posts the answer or the exception back to the main thread. refreshViews works out
 * which buttons show from the stored email, the licence state and purchaseAllowed, and runs on
 * create and on each resume.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalio.internal.AccountActionRunnable;
import com.garlalio.internal.AuthSessionController;
import com.garlalio.internal.DispatchTask3;
import com.garlalio.internal.GoogleLicenseAuth;
import com.nghien.carviewapp.duodirect.auto.R;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Account and licence of direct projection: Google sign-in (AccountActionRunnable mode 0), then
 * the licence server's answer for this device (activate, revoke). Server calls run on executor;
 * their results come back through DispatchTask3 on the main handler.
 */
public final class DirectAccountActivity extends Activity {
    public GoogleLicenseAuth accountState;
    public AuthSessionController credentialHelper;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Results are posted here so that they touch views on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TextView accountView;
    public TextView messageView;
    public Button signInButton;
    public Button activateButton;
    public Button revokeButton;
    public Button purchaseButton;
    /** A sign-in or server check is running. */
    public boolean checking;
    /** The server said this signed-in device may still buy a licence. */
    public boolean purchaseAllowed;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        accountState = new GoogleLicenseAuth(this);
        credentialHelper = new AuthSessionController(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(getResources().getDisplayMetrics().density * 20.0F);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(R.string.direct_duo_account_title);
        title.setTextSize(22);
        root.addView(title);
        accountView = new TextView(this);
        root.addView(accountView);
        messageView = new TextView(this);
        messageView.setVisibility(android.view.View.GONE);
        root.addView(messageView);
        signInButton = addButton(root, R.string.direct_google_sign_in, 0);
        activateButton = addButton(root, R.string.direct_duo_account_activate, 1);
        revokeButton = addButton(root, R.string.direct_duo_account_sign_out, 2);
        purchaseButton = addButton(root, R.string.direct_duo_account_purchase, 3);
        setContentView(root);
        refreshViews();
    }

    private Button addButton(LinearLayout root, int textRes, int mode) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setAllCaps(false);
        button.setOnClickListener(v -> new AccountActionRunnable(this, mode).run());
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    /** Asks the licence server to do action ("activate", "revoke") for the signed-in account. */
    public void checkAccount(String action) {
        // A second tap while a check runs, or a call while the activity is finishing, is dropped.
        if (checking || !isActive()) {
            return;
        }
        // Set before the work is queued so the guard above holds while it runs; this method never
        // clears it.
        checking = true;
        setControlsEnabled(false);
        showMessage(R.string.direct_duo_account_checking);
        executor.execute(() -> {
            // A failure leaves response null and a success leaves error null. Both go to the main
            // thread, with the action, for DispatchTask3 to handle.
            JSONObject response = null;
            Exception error = null;
            try {
                response = accountState.processAction(action);
            } catch (Exception e) {
                error = e;
            }
            mainHandler.post(new DispatchTask3(this, response, error, action, 6));
        });
    }

    /**
     * Unlike isActive, this stays true while the activity is finishing, until onDestroy.
     */
    public boolean isAlive() {
        return !isDestroyed();
    }

    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    public void setControlsEnabled(boolean enabled) {
        signInButton.setEnabled(enabled);
        activateButton.setEnabled(enabled);
        revokeButton.setEnabled(enabled);
        purchaseButton.setEnabled(enabled);
    }

    /** Shows who is signed in and the actions that apply to that state. */
    public void refreshViews() {
        String email = accountState.getEmail();
        // An empty email means no one is signed in.
        boolean signedIn = !email.isEmpty();
        boolean licensed = accountState.hasValidLicense();
        accountView.setText(signedIn ? getString(R.string.direct_duo_account_signed_in, email)
                : getString(R.string.direct_google_required));
        // For example, signed in without a licence shows activate and revoke, plus purchase if the
        // server allowed it; signed in with a licence shows only revoke.
        signInButton.setVisibility(signedIn ? android.view.View.GONE : android.view.View.VISIBLE);
        activateButton.setVisibility(signedIn && !licensed ? android.view.View.VISIBLE : android.view.View.GONE);
        revokeButton.setVisibility(signedIn ? android.view.View.VISIBLE : android.view.View.GONE);
        // Purchase does not depend on sign-in, only on the last server answer and on having no
        // licence.
        purchaseButton.setVisibility(purchaseAllowed && !licensed ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public void showMessage(int textRes) {
        messageView.setVisibility(android.view.View.VISIBLE);
        messageView.setTextColor(-6574653);
        messageView.setText(textRes);
    }

    /**
     * Differs from showMessage only in the text colour.
     */
    public void showError(int textRes) {
        messageView.setVisibility(android.view.View.VISIBLE);
        messageView.setTextColor(-1754827);
        messageView.setText(textRes);
    }

    @Override
    public void onDestroy() {
        credentialHelper.close();
        // shutdown() takes no new work but lets a server call already running finish; its result
        // is still posted to the main handler.
        executor.shutdown();
        super.onDestroy();
    }
}
