/*
 * Sorts beacons by the distance in their beacon data, nearest first: a beacon at 1.5 compared with
 * one at 3.0 gives a negative result.
 */
package unnamed;

import java.util.Comparator;

import re.notifica.beacon.BeaconClient;
import re.notifica.model.NotificareBeacon;

public class BeaconDistanceComparator implements Comparator {
    public BeaconDistanceComparator(BeaconClient beaconClient) {
        this.beaconClient = beaconClient;
    }

    @Override
    public int compare(Object o, Object o1) {
        // Both arguments must be NotificareBeacon instances, or the casts throw
        // ClassCastException.
        return compareDistance((NotificareBeacon) o, (NotificareBeacon) o1);
    }

    public int compareDistance(NotificareBeacon beacon, NotificareBeacon beacon2) {
        // Equal distances compare as 0, so ties keep the ordering symmetric.
        return Double.compare(beacon.getBeaconData().getDistance(), beacon2.getBeaconData().getDistance());
    }

    final BeaconClient beaconClient;
}
