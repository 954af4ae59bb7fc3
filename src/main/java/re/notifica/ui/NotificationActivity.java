package re.notifica.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;
import re.notifica.util.Log;

import unnamed.UploadImageClickListener;
import unnamed.SendReplyClickListener;

/**
 * Activity that shows a notification using the layout configured in Notificare. It also handles the results of the camera and keyboard callbacks.
 */
public class NotificationActivity extends ActionBarActivity {
	private static final String TAG = NotificationActivity.class.getSimpleName();
	public static String getTag() {
		return NotificationActivity.TAG;
	}

	// callback ids
	private static final int CALLBACK_CAMERA = 100;
	/**
	 * Both request codes lead to the same image handling; the keyboard one only adds a message
	 * field.
	 */
	private static final int CALLBACK_KEYBOARD = 200;

	// temporary file to share with external application
	public Uri imageUri;

	// pending result of the action in progress
	public NotificarePendingResult pendingResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// make the device report no permanent menu key, so the overflow menu is shown
		try {
			// Writes the private ViewConfiguration field through reflection; where the field is
			// missing or not writable, the exception is logged and the activity carries on.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			Log.e(TAG, "could not disable menu key");
		}

		// The content layout comes from the shared Notificare configuration, after the menu key
		// tweak.
		setContentView(Notificare.shared().getNotificationLayout());

		// The camera app may outlive this activity: its result needs the image uri and the pending
		// result saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
			if (savedInstanceState.containsKey("pendingRequestCode")) {
				pendingResult = new NotificarePendingResult((NotificareNotification) savedInstanceState.getParcelable("pendingNotification"),
						savedInstanceState.getInt("pendingRequestCode"), (NotificareAction) savedInstanceState.getParcelable("pendingAction"));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
		if (pendingResult != null) {
			outState.putParcelable("pendingNotification", pendingResult.getNotification());
			outState.putInt("pendingRequestCode", pendingResult.getRequestCode());
			outState.putParcelable("pendingAction", pendingResult.getAction());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume starts a session and every pause ends one, so the two log calls stay
		// paired.
		Notificare.shared().getEventLogger().logStartSession();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Notificare.shared().getEventLogger().logEndSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
		// Stays null for camera-only results, and the upload listener receives it as null.
		EditText message = null;

		if (requestCode == CALLBACK_CAMERA || requestCode == CALLBACK_KEYBOARD) {
			if (resultCode == RESULT_OK) {
				if (requestCode == CALLBACK_KEYBOARD) {
					// prepare activity for callback with a EditText field
					setContentView(R.layout.notificare_callback_camera_keyboard);
					message = (EditText) findViewById(R.id.notificare_callback_message);
					// The keyboard result needs this layout's message field; the camera layout has
					// none.
					message.setFocusable(true);
				} else {
					// only show the image
					setContentView(R.layout.notificare_callback_camera);
				}

				ImageView iv = (ImageView) findViewById(R.id.notificare_callback_image);

				BitmapFactory.Options options = new BitmapFactory.Options();

				// probe file dimensions
				options.inJustDecodeBounds = true;
				// Relies on imageUri having been set before the camera was launched, or restored
				// with the saved state.
				BitmapFactory.decodeFile(imageUri.getPath(), options);
				options.inSampleSize = calculateInSampleSize(options);

				// decode image
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(imageUri.getPath(), options);
				if (bm == null) {
					Toast.makeText(this, "Failed to save image", Toast.LENGTH_LONG).show();
					return;
				}

				// find out the image's orientation and create a matrix for rotation
				int orientation = getImageOrientation(imageUri.getPath());
				Matrix rotationMatrix = new Matrix();
				rotationMatrix.setRotate(orientation);
				// Rotates the decoded bitmap by the EXIF angle so that both the preview and the
				// upload come out upright.
				Bitmap oriented = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), rotationMatrix, false);

				ByteArrayOutputStream outBitmap = new ByteArrayOutputStream();
				// Compressed as JPEG at quality 80; these bytes are what UploadImageClickListener
				// sends, not the file on disk.
				oriented.compress(Bitmap.CompressFormat.JPEG, 80, outBitmap);

				iv.setImageBitmap(oriented);

				byte[] imageData = outBitmap.toByteArray();
				Button sendButton = (Button) findViewById(R.id.notificare_send_button);

				sendButton.setOnClickListener(new UploadImageClickListener(this, imageData, message));
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Action cancelled", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Failed to save image", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Doubles the scale until the pixel count divided by scale squared is at most 640*480 =
	 * 307200. Example: 2592x1944 = 5038848 pixels, 1259712 at scale 2, 314928 at scale 4, 78732 at
	 * scale 8, so 8 is returned.
	 */
	protected static int calculateInSampleSize(BitmapFactory.Options options) {
		int scale = 1;
		int pixels = options.outWidth * options.outHeight;
		int maxPixels = 640 * 480;
		while (pixels / (scale * scale) > maxPixels) {
			scale *= 2;
		}

		Log.d(TAG, "Reading bitmap image of " + options.outWidth + "x" + options.outHeight + " pixels with sampleSize " + scale);

		return scale;
	}

	/**
	 * Maps the EXIF orientation to degrees of clockwise rotation; any other tag value, or an
	 * unreadable file, gives 0.
	 */
	protected static int getImageOrientation(String path) {
		int result = 0;

		try {
			ExifInterface ei = new ExifInterface(path);
			switch (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				result = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				result = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				result = 270;
				break;
			}
		} catch (IOException ex) {
			Log.e(TAG, "couldn't read image file: " + ex.getMessage());
		}

		return result;
	}

	/**
	 * Gets the image uri (i.e. the temporary image destination).
	 * 
	 * @return the image's uri
	 */
	public Uri getImageUri() {
		return this.imageUri;
	}

	/**
	 * Sets the image uri (i.e. the temporary image destination).
	 * 
	 * @param imageUri
	 *            the image's uri
	 */
	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	/**
	 * Gets the pending result object containing info about the action that originated this state.
	 * 
	 * @return the pending result
	 */
	public NotificarePendingResult getPendingResult() {
		return this.pendingResult;
	}

	/**
	 * Sets the pending result object.
	 * 
	 * @param pendingResult
	 *            the pending result
	 */
	public void setPendingResult(NotificarePendingResult pendingResult) {
		this.pendingResult = pendingResult;
	}

	/**
	 * Sets the activity in keyboard mode, to open a message to send to the callback.
	 */
	public void openKeyboard() {
		setContentView(R.layout.notificare_callback_keyboard);
		Button sendButton = (Button) findViewById(R.id.notificare_send_button);

		// Keeps the soft keyboard visible as soon as the reply layout is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		sendButton.setOnClickListener(new SendReplyClickListener(this));
	}

}
