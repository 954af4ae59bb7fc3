/*
 * Sets every HTTP request of the OAuth flow to follow redirects and to carry a User-Agent naming
 * the app, its version, the Notificare SDK version and the Android release.
 */
package re.notifica.oauth2;

import android.os.Build;

import re.notifica.Notificare;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

public class OAuth2RequestInitializer implements HttpRequestInitializer {

    @Override
    public void initialize(HttpRequest httpRequest) {
        httpRequest.setFollowRedirects(true);

        HttpHeaders headers = new HttpHeaders();

        Notificare notificare = Notificare.shared();
        // The parts join as "name/appVersion Notificare/sdkVersion Android/release".
        headers.setUserAgent(notificare.getApplicationName() + "/" + notificare.getAppVersionName()
                + " Notificare/" + notificare.getSDKVersionName()
                + " Android/" + Build.VERSION.RELEASE);
        // setHeaders replaces the request's header object with this new one, so any headers set on
        // it earlier are dropped.
        httpRequest.setHeaders(headers);
    }
}
