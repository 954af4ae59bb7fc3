/*
 * Shows the notification's marker content on a Google map held in a child fragment, and keeps a
 * Google Play services location client connected while the fragment is started. onCreate builds
 * the client, and onStart and onStop connect and disconnect it. onCreateView places a
 * NotificationMapFragment into a FrameLayout with a fixed id. onMapReady adds one marker per
 * marker item, grows a bounding box around them and, after the next layout pass, moves the camera
 * to fit it. Connection failures go to Play services for resolution or end in a toast.
 */
package re.notifica.notification;

import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

import re.notifica.R;
import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;
import re.notifica.ui.NotificationMapFragment;
import re.notifica.util.Log;

public class Map extends NotificationFragment implements ConnectionCallbacks, OnConnectionFailedListener, OnMapReadyCallback {

	private static final String TAG = Map.class.getSimpleName();

	/**
	 * Request code sent with the resolution intent, so a result delivered back to the activity can
	 * be matched to it.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	private GoogleApiClient apiClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The client uses the location API, with this fragment as both its connection callback and
		// its failure listener; it must exist before onStart calls connect().
		apiClient = new GoogleApiClient.Builder(getActivity())
		.addApi(LocationServices.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();

	}

	@Override
	public void onStart() {
	    super.onStart();
		// Connecting in onStart and disconnecting in onStop keeps the client connected only while
		// the fragment is started.
		apiClient.connect();
	}

	@Override
	public void onStop() {
	    super.onStop();
		apiClient.disconnect();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The child transaction needs a container id, and a FrameLayout made in code has none, so
        // 257 is set by hand.
        frame.setId(257);

        NotificationMapFragment f = NotificationMapFragment.newInstance();

        // commit() schedules the add, so the map fragment is not yet attached when this method
        // returns.
        getChildFragmentManager().beginTransaction().add(frame.getId(), f).commit();
        
        return frame;
    }
    
    @Override
	public void onMapReady(GoogleMap map) {
    	UiSettings uiSettings = map.getUiSettings();
    	uiSettings.setRotateGesturesEnabled(false);
    	uiSettings.setZoomControlsEnabled(false);
    	
    	// Stays null when there are no marker items, and the camera is then left where it is.
    	LatLngBounds boundaries = null;
    	for (NotificareContent content : getNotification().getContent(NotificareContent.CONTENT_TYPE_MARKER)) {
    		JSONObject json = (JSONObject) content.getData();
    		
            // A missing latitude or longitude gives NaN from optDouble, and a missing title or
            // description gives an empty string from optString.
            LatLng latLong = new LatLng(json.optDouble("latitude"), json.optDouble("longitude"));
            map.addMarker(new MarkerOptions()
            		.position(latLong)
                    .title(json.optString("title"))
                    .snippet(json.optString("description"))
            );
            
            // The first marker gives a box of zero size, and each later one widens it; markers at
            // (10,20) then (12,18) end with southwest (10,18) and northeast (12,20).
            boundaries = boundaries == null ? new LatLngBounds(latLong, latLong) : boundaries.including(latLong);
        }
    	
    	if (boundaries != null) {
    		final LatLngBounds finalBoundaries = boundaries;
    		
			// Fit the camera to the markers once the view has been laid out
            final View parentView = getView();
            // newLatLngBounds with padding needs the map to have a size, so the move waits for a
            // layout pass; getView() must be non-null, so this has to run after onCreateView.
            if (parentView.getViewTreeObserver().isAlive()) {
	            parentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	                @Override
	                public void onGlobalLayout() {
	                	// 100 is the padding in pixels between the marker box and the edges of the
	                	// map.
	                	map.moveCamera(CameraUpdateFactory.newLatLngBounds(finalBoundaries, 100));
	                	
	                    ViewTreeObserver observer = parentView.getViewTreeObserver();
	                    // The listener removes itself after the first layout, so the camera moves
	                    // once; removeOnGlobalLayoutListener exists only from Jelly Bean onward.
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                        observer.removeOnGlobalLayoutListener(this);
	                    } else {
	                        observer.removeGlobalOnLayoutListener(this);
	                    }
	                }
	    
	            });
            }
    	}
	}

	/**
	 * The client is used only for connect and disconnect here, so a connection or a suspension
	 * needs no handling.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// With a resolution, Play services shows its own screen through the activity, and a
		// failure to send that intent is only logged.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				Log.e(TAG, "Error connecting to Google Play Services", e);
			}
		} else {
			Toast.makeText(getActivity(), R.string.notificare_notification_error_gms_connect, Toast.LENGTH_SHORT).show();
		}
	}
}
