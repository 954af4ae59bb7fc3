package re.notifica.billing;

/**
 * Outcome of a billing operation: a store response code (0 is success) or one of the SDK's own
 * negative codes, with a message.
 */
public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // The code is appended to the message, e.g. ("User canceled.", -1005) gives "User
        // canceled. (response: -1005)".
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
