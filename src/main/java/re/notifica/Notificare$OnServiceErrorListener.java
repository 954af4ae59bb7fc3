package re.notifica;

public abstract interface Notificare$OnServiceErrorListener
{
  /**
   * Carries an error code together with the request code.
   */
  public abstract void onServiceError(int errorCode, int requestCode);
}
