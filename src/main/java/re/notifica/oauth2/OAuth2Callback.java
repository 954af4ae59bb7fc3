package re.notifica.oauth2;

/**
 * Lifecycle of an OAuth2Request run through OAuth2RequestTask, on the main thread.
 */
public interface OAuth2Callback {

    void onStart();

    void onCompleted(OAuth2Response response);
}
