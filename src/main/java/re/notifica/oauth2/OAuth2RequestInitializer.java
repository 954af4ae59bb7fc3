package re.notifica.oauth2;

import android.os.Build;

import re.notifica.Notificare;

import unnamed.ze;
import unnamed.zi;
import unnamed.zk;

public class OAuth2RequestInitializer implements zk {

    @Override
    public void initialize(zi httpRequest) {
        httpRequest.b(true);

        ze headers = new ze();

        Notificare notificare = Notificare.shared();
        // Gives a value such as "MyApp/1.2 Notificare/2.0 Android/9", attached to every request
        // this initializer sees.
        headers.h(notificare.getApplicationName() + "/" + notificare.getAppVersionName()
                + " Notificare/" + notificare.getSDKVersionName()
                + " Android/" + Build.VERSION.RELEASE);
        httpRequest.a(headers);
    }
}
