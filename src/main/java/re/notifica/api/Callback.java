package re.notifica.api;

/**
 * Lifecycle of a Request run through RequestTask: onStart before the request, onCompleted with its
 * response, on the main thread.
 */
public interface Callback {

    void onStart();

    /**
     * Receives the response once the request has finished.
     */
    void onCompleted(Response response);
}
