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
        // example 10:05 before 10:00; items of the same time are ordered by notification id.
        int order = item2.getTimestamp().compareTo(item1.getTimestamp());
        return !item1.equals(item2) ? (order != 0 ? order : item1.getNotification().getNotificationId().compareTo(item2.getNotification().getNotificationId())) : 0;
    }

    final NotificareInboxManager inboxManager;
}
