/*
 * Signs in through the SDK's OAuth2 request and checks whether later user requests carry the
 * credential that sign-in stores. Both helpers start an asynchronous request, record the response
 * the callback receives and block in waitFor until it arrives, so each test reads as a sequence of
 * plain calls. Each test begins with registered().
 */
package re.notifica.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendaren.cndradar.AppTest;

import java.net.URL;

import org.junit.Test;

import re.notifica.Notificare;
import re.notifica.api.Callback;
import re.notifica.api.Response;
import re.notifica.api.UserRequest;

/**
 * Sign-in against the stand-in's token endpoint, and requests made as the signed-in user.
 */
public class OAuth2RequestTest extends AppTest {

    /**
     * Mutable holder that the anonymous callbacks write into, because they can only capture
     * effectively final locals; null means no response has arrived yet.
     */
    static class Recorded<R> {
        R response;
    }

    private OAuth2Response signIn(String user, String password) throws Exception {
        final Recorded<OAuth2Response> recorded = new Recorded<OAuth2Response>();
        new OAuth2Request(user, password, new OAuth2Callback() {
            public void onStart() {
            }

            public void onCompleted(OAuth2Response response) {
                recorded.response = response;
            }
        }).call();
        // Blocks until onCompleted has stored a response, so callers never get null back.
        waitFor(() -> recorded.response != null);
        return recorded.response;
    }

    private Response me() throws Exception {
        final Recorded<Response> recorded = new Recorded<Response>();
        // A GET to the API's /user/me path; its outcome shows whether the SDK attached a stored
        // user credential.
        new UserRequest(new URL(Notificare.shared().getApiUrl() + "/user/me"), "GET", true, null, new Callback() {
            public void onStart() {
            }

            public void onCompleted(Response response) {
                recorded.response = response;
            }
        }).call();
        waitFor(() -> recorded.response != null);
        return recorded.response;
    }

    @Test
    public void signInStoresTheCredentialForUserRequests() throws Throwable {
        registered();
        Response before = me();
        // Before any sign-in the request fails as a 401 with this message.
        assertEquals("User not logged in", before.getError().getMessage());
        assertEquals(401, before.getError().getCode());

        OAuth2Response signedIn = signIn("alice@cndradar.example", "alice-pass-2026");
        assertNull(signedIn.getError());
        assertEquals(200, signedIn.getResponseCode());

        Response user = me();
        assertNull(user.getError());
        assertEquals("user-alice", user.getResponseData().getJSONObject("user").getString("userID"));
    }

    @Test
    public void wrongPasswordAndRevokedTokenGiveTheirErrors() throws Throwable {
        registered();
        OAuth2Response refused = signIn("alice@cndradar.example", "wrong");
        assertEquals("invalid_grant", refused.getError().getMessage());
        assertEquals(400, refused.getResponseCode());

        // The result is not checked: this sign-in only leaves a token stored for the request
        // below.
        signIn("bob@cndradar.example", "bob-pass-2026");
        // After the API's state is reset, it no longer knows the token the SDK still holds, so the
        // request is refused as an invalid token rather than as not logged in.
        api.reset();
        Response revoked = me();
        assertEquals("Invalid access token", revoked.getError().getMessage());
        assertEquals(401, revoked.getError().getCode());
    }
}
