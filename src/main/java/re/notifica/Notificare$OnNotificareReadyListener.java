/*
 * Single-method callback that receives a NotificareApplicationInfo through onNotificareReady.
 */
package re.notifica;

import re.notifica.model.NotificareApplicationInfo;

public interface Notificare$OnNotificareReadyListener
{
  void onNotificareReady(NotificareApplicationInfo applicationInfo);
}
