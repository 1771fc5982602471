package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
