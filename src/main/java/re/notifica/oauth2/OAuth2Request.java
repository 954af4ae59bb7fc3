/*
 * Makes an OAuth 2 password-grant token request to /oauth/token on the Notificare API. On success
 * it builds a bearer Credential from the token and passes it to
 * Notificare.shared().storeCredential. execute() runs on the calling thread and reports through an
 * OAuth2Response: status 200 and no error on success, or a status and an error text on failure.
 * call() runs execute() on a background thread through a task that it stores on the request.
 * getCallback and setAsyncTask give static access to the callback and the stored task.
 */
package re.notifica.oauth2;

import java.io.IOException;
import java.util.Properties;

import re.notifica.Notificare;
import re.notifica.NotificareError;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.PasswordTokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import unnamed.OAuth2RequestTask;

public class OAuth2Request {
	private String clientId;
	private String clientSecret;
	private OAuth2Callback callback;

	private OAuth2RequestAsyncTask asyncTask;

	public static OAuth2Callback getCallback(OAuth2Request request) {
		return request.callback;
	}

	/**
	 * Returns the task it stores, so the caller can chain execute() onto it.
	 */
	public static OAuth2RequestAsyncTask setAsyncTask(OAuth2Request request, OAuth2RequestAsyncTask task) {
		request.asyncTask = task;
		return task;
	}

	public OAuth2Request(String clientId, String clientSecret, OAuth2Callback callback) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.callback = callback;
	}

    /**
     * Chooses the client credentials from the shared properties: the production key and secret
     * when "production" is exactly "true", and the development pair otherwise.
     * ClientParametersAuthentication sends them as client_id and client_secret form parameters.
     */
    protected HttpExecuteInterceptor createCredentials() {
        Properties properties = Notificare.shared().getProperties();
        HttpExecuteInterceptor tokenCredentials;
        if ("true".equals(properties.getProperty("production"))) {
            tokenCredentials = new ClientParametersAuthentication(properties.getProperty("productionApplicationKey"), properties.getProperty("productionApplicationSecret"));
        } else {
            tokenCredentials = new ClientParametersAuthentication(properties.getProperty("developmentApplicationKey"), properties.getProperty("developmentApplicationSecret"));
        }

        return tokenCredentials;
    }

	public OAuth2Response execute() {
		OAuth2Response response = new OAuth2Response();

		try {
			NetHttpTransport transport = new NetHttpTransport();
			GsonFactory jsonFactory = new GsonFactory();
            // The token endpoint is the shared API base URL with /oauth/token appended.
            GenericUrl tokenServerUrl = new GenericUrl(Notificare.shared().getApiUrl() + "/oauth/token");

            // clientId and clientSecret go out as the username and password of the password grant,
            // while client authentication comes from createCredentials; an error reply throws
            // TokenResponseException.
            TokenResponse token = new PasswordTokenRequest(transport, jsonFactory, tokenServerUrl, clientId, clientSecret)
                    .setRequestInitializer(new OAuth2RequestInitializer())
                    .setClientAuthentication(createCredentials())
                    .execute();
            // 200 is set directly rather than read from the reply; the error paths set the real
            // status.
            response.setResponseCode(200);

			// This reuses the same transport, JSON factory and token URL as the token
			// request.
			Credential credentials = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                    .setTransport(transport)
                    .setJsonFactory(jsonFactory)
                    .setTokenServerUrl(tokenServerUrl)
                    .setClientAuthentication(createCredentials())
                    .setRequestInitializer(new OAuth2RequestInitializer())
                    .build()
                    .setFromTokenResponse(token);
			// Storing happens only after a successful token response.
			Notificare.shared().storeCredential(credentials);
		} catch (TokenResponseException tokenResponseException) {
			response.setResponseCode(tokenResponseException.getStatusCode());
			// getDetails() holds the parsed OAuth error body; when the reply has none, the
			// exception message is used.
			if (tokenResponseException.getDetails() != null) {
				response.setError(
						new NotificareError(tokenResponseException.getDetails().getError()));
			} else {
				response.setError(
						new NotificareError(tokenResponseException.getMessage()));
			}
		} catch (IOException e) {
			response.setError(new NotificareError("Error creating credentials store"));
		}

		return response;
	}

	public void call() {
		// Stores a new task on this request and starts it with this request as its only parameter,
		// which executeRequests reads as requests[0].
		setAsyncTask(this, new OAuth2RequestTask(this)).execute(this);
	}
}
