package unnamed;

import java.util.Comparator;

import re.notifica.NotificareInboxManager;
import re.notifica.model.NotificareInboxItem;

/**
 * Orders inbox items newest first by timestamp.
 */
public class InboxItemComparator implements Comparator {
    public InboxItemComparator(NotificareInboxManager inboxManager) {
        this.inboxManager = inboxManager;
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareItems((NotificareInboxItem) o, (NotificareInboxItem) o1);
    }

    public int compareItems(NotificareInboxItem item1, NotificareInboxItem item2) {
        // Equal items compare as 0. Otherwise the timestamps are swapped to sort descending, for
        // example 10:05 before 10:00.
        return !item1.equals(item2) ? item2.getTimestamp().compareTo(item1.getTimestamp()) : 0;
    }

    final NotificareInboxManager inboxManager;
}
