/*
 * Tracks an app session and forwards named analytics events to Notificare.createEvent, each tagged
 * with the current session id. logStartSession and logEndSession work as a counter: the first
 * start creates a random session id and logs an application Open event, and when the count falls
 * to zero an end date is recorded and SessionLoggingTask is posted on a Handler after
 * sessionTimeout milliseconds. Every other log method only chooses an event name and optional
 * data.
 */
package re.notifica;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import re.notifica.model.NotificareBeaconSession;
import re.notifica.model.NotificareRegionSession;
import re.notifica.util.Log;

import unnamed.SessionLoggingTask;
import unnamed.NotificationEventCallback;
import unnamed.EventCallback;

public class NotificareLogger
{
  public static final String TAG = NotificareLogger.class.getSimpleName();
  private Handler handler;
  /**
   * Source of the random bits for session ids.
   */
  @SuppressLint("TrulyRandom")
  private SecureRandom random = new SecureRandom();
  private Runnable endSessionRunnable;
  private Notificare notificare;
  private String sessionId = null;
  /**
   * Start calls minus end calls; it can go below zero if ends outnumber starts.
   */
  private int sessionCount = 0;
  private Date sessionEndDate = null;
  private Date sessionStartDate = null;
  /**
   * Delay in milliseconds, 10 s by default, between the last end call and the posted task.
   */
  private long sessionTimeout = 10000L;
  
  // Accessors used by the session logging task
  public static int readSessionCount(NotificareLogger logger)
  {
    return logger.sessionCount;
  }
  
  public static Date readSessionEndDate(NotificareLogger logger)
  {
    return logger.sessionEndDate;
  }
  
  public static Date readSessionStartDate(NotificareLogger logger)
  {
    return logger.sessionStartDate;
  }
  
  public static String readSessionId(NotificareLogger logger)
  {
    return logger.sessionId;
  }
  
  public static Notificare readNotificare(NotificareLogger logger)
  {
    return logger.notificare;
  }
  
  /**
   * Clears the id and both dates; sessionCount is left as it is.
   */
  public static void endSessionNow(NotificareLogger logger)
  {
    logger.clearSession();
  }
  
  public NotificareLogger(Notificare notificare)
  {
    Log.d(TAG, "creating a new logger");
    this.notificare = notificare;
    // new Handler() binds to the looper of the constructing thread, so the logger must be created
    // on a thread that has one, and the posted task runs there.
    this.handler = new Handler();
    this.endSessionRunnable = new SessionLoggingTask(this);
  }
  
  public Boolean isSessionActive()
  {
    return this.sessionId != null;
  }
  
  private void logEventWithObject(String name, JSONObject data)
  {
    // sessionId is null here when no session is active, and the event is still passed to
    // createEvent.
    this.notificare.createEvent(this.sessionId, name, data, new EventCallback(this, name));
  }
  
  private void logNotificationEvent(String name, String notificationId)
  {
    this.notificare.createEvent(this.sessionId, name, notificationId, null, new NotificationEventCallback(this, name));
  }
  
  private void logSimpleEvent(String name)
  {
    logEventWithObject(name, null);
  }
  
  private void startSession()
  {
    // 80 random bits written in base 32 give at most 16 digits, fewer when the leading bits are
    // zero.
    this.sessionId = new BigInteger(80, this.random).toString(32);
    this.sessionStartDate = new Date();
  }
  
  private void clearSession()
  {
    this.sessionId = null;
    this.sessionStartDate = null;
    this.sessionEndDate = null;
  }
  
  public long getSessionTimeout()
  {
    return this.sessionTimeout;
  }
  
  public void setSessionTimeout(long sessionTimeout)
  {
    // Read when logEndSession posts the task, so a new value affects only later end calls.
    this.sessionTimeout = sessionTimeout;
  }
  
  public void logBeaconSession(NotificareBeaconSession session)
  {
    if (session != null) {
      logEventWithObject("re.notifica.event.beacon.Session", session.toJSON());
    }
  }
  
  public void logChangePassword()
  {
    logSimpleEvent("re.notifica.event.oauth2.NewPassword");
  }
  
  public void logCreateAccount()
  {
    logSimpleEvent("re.notifica.event.oauth2.Signup");
  }
  
  public void logCreateActivity()
  {
    logStartSession();
  }
  
  public void logCustomEvent(String name)
  {
    logCustomEvent(name, (JSONObject)null);
  }
  
  public void logCustomEvent(String name, Map<String, Object> data)
  {
    // Map data gets the same custom prefix through the JSONObject overload.
    logCustomEvent(name, new JSONObject(data));
  }
  
  public void logCustomEvent(String name, JSONObject data)
  {
    // E.g. the name "click" becomes "re.notifica.event.custom.click"; a null name throws
    // NullPointerException from concat.
    logEventWithObject("re.notifica.event.custom.".concat(name), data);
  }
  
  public void logDestroyActivity()
  {
    logEndSession();
  }
  
  /**
   * E.g. two starts then two ends: the count goes 2, 1, 0, and only the second end records the
   * date and posts the task.
   */
  public void logEndSession()
  {
    this.sessionCount -= 1;
    if (isSessionActive() && (this.sessionCount <= 0))
    {
      Log.d(TAG, "logging end of session, waiting for timeout before doing the actual logging");
      this.sessionEndDate = new Date();
      this.handler.postDelayed(this.endSessionRunnable, this.sessionTimeout);
    }
  }
  
  public void logFetchUserDetails()
  {
    logSimpleEvent("re.notifica.event.oauth2.Account");
  }
  
  public void logGenerateAccessToken()
  {
    logSimpleEvent("re.notifica.event.oauth2.AccessToken");
  }
  
  public void logInstallApplication()
  {
    logSimpleEvent("re.notifica.event.application.Install");
  }
  
  /**
   * Notification events send the notification id with no extra data.
   */
  public void logOpenNotification(String notificationId)
  {
    logNotificationEvent("re.notifica.event.notification.Open", notificationId);
  }
  
  public void logOpenNotificationInfluenced(String notificationId)
  {
    logNotificationEvent("re.notifica.event.notification.Influenced", notificationId);
  }
  
  public void logReceiveNotification(String notificationId)
  {
    logNotificationEvent("re.notifica.event.notification.Receive", notificationId);
  }
  
  public void logRegionSession(NotificareRegionSession session)
  {
    if (session != null) {
      logEventWithObject("re.notifica.event.region.Session", session.toJSON());
    }
  }
  
  public void logResetPassword()
  {
    logSimpleEvent("re.notifica.event.oauth2.ResetPassword");
  }
  
  public void logSendPassword()
  {
    logSimpleEvent("re.notifica.event.oauth2.SendPassword");
  }
  
  /**
   * Only the call that finds no active session creates an id and logs the Open event; later calls
   * just raise the count.
   */
  public void logStartSession()
  {
    this.sessionCount += 1;
    if (!isSessionActive())
    {
      Log.d(TAG, "starting a new session");
      startSession();
      logSimpleEvent("re.notifica.event.application.Open");
      return;
    }
    Log.d(TAG, "continuing existing session");
  }
  
  public void logUpgradeApplication()
  {
    logSimpleEvent("re.notifica.event.application.Upgrade");
  }
  
  public void logUserLogin()
  {
    logSimpleEvent("re.notifica.event.oauth2.Signin");
  }
  
  public void logUserLogout()
  {
    logSimpleEvent("re.notifica.event.oauth2.Signout");
  }
  
  public void logValidateUser()
  {
    logSimpleEvent("re.notifica.event.oauth2.Validate");
  }
}
