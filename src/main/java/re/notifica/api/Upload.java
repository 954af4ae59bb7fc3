/*
 * Sends raw bytes with a caller-chosen content type through the inherited retry loop instead of a
 * JSON body; the bytes go out only for POST or PUT, and only when non-empty.
 */
package re.notifica.api;

import java.net.URL;

public class Upload extends Request {

    public static final int MAX_PIXELS = 640 * 480;
    private static final String TAG = Upload.class.getSimpleName();
    protected String contentType;
    protected byte[] data;

    public Upload(URL url, String method, Boolean authorized, String contentType, byte[] data, Callback callback) {
        super(url, method, authorized, null, callback);
        this.data = data;
        this.contentType = contentType;
    }

    @Override
    protected String getContentType() {
        return this.contentType;
    }

    @Override
    protected byte[] getBodyBytes() {
        return this.data;
    }
}
