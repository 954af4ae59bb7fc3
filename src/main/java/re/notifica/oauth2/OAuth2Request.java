package re.notifica.oauth2;

import java.io.IOException;
import java.util.Properties;

import re.notifica.Notificare;
import re.notifica.NotificareError;

import unnamed.OAuth2RequestTask;
import unnamed.aam;
import unnamed.yg;
import unnamed.yi;
import unnamed.yk;
import unnamed.yo;
import unnamed.yu;
import unnamed.yv;
import unnamed.yy;
import unnamed.yz;
import unnamed.zd;
import unnamed.zy;

public class OAuth2Request {
	private String clientId;
	private String clientSecret;
	private OAuth2Callback callback;

	private OAuth2RequestAsyncTask asyncTask;

	public static OAuth2Callback getCallback(OAuth2Request request) {
		return request.callback;
	}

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
     * Any "production" value other than "true" selects the development key and secret. Each call
     * returns a new instance.
     */
    protected zd createCredentials() {
        Properties properties = Notificare.shared().getProperties();
        zd tokenCredentials;
        if (properties.getProperty("production").equals("true")) {
            tokenCredentials = new yy(properties.getProperty("productionApplicationKey"), properties.getProperty("productionApplicationSecret"));
        } else {
            tokenCredentials = new yy(properties.getProperty("developmentApplicationKey"), properties.getProperty("developmentApplicationSecret"));
        }

        return tokenCredentials;
    }

	public OAuth2Response execute() {
		OAuth2Response response = new OAuth2Response();

		try {
			zy dataStoreFactory = new zy();
			aam jsonFactory = new aam();
            // The token request runs synchronously. If it returns without throwing, the response
            // code is set to 200.
            yz tokenServerUrl = new yz("https://push.notifica.re/oauth/token");

            yu token = new yo(dataStoreFactory, jsonFactory, tokenServerUrl, clientId, clientSecret)
                    .a(new OAuth2RequestInitializer())
                    .a(createCredentials())
                    .b();
            response.setResponseCode(200);

			// This reuses the same data store factory, JSON factory and token URL as the token
			// request.
			yi credentials = new yk(yg.a())
                    .a(dataStoreFactory)
                    .a(jsonFactory)
                    .a(tokenServerUrl)
                    .a(createCredentials())
                    .a(new OAuth2RequestInitializer())
                    .a()
                    .a(token);
			// The credential is stored only when both steps succeed.
			Notificare.shared().storeCredential(credentials);
		} catch (yv tokenResponseException) {
			// The error text comes from the exception's details when present, else from the
			// exception message.
			response.setResponseCode(tokenResponseException.b());
			if (tokenResponseException.a() != null) {
				response.setError(
						new NotificareError(tokenResponseException.a().a()));
			} else {
				response.setError(
						new NotificareError(tokenResponseException.getMessage()));
			}
		} catch (IOException e) {
			// The response code stays at its default of 0 here.
			response.setError(new NotificareError("Error creating credentials store"));
		}

		return response;
	}

	public void call() {
		// The task is kept in asyncTask and runs execute() off the calling thread.
		setAsyncTask(this, new OAuth2RequestTask(this)).execute(this);
	}
}
