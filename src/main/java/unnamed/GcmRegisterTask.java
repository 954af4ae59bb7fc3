/*
 * Registers the device with Google Cloud Messaging on a background thread and stores the returned
 * registration ID. It then broadcasts a registration-finished intent carrying that ID to the app's
 * configured intent receiver. doInBackground runs the network call. onPostExecute passes a status
 * message to the overridable onRegistrationResult hook, which is empty here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import re.notifica.Notificare;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.push.gcm.GCMRegistrar;

public final class GcmRegisterTask extends AsyncTask<String, Void, String> {

    final Context context;

    public GcmRegisterTask(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        return registerDevice(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onRegistrationResult(result);
    }

    protected String registerDevice(String...params) {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

            // params[0] is the sender ID. Executing the task with no arguments throws
            // ArrayIndexOutOfBoundsException here, and that exception is not caught.
            String registrationId = gcm.register(params[0]);
            String msg = "Device registered, registration ID=" + registrationId;

            GCMRegistrar.setRegistrationId(context, registrationId);

            // Tell the app's intent receiver that registration has finished
            Intent registrationFinishedEvent = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
            registrationFinishedEvent.setAction(DefaultIntentReceiver.ACTION_REGISTRATION_FINISHED);
            registrationFinishedEvent.putExtra(DefaultIntentReceiver.EXTRA_DEVICE_ID, registrationId);
            Notificare.shared().getApplicationContext().sendBroadcast(registrationFinishedEvent);

            return msg;
        } catch (IOException ex) {
            // On an IOException no ID is stored and no broadcast is sent; only the error text
            // reaches onRegistrationResult.
            return "Error :" + ex.getMessage();
        }
    }

    protected void onRegistrationResult(String result) {
    }
}
