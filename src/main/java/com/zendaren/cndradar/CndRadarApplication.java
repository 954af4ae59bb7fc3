package com.zendaren.cndradar;

import android.app.Application;

import re.notifica.Notificare;

/**
 * The app's start: launches the push SDK and makes AppReceiver its intent receiver.
 */
public class CndRadarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Notificare.shared().launch(this);
        Notificare.shared().setIntentReceiver(AppReceiver.class);
    }
}
