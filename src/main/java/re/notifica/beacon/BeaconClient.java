/*
 * Keeps beacon lists per region and per beacon id. It drives the AltBeacon BeaconManager to
 * monitor and range those beacons, and turns the manager's callbacks into PendingIntent broadcasts
 * and listener calls. setBeacons or addBeacons fill the maps. startMonitoringBeacons then
 * registers a catch-all region for the proximity UUID plus one region per triggering beacon. The
 * manager answers through didEnterRegion, didExitRegion and didRangeBeaconsInRegion, which update
 * persisted inside-state, beacon sessions and rangedBeacons. The constructor binds to the manager,
 * the notifiers are attached only in onBeaconServiceConnect, and dispose unbinds.
 */
package re.notifica.beacon;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.RangedBeacon;
import org.json.JSONArray;
import org.json.JSONException;

import re.notifica.Notificare;
import re.notifica.model.NotificareBeacon;
import re.notifica.model.NotificareBeaconSession;
import re.notifica.model.NotificareRegion;
import re.notifica.util.Log;

import unnamed.BeaconDistanceComparator;

/**
 * The class is its own consumer, monitor notifier and range notifier, so the manager binds through
 * it and reports every region event back to it.
 */
public class BeaconClient implements BeaconConsumer, MonitorNotifier, RangeNotifier {

	private static final String logTag = BeaconClient.class.getSimpleName();
	
	/**
	 * Sent as the "BeaconTransition" extra of transitionIntent to tell an enter from an exit.
	 */
	public static final int TRANSITION_ENTER = 0;
	public static final int TRANSITION_EXIT = 1;
	
	private String proximityUuid;
	private PendingIntent transitionIntent;
	private PendingIntent rangingIntent;
	private BeaconManager beaconManager;
	
	/**
	 * beaconsByRegion is keyed by region id, such as a geofence request id. beaconsById is keyed
	 * by beacon id, which is also the unique id of each per-beacon monitored Region; the callbacks
	 * use it to map a Region back to its beacon.
	 */
	private Map<String, List<NotificareBeacon>> beaconsByRegion;
	private Map<String, NotificareBeacon> beaconsById;
	/**
	 * Replaced wholesale on every ranging callback and returned as the same list object by
	 * getRangedBeacons.
	 */
	private List<NotificareBeacon> rangedBeacons;
	
	/**
	 * Unique ids of per-beacon regions currently counted as entered; every change is written to
	 * saved state under "enteredBeacons", so duplicate enter events are suppressed across
	 * restarts.
	 */
	private Set<String> insideRegionIds;
	
	private List<BeaconRangingListener> rangingListeners;
	
	/**
	 * Starts true, so startMonitoringBeacons does not range until setBackgroundMode(false) is
	 * called.
	 */
	private Boolean backgroundMode = true;
	
	/**
	 * At most one open session per region id; sessions are logged and dropped by endBeaconSession.
	 */
	private Map<String, NotificareBeaconSession> beaconSessions = new HashMap<String, NotificareBeaconSession>();
	
	/**
	 * Scan settings are applied before bind. A backgroundScanPeriod of zero or less keeps the
	 * manager's own between-scan period.
	 */
	public BeaconClient(String proximityUUID, PendingIntent transitionIntent, PendingIntent rangingIntent, long backgroundScanPeriod, long foregroundDistanceUpdatePeriod) {
		this.proximityUuid = proximityUUID;
		this.transitionIntent = transitionIntent;
		this.rangingIntent = rangingIntent;
		
		beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());
		BeaconParser iBeaconParser = new BeaconParser();
        // The manager parses advertisements with this layout; later code reads the second and
        // third identifiers as major and minor.
        iBeaconParser.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
        beaconManager.getBeaconParsers().add(iBeaconParser);
        if (backgroundScanPeriod > 0) {
        	beaconManager.setBackgroundBetweenScanPeriod(backgroundScanPeriod);
        }
        
        // For example, a foregroundDistanceUpdatePeriod of 0 falls back to 10000 ms of distance
        // samples, while 3000 keeps 3000 ms.
        if (foregroundDistanceUpdatePeriod > 0) {
        	RangedBeacon.setSampleExpirationMilliseconds(foregroundDistanceUpdatePeriod);
        } else {
        	RangedBeacon.setSampleExpirationMilliseconds(10000);
        }
        
