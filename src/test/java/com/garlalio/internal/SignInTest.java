package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.TextView;

import androidx.credentials.CredentialManagerCallback;

import com.garlalio.youtube.DirectAccountActivity;
import com.google.android.gms.common.api.Status;
import com.nghien.carviewapp.duodirect.auto.R;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static String jwt(String payloadJson) {
        return "eyJhbGciOiJSUzI1NiJ9."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8))
                + ".c2ln";
    }

    // The claims of an ID token come from its payload, nested objects and arrays included.
    @Test
    public void tokenClaimsAreReadFromThePayload() {
        String token = jwt("{\"sub\":\"u1\",\"exp\":1700000000,"
                + "\"firebase\":{\"sign_in_provider\":\"google.com\",\"identities\":{\"email\":[\"a@b.c\"]}}}");
        LabelledMap result = TokenResultFactory.fromToken(token);
        assertEquals(token, result.label);
        assertEquals("u1", result.values.get("sub"));
        assertEquals(1700000000L, ((Number) result.values.get("exp")).longValue());
        Map firebase = (Map) result.values.get("firebase");
        assertEquals("google.com", firebase.get("sign_in_provider"));
        assertEquals(Collections.singletonList("a@b.c"), ((Map) firebase.get("identities")).get("email"));
    }

    // A token without a payload, with a payload that is not Base64, or whose payload is not a JSON
    // object, yields no claims, and the raw token is still kept.
    @Test
    public void unreadableTokenGivesNoClaimsButKeepsTheToken() {
        for (String token : new String[] {"no-dots", "a.%%%.c", jwt("[1,2]")}) {
            LabelledMap result = TokenResultFactory.fromToken(token);
            assertEquals(token, result.label);
            assertTrue(token, result.values.isEmpty());
        }
    }

    // A token response keeps what it was given: empty strings count as absent, a missing expiry is
    // 0, and a body that is not JSON fails with an ApiException that names the input.
    @Test
    public void tokenResponseTreatsEmptyFieldsAsAbsentAndRejectsBadJson() throws Exception {
        TokenResponse2 response = new TokenResponse2();
        response.parse("{\"idToken\":\"t1\",\"refreshToken\":\"\",\"isNewUser\":true}");
        assertEquals("t1", response.idToken);
        assertNull(response.refreshToken);
        assertEquals(0L, response.expiresIn);
        assertTrue(response.isNewUser);
        TokenResponse first = new TokenResponse();
        first.parse("{\"idToken\":\"t2\",\"refreshToken\":\"r\",\"expiresIn\":3600}");
        assertEquals(3600L, first.expiresIn);
        ApiException error = assertThrows(ApiException.class, () -> new TokenResponse().parse("not json"));
        assertTrue(error.getMessage(), error.getMessage().contains("[not json]"));
    }

    // Each sign-in app instance has one auth instance, built on first use; once the app is deleted,
    // neither the app nor its auth can be looked up again.
    @Test
    public void oneAuthPerAppAndNoneAfterDelete() {
        FirebaseOptions options = new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").build();
        AuthAppHandle app = AuthAppHandle.initialize(RuntimeEnvironment.getApplication(), options, " duo-google-test ");
        assertSame(app, AuthAppHandle.getInstance("duo-google-test"));
        FirebaseAuth auth = FirebaseAuth.getInstance(app);
        assertTrue(auth instanceof FirebaseAuthWrapper);
        assertSame(auth, FirebaseAuth.getInstance(app));
        assertSame(auth, FirebaseAuthRegistrar.getInstance(app).getFirebaseAuth());
        app.delete();
        assertThrows(IllegalStateException.class, () -> FirebaseAuthRegistrar.getInstance(app));
        assertThrows(IllegalStateException.class, () -> AuthAppHandle.getInstance("duo-google-test"));
        assertFalse(AuthAppHandle.sessions.containsKey("duo-google-test"));
    }

    // A Google credential travels as a bundle of type and fields and reads back the same; a bundle
    // without its ID token is refused.
    @Test
    public void googleCredentialReadsBackFromItsBundle() {
        IdTokenCredential sent = new IdTokenCredential("a@b.c", "jwt", "A B", "B", "A", null, null);
        androidx.credentials.Credential received = new WrapperHolder(
                androidx.credentials.Credential.createFrom(sent.getType(), sent.getData())).wrapped;
        assertEquals(IdTokenCredential.TYPE, received.getType());
        IdTokenCredential read = IdTokenCredential.createFrom(received.getData());
        assertEquals("jwt", read.idToken);
        assertEquals("a@b.c", read.id);
        android.os.Bundle noToken = received.getData();
        noToken.remove("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN");
        assertThrows(TokenParseException.class, () -> IdTokenCredential.createFrom(noToken));
    }

    // A token is used as it is only while more than five minutes of its lifetime remain.
    @Test
    public void tokenNeedsRefreshFiveMinutesBeforeItExpires() {
        long now = System.currentTimeMillis();
        assertTrue(TokenInfo.fromJson("{\"refresh_token\":\"r\",\"access_token\":\"a\",\"expires_in\":3600,\"issued_at\":"
                + now + "}").isValid());
        assertFalse(TokenInfo.fromJson("{\"refresh_token\":\"r\",\"expires_in\":3600,\"issued_at\":"
                + (now - 3600_000L + 240_000L) + "}").isValid());
    }

    private static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    // What the sign-in screen answers: a parcelled sign-in credential under a success status becomes
    // the Google ID-token credential (name parts and phone in their places); an error status, a
    // credential without ID token, or a cancelled screen reach the caller as errors.
    @Test
    public void signInAnswerBecomesGoogleCredentialOrError() {
        List<Object> results = new ArrayList<>();
        List<Object> errors = new ArrayList<>();
        GetCredentialHandler handler = new GetCredentialHandler(RuntimeEnvironment.getApplication());
        handler.executor = Runnable::run;
        handler.callback = new CredentialManagerCallback<Object, Object>() {
            @Override
            public void onResult(Object result) {
                results.add(result);
            }

            @Override
            public void onError(Object error) {
                errors.add(error);
            }
        };
        Uri photo = Uri.parse("https://example.com/p.png");
        StreamDescriptor withToken = new StreamDescriptor("a@b.c", "Ann Bee", "Ann", "Bee", photo, null, "jwt", "+15550100", null);
        StreamDescriptor noToken = new StreamDescriptor("a@b.c", "Ann Bee", null, null, null, null, null, null, null);
        Object[][] answers = {{Status.RESULT_SUCCESS, withToken, -1}, {Status.RESULT_CANCELED, withToken, -1},
                {Status.RESULT_SUCCESS, noToken, -1}, {Status.RESULT_SUCCESS, withToken, 0}};
        for (Object[] answer : answers) {
            Intent data = new Intent().putExtra("status", marshall((Status) answer[0]))
                    .putExtra("sign_in_credential", marshall((StreamDescriptor) answer[1]));
            Bundle resultData = new Bundle();
            resultData.putParcelable("RESULT_DATA", data);
            resultData.putInt("ACTIVITY_REQUEST_CODE", CredentialController.CONTROLLER_REQUEST_CODE);
            handler.resultDispatcher.send((int) answer[2], resultData);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        IdTokenCredential credential = (IdTokenCredential) ((WrapperHolder) results.get(0)).wrapped;
        assertEquals("a@b.c", credential.id);
        assertEquals("jwt", credential.idToken);
        assertEquals("Ann Bee", credential.displayName);
        assertEquals("Ann", credential.givenName);
        assertEquals("Bee", credential.familyName);
        assertEquals(photo, credential.profilePictureUri);
        assertEquals("+15550100", credential.phoneNumber);
        assertEquals(3, errors.size());
        for (Object error : errors) {
            assertTrue(String.valueOf(error), error instanceof CredentialException);
        }
    }

    // Sign in with Google on the account screen (built behind the licence check of its onCreate):
    // the build has no sign-in client id, so the attempt ends at once with the "not set up" error in
    // red and the buttons usable again.
    @Test
    public void googleSignInWithoutClientIdShowsNotConfigured() {
        DirectAccountActivity activity = Robolectric.buildActivity(DirectAccountActivity.class).get();
        activity.credentialHelper = new AuthSessionController(activity);
        activity.messageView = new TextView(activity);
        activity.signInButton = new Button(activity);
        activity.activateButton = new Button(activity);
        activity.revokeButton = new Button(activity);
        activity.purchaseButton = new Button(activity);
        new AccountActionRunnable(activity, 0).run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.direct_google_not_configured), activity.messageView.getText().toString());
        assertEquals(-1754827, activity.messageView.getCurrentTextColor());
        assertTrue(activity.signInButton.isEnabled());
        assertFalse(activity.checking);
    }
}
