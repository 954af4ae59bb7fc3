package re.notifica;

public abstract interface Notificare$OnBillingReadyListener
{
  /**
   * Callback with no arguments, fired by the billing side.
   */
  public abstract void onBillingReady();
}
