/*
 * Single-method callback interface; implementers react when onBillingReady is called.
 */
package re.notifica;

public interface Notificare$OnBillingReadyListener
{
  void onBillingReady();
}