        beaconsByRegion = new HashMap<String, List<NotificareBeacon>>();
        beaconsById = new HashMap<String, NotificareBeacon>();
        rangedBeacons = new ArrayList<NotificareBeacon>();
        insideRegionIds = loadInsideRegions();
        rangingListeners = new ArrayList<BeaconRangingListener>();
        
        // Bound last so that onBeaconServiceConnect finds all fields already initialised.
        beaconManager.bind(this);
	}
	
	/**
	 * clearBeacons stops ranging and monitoring first. The inside set is then emptied and
	 * persisted so the next launch starts with no entered regions, and unbind comes last.
	 */
	public void dispose() {
		clearBeacons();
		rangedBeacons.clear();
		insideRegionIds.clear();
		saveInsideRegions(insideRegionIds);
		rangingListeners.clear();
        beaconManager.unbind(this);
	}
	
	public void addRangingListener(BeaconRangingListener listener) {
		rangingListeners.add(listener);
	}
	
	public void removeRangingListener(BeaconRangingListener listener) {
		rangingListeners.remove(listener);
	}
	
	public Boolean getBackgroundMode() {
		return backgroundMode;
	}
	
	/**
	 * The field is set before the manager calls, so the mode sticks even when a RemoteException is
	 * only logged. Background stops every ranged region; foreground restarts ranging of the
	 * catch-all region.
	 */
	public void setBackgroundMode(Boolean inBackground) {
		backgroundMode = inBackground;
		beaconManager.setBackgroundMode(inBackground);
		
		try {
			if (inBackground) {
				// stop full ranging
				for (Region region : beaconManager.getRangedRegions()) {
					beaconManager.stopRangingBeaconsInRegion(region);
				}
			} else {
				// reset regions for ranging
				startRangingBeacons();
			}
		} catch (RemoteException e) {
			Log.e(logTag, "Can't change background mode to " + inBackground.toString() + ": " + e.getMessage(), e);
		}
	}
	
	/** 
	 * Gets all beacons in the provided region.
	 * 
	 * @param regionId the region id
	 * @return all beacons in the region.
	 */
	public List<NotificareBeacon> getBeacons(String regionId) {
		// Returns the stored list itself, or null when nothing was set for that id;
		// startMonitoringBeacons and stopMonitoringBeacons do nothing on null.
		return beaconsByRegion.get(regionId);
	}

	/**
	 * Gets all beacons of all regions.
	 * 
	 * @return all beacons.
	 */
	public List<NotificareBeacon> getBeacons() {
		// A new list is built from beaconsById, so callers can modify it freely, and each beacon
		// id appears once.
		return new ArrayList<NotificareBeacon>(beaconsById.values());
	}
	
	/**
	 * Sets beacons for the specified region, replacing any previous beacons.
	 * 
	 * @param beacons the list of beacons.
	 * @param regionId the region id.
	 */
	public void setBeacons(List <NotificareBeacon> beacons, String regionId) {
		// The region's list is replaced by the given list object; beaconsById only gains or
		// overwrites entries by beacon id.
		Log.d(logTag, "adding beacons for " + regionId);
		beaconsByRegion.put(regionId, beacons);
		for (NotificareBeacon beacon : beacons) {
			beaconsById.put(beacon.getBeaconId(), beacon);
		}
	}
	
	/**
	 * Adds beacons to the regions they belong to.
	 * 
	 * @param beacons the list of beacons.
	 */
	public void addBeacons(List <NotificareBeacon> beacons) {
		// Each beacon goes to its own region id, and a list is created on first use. Adding the
		// same beacon twice lists it twice in its region but keeps one entry in beaconsById.
		for (NotificareBeacon beacon : beacons) {
			if (! beaconsByRegion.containsKey(beacon.getRegionId())) {
				beaconsByRegion.put(beacon.getRegionId(), new ArrayList<NotificareBeacon>());
			}
			beaconsByRegion.get(beacon.getRegionId()).add(beacon);
			beaconsById.put(beacon.getBeaconId(), beacon);
		}
	}
	
	/**
	 * Besides the maps, it stops all ranging. Each monitored region is marked outside before
	 * monitoring stops, so restarting monitoring can report an enter again.
	 */
	public void clearBeacons() {
		beaconsById.clear();
		beaconsByRegion.clear();
		
		try {
			for (Region region : beaconManager.getRangedRegions()) {
				beaconManager.stopRangingBeaconsInRegion(region);
			}
			
			for (Region region : beaconManager.getMonitoredRegions()) {
				setOutsideRegion(region);
				beaconManager.stopMonitoringBeaconsInRegion(region);
			}
		} catch (RemoteException e) {
			Log.e(logTag, "Can't clear beacons: " + e.getMessage(), e);
		}
	}
	
	public List<NotificareBeacon> getRangedBeacons() {
		return rangedBeacons;
	}
	
	/**
	 * Stored as a JSON array string; commit writes synchronously before returning.
	 */
	private void saveInsideRegions(Set<String> insideRegionIds) {
		JSONArray jsonArray = new JSONArray(insideRegionIds);
		SharedPreferences.Editor edit = Notificare.shared().getSavedState().edit();
		edit.putString("enteredBeacons", jsonArray.toString());
		edit.commit();
	}
	
	/**
	 * A missing key gives an empty set. A JSONException is only logged, and the ids read before it
	 * are kept, which is none when the string cannot be parsed at all.
	 */
	private Set<String> loadInsideRegions() {
		String storedJSON = Notificare.shared().getSavedState().getString("enteredBeacons", null);
		Set<String> insideRegions = new HashSet<String>();
		if (storedJSON != null) {
			try {
				JSONArray jsonArray = new JSONArray(storedJSON);
				for (int i = 0; i < jsonArray.length(); i++)
					insideRegions.add(jsonArray.getString(i));
			} catch (JSONException exception) {
				Log.e(logTag, "could not load entered beacons");
			}
		}
		return insideRegions;
	}
	
	public boolean isInsideRegion(Region region) {
		// Lookup is by Region unique id, which for per-beacon regions is the beacon id.
		return insideRegionIds.contains(region.getUniqueId());
	}
	
	public void setInsideRegion(Region region) {
		insideRegionIds.add(region.getUniqueId());
		saveInsideRegions(insideRegionIds);
	}
	
	public void setOutsideRegion(Region region) {
		insideRegionIds.remove(region.getUniqueId());
		saveInsideRegions(insideRegionIds);
	}
	
	/**
	 * An existing session for the region is logged and closed first, so starting twice never
	 * leaves two sessions open.
	 */
	public void startBeaconSession(String regionId) {
		if (beaconSessions.get(regionId) != null) {
			endBeaconSession(regionId);
		}
		beaconSessions.put(regionId, new NotificareBeaconSession(regionId, Notificare.shared().shouldAlwaysLogBeacons()));
	}
	
	/**
	 * A session is started lazily on the first sighting of a beacon in that region. Each sighting
	 * is then recorded with the current location.
	 */
	public void updateBeaconSession(NotificareBeacon beacon) {
		if (beaconSessions.get(beacon.getRegionId()) == null) {
			startBeaconSession(beacon.getRegionId());
		}
		
		beaconSessions.get(beacon.getRegionId()).addBeacon(beacon, Notificare.shared().getCurrentLocation());
	}
	
	/**
	 * Passes the session to the event logger, then forgets it.
	 */
	public void endBeaconSession(String regionId) {
		Notificare.shared().getEventLogger().logBeaconSession(beaconSessions.get(regionId));
		beaconSessions.remove(regionId);
	}
	
	/**
	 * The geofence request id is used as the key into beaconsByRegion.
	 */
	public void startMonitoringBeacons(Geofence region) {
		startMonitoringBeacons(region.getRequestId());
	}
	
	/**
	 * The region's id is used as the key into beaconsByRegion.
	 */
	public void startMonitoringBeacons(NotificareRegion region) {
		startMonitoringBeacons(region.getRegionId());
	}
	
	/**
	 * Only beacons whose getTriggers is true get their own monitored region, so enter and exit
	 * events come only from them. The others are seen only through ranging of the catch-all
	 * region.
	 */
	public void startMonitoringBeacons(String regionId) {
		List<NotificareBeacon> beaconList = getBeacons(regionId);
		if (beaconList != null) {
			try {
				// The "all_beacons" region matches any beacon with this proximity UUID, whatever
				// its major and minor; leaving it logs the beacon sessions that ranging opened.
				Region baseRegion = new Region("all_beacons", Identifier.parse(proximityUuid), null, null);
				beaconManager.startMonitoringBeaconsInRegion(baseRegion);
				
				for (NotificareBeacon beacon : beaconList) {
					if (beacon.getTriggers()) {
						// Using the beacon id as the unique id lets didEnterRegion and
						// didExitRegion look the beacon up in beaconsById.
						Region region = new Region(beacon.getBeaconId(), Identifier.parse(proximityUuid), Identifier.fromInt(beacon.getMajor()), Identifier.fromInt(beacon.getMinor()));
						beaconManager.startMonitoringBeaconsInRegion(region);
					}
				}
				
				if (! backgroundMode) {
					startRangingBeacons();
				}
			} catch (RemoteException e) {
				Log.e(logTag, "Can't set up bootstrap regions: " + e.getMessage(), e);
			}
		}
	}
	
	public void stopMonitoringBeacons(Geofence region) {
		stopMonitoringBeacons(region.getRequestId());
	}
	
	public void stopMonitoringBeacons(NotificareRegion region) {
		stopMonitoringBeacons(region.getRegionId());
	}
	
	/**
	 * Regions are rebuilt with the same unique ids used when monitoring started. Each per-beacon
	 * region is marked outside so a later start can fire an enter again.
	 */
	public void stopMonitoringBeacons(String regionId) {
		List<NotificareBeacon> beaconList = getBeacons(regionId);
		if (beaconList != null) {
			try {
				Region baseRegion = new Region("all_beacons", Identifier.parse(proximityUuid), null, null);
				beaconManager.stopMonitoringBeaconsInRegion(baseRegion);
				
				for (NotificareBeacon beacon : beaconList) {
					if (beacon.getTriggers()) {
						Region region = new Region(beacon.getBeaconId(), Identifier.parse(proximityUuid), Identifier.fromInt(beacon.getMajor()), Identifier.fromInt(beacon.getMinor()));
						beaconManager.stopMonitoringBeaconsInRegion(region);
						setOutsideRegion(region);
					}
				}
			} catch (RemoteException e) {
				Log.e(logTag, "Can't set up monitoring regions: " + e.getMessage(), e);
			}
		}
	}
	
	public void startRangingBeacons() {		
		// Ranges only the catch-all region; the results arrive in didRangeBeaconsInRegion.
		Region baseRegion = new Region("all_beacons", Identifier.parse(proximityUuid), null, null);
		try {
			beaconManager.startRangingBeaconsInRegion(baseRegion);
		} catch (RemoteException e) {
			Log.e(logTag, "Can't start ranging beacons: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Stops every region the manager is ranging, not only the catch-all one.
	 */
	public void stopRangingBeacons() {
		try {
			for (Region region : beaconManager.getRangedRegions()) {
				beaconManager.stopRangingBeaconsInRegion(region);
			}
		} catch (RemoteException e) {
			Log.e(logTag, "Can't stop ranging beacons: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> beaconList, Region region) {
		// Each scanned beacon is compared by major and minor with every known beacon; for example,
		// 2 scanned and 5 known beacons take 10 comparisons. Each match gets the scan data, joins
		// the list and updates its region's session.
		List<NotificareBeacon> updatedBeacons = new ArrayList<NotificareBeacon>();
		for (Beacon beacon : beaconList) {
			for (NotificareBeacon nbeacon : beaconsById.values()) {
				if (beacon.getId2().toInt() == nbeacon.getMajor() && beacon.getId3().toInt() == nbeacon.getMinor()) {
					nbeacon.setBeaconData(beacon);
					updatedBeacons.add(nbeacon);
					updateBeaconSession(nbeacon);
				}
			}
		}
		
		// Sorted with BeaconDistanceComparator built on this client, then copied into
		// rangedBeacons, so readers always see the latest callback only.
		Collections.sort(updatedBeacons, new BeaconDistanceComparator(this));
		rangedBeacons.clear();
		rangedBeacons.addAll(updatedBeacons);
		
		for (BeaconRangingListener listener : rangingListeners) {
			listener.onRangingBeacons(updatedBeacons);
		}
		
		Intent intent = new Intent();
		// The cast holds because updatedBeacons is created as an ArrayList.
		intent.putParcelableArrayListExtra("re.notifica.intent.extra.Beacons", (ArrayList<? extends Parcelable>) updatedBeacons);
		try {
			// A cancelled PendingIntent is only logged; the listeners have already been notified.
			rangingIntent.send(getApplicationContext(), 0, intent);
		} catch (PendingIntent.CanceledException e) {
			Log.e(logTag, "ranging intent canceled", e);
		}
	}
	
	@Override
	public void didDetermineStateForRegion(int regionState, Region region) {
		// Only logged; enter and exit are handled in didEnterRegion and didExitRegion.
		Log.d(logTag, "determined state for region " + region.getUniqueId());
	}
	
	@Override
	public void didEnterRegion(Region region) {
		Log.i(logTag, "enter beacon region");
		// The catch-all region only logs; regions whose id is not a known beacon are ignored.
		if (region.getUniqueId().equals("all_beacons")) {
			Log.d(logTag, "entered a region with beacons with proximityUUID " + region.getId1().toString());
		} else if (beaconsById.containsKey(region.getUniqueId())) {
			// The enter is sent only when the region is not already in the persisted inside set.
			// It is marked inside before sending, so a repeated enter, even after a restart, sends
			// nothing.
			if (! isInsideRegion(region)) {
				setInsideRegion(region);
				
				Intent intent = new Intent();
				intent.putExtra("re.notifica.intent.extra.Beacon", beaconsById.get(region.getUniqueId()));
				intent.putExtra("re.notifica.intent.extra.BeaconTransition", TRANSITION_ENTER);
				try {
					transitionIntent.send(getApplicationContext(), 0, intent);
				} catch (PendingIntent.CanceledException e) {
					Log.e(logTag, "transition intent canceled", e);
				}
			}
		}
	}
	
	@Override
	public void didExitRegion(Region region) {
		Log.i(logTag, "exit beacon region");
		if (region.getUniqueId().equals("all_beacons")) {
			Log.d(logTag, "exited a region with beacons with proximityUUID " + region.getId1().toString());
			// Ranging keeps the sessions under the beacons' region ids, so each of them is logged here.
			for (String regionId : new ArrayList<String>(beaconSessions.keySet())) {
				endBeaconSession(regionId);
			}
		} else {
			// Unlike enter, exit does not check the inside set, so every exit of a known beacon
			// region sends an exit intent.
			if (beaconsById.containsKey(region.getUniqueId())) {
				setOutsideRegion(region);
				
				Intent intent = new Intent();
				intent.putExtra("re.notifica.intent.extra.Beacon", beaconsById.get(region.getUniqueId()));
				intent.putExtra("re.notifica.intent.extra.BeaconTransition", TRANSITION_EXIT);
				try {
					transitionIntent.send(getApplicationContext(), 0, intent);
				} catch (PendingIntent.CanceledException e) {
					Log.e(logTag, "transition intent canceled", e);
				}
			}
		}
	}

	@Override
	public boolean bindService(Intent intent, ServiceConnection conn, int mode) {
		// Binds through the Notificare application context rather than any activity.
		return getApplicationContext().bindService(intent, conn, mode);
	}

	@Override
	public Context getApplicationContext() {
		// Also used as the context for sending both PendingIntents.
		return Notificare.shared().getApplicationContext();
	}

	@Override
	public void onBeaconServiceConnect() {
		// The notifiers are attached only once the service connects, so callbacks before this
		// point are not received. The mode is taken from Notificare's foreground state only if no
		// mode was set on the manager yet.
		if (beaconManager != null) {
			beaconManager.setMonitorNotifier(this);
			beaconManager.setRangeNotifier(this);
			if (beaconManager.isBackgroundModeUninitialized()) {
				setBackgroundMode(!Notificare.shared().isForeground());
			}
		}
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		// Unbinds through the same application context used in bindService.
		getApplicationContext().unbindService(conn);
	}
	
}
