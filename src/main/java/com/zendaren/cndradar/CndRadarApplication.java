package com.zendaren.cndradar;

import android.app.Application;

import re.notifica.Notificare;

/**
 * The app's start: launches the push SDK, makes AppReceiver its intent receiver and gives the
 * preferences screen the switches of the app's device tags.
 */
public class CndRadarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Notificare.shared().launch(this);
        // The Ready broadcast reaches whichever receiver is set when the application info arrives,
        // not the one at launch.
        Notificare.shared().setIntentReceiver(AppReceiver.class);
        Notificare.shared().setUserPreferencesResource(R.xml.user_preferences);
    }
}
