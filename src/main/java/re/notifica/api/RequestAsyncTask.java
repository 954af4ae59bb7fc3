/*
 * Runs a Request's execute() on the AsyncTask background thread and returns its Response as the
 * result.
 */
package re.notifica.api;

import android.os.AsyncTask;

@SuppressWarnings("rawtypes")
public class RequestAsyncTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object... objects) {
        return runRequest((Request[]) objects);
    }

    protected Response runRequest(Request... params) {
        return params[0].execute();
    }
}
