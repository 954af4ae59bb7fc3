/*
 * Replaces the inherited retry loop with a single attempt through the Google HTTP client library,
 * authorized by a stored OAuth2 bearer credential instead of Basic auth. execute() first loads the
 * credential from the shared credential store; without one it returns an UNAUTHORIZED error and
 * sends nothing. The token endpoint is the API URL plus "/oauth/token", authenticated with the
 * application key and secret, and the refresh listener writes renewed tokens back to the same
 * store. The authorized flag is passed to the superclass, but execute() does not read it.
 */
package re.notifica.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;

import re.notifica.Notificare;
import re.notifica.NotificareError;
import re.notifica.oauth2.OAuth2RequestInitializer;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStoreRefreshListener;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.gson.GsonFactory;

public class UserRequest extends Request {

    protected JsonHttpContent payload;

    /**
     * The object is serialized to JSON with Gson; null data leaves payload null, so no body is
     * sent.
     */
    public UserRequest(URL url, String method, Boolean authorized, Object data, Callback callback) {
        super(url, method, authorized, null, callback);

        if (data != null)
            this.payload = new JsonHttpContent(new GsonFactory(), data);
    }

    /**
     * Uses the same production-or-development choice as getAuthorizationHeader, but the pair is
     * sent as client parameters to the token endpoint rather than as a header.
     */
    protected HttpExecuteInterceptor getClientAuthentication() {
        Properties props = Notificare.shared().getProperties();

        if ("true".equals(props.getProperty("production")))
            return new ClientParametersAuthentication(props.getProperty("productionApplicationKey"), props.getProperty("productionApplicationSecret"));

        return new ClientParametersAuthentication(props.getProperty("developmentApplicationKey"), props.getProperty("developmentApplicationSecret"));
    }

    @Override
    public Response execute() {
        Response response = new Response();

        try {
            final Credential credential =
                    new Credential.Builder(BearerToken.authorizationHeaderAccessMethod()).setJsonFactory(new GsonFactory()).setClientAuthentication(getClientAuthentication()).setTransport(new NetHttpTransport()).setTokenServerUrl(new GenericUrl(Notificare.shared().getApiUrl() + "/oauth/token"))
                            .addRefreshListener(new CredentialStoreRefreshListener("Notificare", Notificare.shared().getCredentialStore())).setRequestInitializer(new OAuth2RequestInitializer()).build();

            // load fills the credential from the store entry under the same key the refresh
            // listener writes to, and returns false when there is none.
            if (Notificare.shared().getCredentialStore().load("Notificare", credential)) {
                HttpRequest httpRequest = new NetHttpTransport().createRequestFactory(credential).buildRequest(this.method, new GenericUrl(this.url), this.payload);
                // Error statuses return a response instead of throwing, so their JSON body can
                // supply the error message below.
                httpRequest.setThrowExceptionOnExecuteError(false);
                httpRequest.setFollowRedirects(true);

                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(this.getContentType());
                headers.setUserAgent(this.getUserAgent());
                headers.set("Accept-Language", Locale.getDefault().getLanguage());

                httpRequest.setHeaders(headers);

                HttpResponse httpResponse = httpRequest.execute();

                try {
                    response.setResponseCode(httpResponse.getStatusCode());
                    InputStream in = httpResponse.getContent();
                    // With no content, only the status code is recorded and no error is set,
                    // whatever the status.
                    if (in != null) {
                        response.parseInputStream(in);

                        NotificareError error = null;
                        if (!httpResponse.isSuccessStatusCode()) {
                            // A missing "error" field ends as "Invalid JSON response", and a body
                            // that is not JSON ends as the NotificareError thrown by
                            // getResponseData.
                            error = new NotificareError(response.getResponseData().getString("error"), httpResponse.getStatusCode());
                        }

                        response.setError(error);
                    }
                } catch (IOException e) {
                    response.setError(new NotificareError("Network error"));
                } catch (JSONException jsone) {
                    response.setError(new NotificareError("Invalid JSON response"));
                } catch (NotificareError notificareError) {
                    response.setError(notificareError);
                }
            } else {
                response.setError(new NotificareError("User not logged in", NotificareError.UNAUTHORIZED));
            }
        } catch (IOException e) {
            response.setError(new NotificareError(e.getMessage()));
        }

        return response;
    }
}
