/*
 * Callback that receives an error code and a request code together.
 */
package re.notifica;

public interface Notificare$OnServiceErrorListener
{
  void onServiceError(int errorCode, int requestCode);
}
