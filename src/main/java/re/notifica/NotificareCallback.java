package re.notifica;

/**
 * Result of an asynchronous SDK call: exactly one of the two methods is called.
 */
public interface NotificareCallback<T> {

    /**
     * Called once with the result when the call succeeds.
     */
    void onSuccess(T result);

    void onError(NotificareError error);
}
