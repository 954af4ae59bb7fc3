/*
 * Sends one HTTP request over HttpURLConnection and gathers the status code, body text and error
 * into a Response. When a failure looks like a network fault, it retries with exponential backoff.
 * execute() blocks the calling thread, backoff sleeps included, while call() hands the request to
 * a background task. attemptCount and retryDelay are never reset, so a second execute() on the
 * same object continues from the earlier counts.
 */
package re.notifica.api;

import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NoHttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.Notificare;
import re.notifica.NotificareError;
import re.notifica.util.Log;

import unnamed.RequestTask;

public class Request {

    public RequestAsyncTask asyncTask;

    public Callback callback;
    protected URL url;
    protected String method;
    protected Boolean authorized;
    protected JSONObject body;
    protected int maxRetries = 5;
    protected int retryDelay = 1000;
    protected int maxRetryDelay = 1000 * 30;
    protected int backoffMultiplier = 2;
    protected int attemptCount = 0;

    public Request(URL url, String method, Boolean authorized, JSONObject body, Callback callback) {
        this.url = url;
        this.method = method;
        this.authorized = authorized;
        this.body = body;
        this.callback = callback;

        configureKeepAlive();
    }

    public void setMaxRetries(int maxRetries) {
        // A negative count is clamped to zero, which still allows the first attempt.
        if (maxRetries < 0) {
            maxRetries = 0;
        }
        this.maxRetries = maxRetries;
    }

    /**
     * isInstance also matches subclasses, so a ConnectException, for example, counts as a
     * SocketException.
     */
    private boolean isNetworkError(Exception e) {
        return NoHttpResponseException.class.isInstance(e) ||
                UnknownHostException.class.isInstance(e) ||
                SocketException.class.isInstance(e);
    }

    /**
     * With the defaults the sleeps run 1000, 2000, 4000, 8000, 16000, then 30000 ms, because 32000
     * is cut to the cap.
     */
    protected void backOff() {
        SystemClock.sleep(retryDelay);

        retryDelay *= backoffMultiplier;

        if (retryDelay > maxRetryDelay) {
            retryDelay = maxRetryDelay;
        }
    }

    private void configureKeepAlive() {
        // This sets a process-wide property, so on those releases keep-alive is off for every
        // HttpURLConnection in the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            System.setProperty("http.keepAlive", "false");
    }

    protected String getUserAgent() {
        Notificare notificare = Notificare.shared();
        return notificare.getApplicationName() + "/" + notificare.getAppVersionName() + " Notificare/" + notificare.getSDKVersionName() + " Android/" + Build.VERSION.RELEASE;
    }

    /**
     * The credential pair is chosen by the "production" property; if that property is missing,
     * the development pair is used.
     */
    protected String getAuthorizationHeader() {
        Properties props = Notificare.shared().getProperties();
        String token;
        // Only the exact string "true" selects production. NO_WRAP keeps the Base64 of
        // "key:secret" on one line, as a header value needs.
        if ("true".equals(props.getProperty("production")))
            token = Base64.encodeToString((props.getProperty("productionApplicationKey") + ":" + props.getProperty("productionApplicationSecret")).getBytes(), Base64.NO_WRAP);
        else
            token = Base64.encodeToString((props.getProperty("developmentApplicationKey") + ":" + props.getProperty("developmentApplicationSecret")).getBytes(), Base64.NO_WRAP);

        return "Basic " + token;
    }

    protected String getContentType() {
        return "application/json";
    }

    protected byte[] getBodyBytes() {
        byte[] bytes = null;
        // A null body yields null, which execute() treats as nothing to send; the serialized JSON
        // is logged in full at debug level.
        if (this.body != null) {
            String body = this.body.toString();
            Log.d("NotificareApiRequest", body);
            bytes = body.getBytes();
        }
        return bytes;
    }

    protected HttpURLConnection openConnection() throws IOException {
        if (this.url.getProtocol().equals("https"))
            return (HttpsURLConnection) this.url.openConnection();
        else
            return (HttpURLConnection) this.url.openConnection();
    }

    public Response execute() {
        Response response = new Response();
        boolean retry = true;

        // With maxRetries 5, attempts 1 through 6 can run, and a backoff sleep follows even the
        // last failed one.
        while (retry && this.attemptCount <= this.maxRetries) {
            // Cleared on each pass, so only a network-type failure in this attempt leads to
            // another.
            retry = false;
            HttpURLConnection connection = null;

            try {
                this.attemptCount++;

                Log.d("NotificareApiRequest", "request " + this.method + " " + this.url.toString() + ": attempt " + this.attemptCount);

                connection = openConnection();
                connection.setConnectTimeout(10000);
                // Asks the server to close the socket after this exchange; the finally block also
                // disconnects after every attempt.
                connection.setRequestProperty("Connection", "close");
                connection.setRequestProperty("User-Agent", this.getUserAgent());
                connection.setRequestProperty("Content-Type", this.getContentType());
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());

                connection.setRequestMethod(this.method);
                if (this.authorized)
                    connection.setRequestProperty("Authorization", this.getAuthorizationHeader());

                // Only POST and PUT send a body, and only a non-empty one.
                if ("POST".equals(this.method) || "PUT".equals(this.method)) {
                    byte[] body = this.getBodyBytes();
                    if (body != null && body.length > 0) {
                        connection.setDoOutput(true);
                        connection.setFixedLengthStreamingMode(body.length);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                    }
                }

                try {
                    response.setResponseCode(connection.getResponseCode());

                    // HttpURLConnection throws IOException here for statuses of 400 and above,
                    // which moves handling to the error stream.
                    InputStream in = connection.getInputStream();
                    if (in != null)
                        response.parseInputStream(in);
                } catch (IOException e) {
                    NotificareError error = null;
                    try {
                        InputStream err = connection.getErrorStream();
                        if (err != null) {
                            response.parseInputStream(err);
                            // A missing "error" field throws JSONException, ending as "Invalid
                            // JSON response"; a body that is not JSON throws NotificareError,
                            // caught just below.
                            error = new NotificareError(response.getResponseData().getString("error"), response.getResponseCode());
                        } else if (isNetworkError(e)) {
                            retry = true;
                            backOff();
                        } else
                            error = new NotificareError("Network error");
                    } catch (NotificareError ne) {
                        error = ne;
                    }

                    // A retried attempt sets a null error here; when every attempt fails on the
                    // network, the error is set after the loop.
                    response.setError(error);
                }
            } catch (JSONException jsone) {
                response.setError(new NotificareError("Invalid JSON response"));
            } catch (IOException e) {
                if (isNetworkError(e)) {
                    retry = true;
                    backOff();
                } else
                    response.setError(new NotificareError("Network error"));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }

        // Still true only when the last permitted attempt failed on the network.
        if (retry) {
            response.setError(new NotificareError("Network error"));
        }

        return response;
    }

    public void call() {
        // A fresh task is built on each call, since an AsyncTask instance can execute only once;
        // it receives this request as its single parameter.
        this.asyncTask = new RequestTask(this);
        this.asyncTask.execute(new Request[]{this});
    }

}
