package re.notifica.beacon;

import java.util.List;

import re.notifica.model.NotificareBeacon;

/**
 * Receives the beacons of each ranging pass, nearest first.
 */
public interface BeaconRangingListener {

    /**
     * Called once for every ranging pass, with that pass's beacons.
     */
    void onRangingBeacons(List<NotificareBeacon> beacons);
}
