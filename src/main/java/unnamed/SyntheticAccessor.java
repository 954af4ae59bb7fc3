package unnamed;

/**
 * Marker type of GeofencesRemovedCallback's public constructor, which Notificare calls with null.
 */
public final class SyntheticAccessor {

    private SyntheticAccessor() {
    }
}
