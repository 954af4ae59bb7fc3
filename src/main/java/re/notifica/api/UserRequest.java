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

import unnamed.AccessMethods;
import unnamed.ClientAuthentication;
import unnamed.ClientCredentials;
import unnamed.CredentialStoreListener;
import unnamed.HttpResult;
import unnamed.JsonCodec;
import unnamed.JsonContent;
import unnamed.NetTransport;
import unnamed.OAuthCredential;
import unnamed.OAuthCredentialBuilder;
import unnamed.RequestHeaders;
import unnamed.RequestUrl;
import unnamed.TransportRequest;

/**
 * Sends through the OAuth2 transport with the stored user credential instead of Basic auth, and
 * makes no retry or backoff.
 */
public class UserRequest extends Request {

    protected JsonContent payload;

    public UserRequest(URL url, String method, Boolean authorized, Object data, Callback callback) {
        super(url, method, authorized, null, callback);

        if (data != null)
            this.payload = new JsonContent(new JsonCodec(), data);
    }

    protected ClientAuthentication getClientAuthentication() {
        Properties props = Notificare.shared().getProperties();

        if (props.getProperty("production").equals("true"))
            return new ClientCredentials(props.getProperty("productionApplicationKey"), props.getProperty("productionApplicationSecret"));

        return new ClientCredentials(props.getProperty("developmentApplicationKey"), props.getProperty("developmentApplicationSecret"));
    }

    @Override
    public Response execute() {
        Response response = new Response();

        try {
            final OAuthCredential credential =
                    new OAuthCredentialBuilder(AccessMethods.authorizationHeader()).setJsonCodec(new JsonCodec()).setClientAuthentication(getClientAuthentication()).setTransport(new NetTransport()).setTokenServerUrl(new RequestUrl("https://push.notifica.re/oauth/token"))
                            .addRefreshListener(new CredentialStoreListener("Notificare", Notificare.shared().getCredentialStore())).setRequestInitializer(new OAuth2RequestInitializer()).build();

            // load returns false when no credential is stored under "Notificare", which is
            // reported as a 401 without any network call.
            if (Notificare.shared().getCredentialStore().load("Notificare", credential)) {
                TransportRequest httpRequest = new NetTransport().createRequestFactory(credential).buildRequest(this.method, new RequestUrl(this.url), this.payload);
                // Error statuses come back as results instead of exceptions, so the body can still
                // be parsed for its "error" field.
                httpRequest.setThrowExceptionOnError(false);
                httpRequest.setFollowRedirects(true);

                RequestHeaders headers = new RequestHeaders();
                headers.setContentType(this.getContentType());
                headers.setUserAgent(this.getUserAgent());
                headers.set("Accept-Language", (Object) Locale.getDefault().getLanguage());

                httpRequest.setHeaders(headers);

                HttpResult httpResponse = httpRequest.execute();

                try {
                    response.setResponseCode(httpResponse.getStatusCode());
                    InputStream in = httpResponse.getContent();
                    // With no content, the status code is set but no error is recorded, even for a
                    // failed status.
                    if (in != null) {
                        response.parseInputStream(in);

                        NotificareError error = null;
                        if (!httpResponse.isSuccessStatusCode()) {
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
                response.setError(new NotificareError("User not logged in", 401));
            }
        } catch (IOException e) {
            response.setError(new NotificareError(e.getMessage()));
        }

        return response;
    }
}
