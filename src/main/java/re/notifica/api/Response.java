/*
 * Holds the outcome of one HTTP exchange: status code, raw body text and an error. The body is
 * parsed into JSON only when first asked for, and then cached.
 */
package re.notifica.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.NotificareError;

public class Response {

    protected String responseString;
    protected JSONObject responseData;
    protected NotificareError error;
    private int responseCode;

    public void parseInputStream(InputStream inputStream) {
        this.responseString = readStream(inputStream);
    }

    /**
     * Every line, the last included, gets a trailing newline, so lines a and b separated by CRLF
     * come back as "a\nb\n". Closing the reader also closes the stream, even when reading fails.
     */
    protected static String readStream(InputStream inputStream) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;

            try {
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
            } finally {
                bufferedReader.close();
            }

            return stringBuilder.toString();
        } catch (Throwable throwable) {
            // An IOException from reading passes out unwrapped even though this method declares
            // none.
            throw rethrow(throwable);
        }
    }

    public JSONObject getResponseData() throws NotificareError {
        // The parsed object is cached and a later parseInputStream does not clear it. No body
        // yields an empty object, and text that is not JSON raises NotificareError with the
        // parser's message.
        if (this.responseData == null) {
            if (this.responseString != null) {
                try {
                    this.responseData = new JSONObject(this.responseString);
                } catch (JSONException e) {
                    throw new NotificareError(e.getMessage());
                }
            } else {
                this.responseData = new JSONObject();
            }
        }

        return this.responseData;
    }

    public String getResponseString() {
        return this.responseString;
    }

    public NotificareError getError() {
        return error;
    }

    public void setError(NotificareError error) {
        this.error = error;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    // Rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
