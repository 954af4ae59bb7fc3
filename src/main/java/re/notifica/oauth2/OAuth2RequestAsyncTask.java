/*
 * Runs an OAuth2Request on a background thread through AsyncTask and returns its OAuth2Response.
 */
package re.notifica.oauth2;

import android.os.AsyncTask;

public class OAuth2RequestAsyncTask extends AsyncTask<OAuth2Request, Void, OAuth2Response> {
	@Override
	protected OAuth2Response doInBackground(OAuth2Request... requests) {
		return executeRequests(requests);
	}

	/**
	 * Only the first request is executed.
	 */
	protected OAuth2Response executeRequests(OAuth2Request... requests) {
		return requests[0].execute();
	}
}
