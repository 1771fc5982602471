package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
