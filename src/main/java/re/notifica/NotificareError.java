/*
 * Throwable carrying an integer code beside its message; the constants are HTTP status codes, with
 * 0 as UNKNOWN.
 */
package re.notifica;

public class NotificareError extends Throwable {
    public static final int CONFLICT = 409;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int UNAUTHORIZED = 401;
    public static final int UNKNOWN = 0;

    /**
     * Stays 0 (UNKNOWN) when a constructor without a code is used.
     */
    protected int code;

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Resolves the message from a string resource through Notificare.shared(), so the shared
     * instance must already have an application context.
     */
    public NotificareError(int messageResId) {
        super((String) Notificare.shared().getApplicationContext().getResources().getText(messageResId));
    }

    public NotificareError(int messageResId, int code) {
        super((String) Notificare.shared().getApplicationContext().getResources().getText(messageResId));
        this.code = code;
    }

    public NotificareError(String message) {
        super(message);
    }

    public NotificareError(String message, int code) {
        super(message);
        this.code = code;
    }
}
