/*
 * Holds the outcome of a token request: an HTTP status code, which stays 0 until set, and a
 * NotificareError that stays null unless set.
 */
package re.notifica.oauth2;

import re.notifica.NotificareError;

public class OAuth2Response {

	protected NotificareError error;
	private int responseCode;

	public NotificareError getError() {
		return error;
	}

	public void setError(NotificareError error) {
		this.error = error;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int statusCode) {
		responseCode = statusCode;
	}
}
