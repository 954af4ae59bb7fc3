package unnamed;

import re.notifica.oauth2.OAuth2Request;
import re.notifica.oauth2.OAuth2RequestAsyncTask;
import re.notifica.oauth2.OAuth2Response;

/**
 * Async task that forwards an OAuth2 request's lifecycle to the request's callback, which may be
 * null.
 */
public class OAuth2RequestTask extends OAuth2RequestAsyncTask {

    public OAuth2RequestTask(OAuth2Request request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the main thread before the request starts, so onStart always comes
        // before onCompleted.
        if (OAuth2Request.getCallback(request) != null)
            OAuth2Request.getCallback(request).onStart();
    }

    @Override
    protected void onPostExecute(OAuth2Response response) {
        // onPostExecute runs on the main thread after the background work; the task link is
        // cleared even when there is no callback.
        if (OAuth2Request.getCallback(request) != null)
            OAuth2Request.getCallback(request).onCompleted(response);
        // Cleared after delivery, as RequestTask does for its request.
        OAuth2Request.setAsyncTask(request, null);
    }

    final OAuth2Request request;
}
