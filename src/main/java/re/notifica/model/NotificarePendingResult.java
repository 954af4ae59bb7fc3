/*
 * Holds the notification, request code and optional action of a pending result as plain mutable
 * fields with no validation. The fields are protected so subclasses can reach them directly.
 */
package re.notifica.model;

public class NotificarePendingResult {

    protected NotificareAction action;
    protected NotificareNotification notification;
    protected int requestCode;

    public NotificareAction getAction() {
        return action;
    }

    public void setAction(NotificareAction action) {
        this.action = action;
    }

    public NotificarePendingResult(NotificareNotification notification, int requestCode, NotificareAction action) {
        this.notification = notification;
        this.requestCode = requestCode;
        this.action = action;
    }

    public NotificareNotification getNotification() {
        return notification;
    }

    public void setNotification(NotificareNotification notification) {
        this.notification = notification;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
