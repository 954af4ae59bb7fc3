package com.zendaren.cndradar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import re.notifica.Notificare;

/**
 * The start command (see README): starts the app, waits until the SDK has registered the device
 * with the push API stand-in, and writes a screenshot of the main screen to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Registration finishes asynchronously; the device id below is read only once getDevice()
        // is non-null.
        waitFor(() -> Notificare.shared().getDevice() != null);
        System.out.println("Device registered with the push API stand-in: " + Notificare.shared().getDevice().getDeviceId());
        View root = activity.getWindow().getDecorView();
        // Measure and lay out at 480x800, the size of the bitmap, so the whole screen fits the
        // image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative path: target/ must exist under the working directory, or opening the stream
        // fails.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the main screen: " + file.getAbsolutePath());
    }
}
