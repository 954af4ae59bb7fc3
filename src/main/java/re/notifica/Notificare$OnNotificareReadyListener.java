package re.notifica;

import re.notifica.model.NotificareApplicationInfo;

public abstract interface Notificare$OnNotificareReadyListener
{
  /**
   * Receives the application info once the library reports ready.
   */
  public abstract void onNotificareReady(NotificareApplicationInfo applicationInfo);
}
