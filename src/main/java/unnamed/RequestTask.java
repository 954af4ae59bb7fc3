/*
 * Runs a Request as an async task and relays its lifecycle to the request's optional callback:
 * onStart before execution, and onCompleted with the Response afterwards.
 */
package unnamed;

import re.notifica.api.Request;
import re.notifica.api.RequestAsyncTask;
import re.notifica.api.Response;

public class RequestTask extends RequestAsyncTask {
    public RequestTask(Request request) {
        this.request = request;
    }

    @Override
    public void onPostExecute(Object response) {
        handleResponse((Response) response);
    }

    @Override
    public void onPreExecute() {
        if (request.callback != null)
            request.callback.onStart();
    }

    public void handleResponse(Response response) {
        if (request.callback != null)
            request.callback.onCompleted(response);
        // Cleared even when no callback is set, and only after onCompleted returns.
        request.asyncTask = null;
    }

    final Request request;
}
