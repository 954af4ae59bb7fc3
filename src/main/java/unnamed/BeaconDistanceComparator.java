package unnamed;

import java.util.Comparator;

import re.notifica.beacon.BeaconClient;
import re.notifica.model.NotificareBeacon;

/**
 * Sorts beacons nearest first.
 */
public class BeaconDistanceComparator implements Comparator {
    public BeaconDistanceComparator(BeaconClient beaconClient) {
        this.beaconClient = beaconClient;
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareDistance((NotificareBeacon) o, (NotificareBeacon) o1);
    }

    public int compareDistance(NotificareBeacon beacon, NotificareBeacon beacon2) {
        // This never returns 0. Equal distances give 1 both ways, so the ordering is not symmetric
        // for ties.
        return beacon.getBeaconData().getDistance() < beacon2.getBeaconData().getDistance() ? -1 : 1;
    }

    final BeaconClient beaconClient;
}
