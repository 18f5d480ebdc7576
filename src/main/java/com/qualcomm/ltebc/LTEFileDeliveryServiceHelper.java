/*
 * Singleton helper behind an Android file-delivery service. It implements the AIDL interface that
 * client apps call, sends each request as a JSON string over a socket connection keyed by app
 * instance id, and passes JSON messages coming back from MSP to the callback that client
 * registered. Client callbacks, connections and per-id reply locks are all keyed by the app
 * instance id from createAppInstanceId and register; register must have stored a callback before
 * startCapture is accepted or notifications reach the client. Three calls wait for a reply: each
 * sends a request and then blocks on a monitor with a flag until a background handler stores the
 * reply and notifies, or a timeout passes. serviceOnCreate loads the host, and serviceOnDestroy
 * clears the callback map and kills the callback list.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.ltebc.aidl.ActiveFileDownloadStateInfoList;
import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.DeleteAllCapturedFiles;
import com.qualcomm.ltebc.aidl.DeleteFile;
import com.qualcomm.ltebc.aidl.DeregisterFdApp;
import com.qualcomm.ltebc.aidl.FdServices;
import com.qualcomm.ltebc.aidl.FileAvailableNotification;
import com.qualcomm.ltebc.aidl.FileDownloadFailureNotification;
import com.qualcomm.ltebc.aidl.FileDownloadProgress;
import com.qualcomm.ltebc.aidl.FileDownloadProgressSuspended;
import com.qualcomm.ltebc.aidl.FileDownloadStateUpdatesAvailable;
import com.qualcomm.ltebc.aidl.FileList;
import com.qualcomm.ltebc.aidl.GetCapturedFileList;
import com.qualcomm.ltebc.aidl.GetFileDeliveryServices;
import com.qualcomm.ltebc.aidl.GetFileDownloadState;
import com.qualcomm.ltebc.aidl.GetRunningFdServices;
import com.qualcomm.ltebc.aidl.ILTEFileDeliveryService;
import com.qualcomm.ltebc.aidl.ILTEFileDeliveryServiceCallback;
import com.qualcomm.ltebc.aidl.InaccessibleLocation;
import com.qualcomm.ltebc.aidl.InsufficientStorage;
import com.qualcomm.ltebc.aidl.JsonUtils;
import com.qualcomm.ltebc.aidl.RegisterFdApp;
import com.qualcomm.ltebc.aidl.RunningFdServiceList;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;
import com.qualcomm.ltebc.aidl.SetOptIn;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.SetStorageLocation;
import com.qualcomm.ltebc.aidl.StartCapture;
import com.qualcomm.ltebc.aidl.StopAllPendingCaptures;
import com.qualcomm.ltebc.aidl.StopCapture;
import com.qualcomm.ltebc.connection.ISocketCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Only one instance exists, reached through getInstance. State is shared between binder threads
 * running the AIDL methods, the socket callback thread and AsyncTask pool threads running the
 * message handlers.
 */
public class LTEFileDeliveryServiceHelper
{

  private static final String TAG = "LTE-FD Service:";

  private static final String TAG_SOCKET = "LTE FD Socket";

  /**
   * FD_SUCCESS and FD_FAILURE are the int results of every AIDL method that returns int.
   * sendJsonRequest maps the outcome of a socket write onto them.
   */
  private static final int FD_SUCCESS = 0;

  private static final int FD_FAILURE = 1;
  
  /**
   * Set only in the branch of serviceOnCreate where every permission was granted, so it stays null
   * after a permission-denied start.
   */
  private ConfigurationManager configurationManager = null;
  
  /**
   * Static, so a later create overwrites it. serviceOnCreate sets it from the msi_ip property or
   * resets it to localhost, and register connects to it.
   */
  private static String HOST = "localhost";


  /**
   * Tracks client callbacks so that binder death reaches onCallbackDied. serviceOnDestroy kills
   * it, which is why serviceOnCreate builds a new one.
   */
  SubRemoteCallbackList remoteCallbackList = new SubRemoteCallbackList();

  /**
   * Maps app instance id to client callback. createAppInstanceId stores a null value as a
   * placeholder, register replaces it with the real callback, and every notification handler looks
   * up the target client here by the id parsed from the message. Methods that loop over it first
   * copy its entry set into a list, so puts and removes made by other threads during the loop do
   * not disturb it.
   */
  private static Map<String, ILTEFileDeliveryServiceCallback> _callbackMap = Collections.synchronizedMap(new HashMap<String, ILTEFileDeliveryServiceCallback>());

  /**
   * connectionMonitor and connectionMonitorFlag hand off between register and
   * LTEFileDeliverySocketCallback.connected. register sets the flag before it connects, and
   * connected clears it and notifies. register waits only if the flag is still set, so a connected
   * event that arrives before the wait is not missed.
   */
  private Object connectionMonitor = new Object();
  /**
   * servicefdLock guards fdCapturedList and servicefdLockFlag. getCapturedFileList resets both and
   * waits, and processFileListMsg fills the list, clears the flag and wakes the waiter.
   */
  private Object servicefdLock = new Object();
  private FileList fdCapturedList = new FileList();
  /**
   * runningFdServicesLock plays the same role for runningFdServiceList and
   * runningFdServicesLockFlag, shared by getRunningFdServices and processRunningFdServicesMsg.
   */
  private Object runningFdServicesLock = new Object();
  private boolean connectionMonitorFlag = true;
  private boolean servicefdLockFlag = true;
  private boolean runningFdServicesLockFlag = true;
  private RunningFdServiceList runningFdServiceList = new RunningFdServiceList();
  /**
   * Saved by serviceStartCommand and used only by serviceStopSelf. While it is null, stopping does
   * nothing.
   */
  private Intent lteFileDeliveryServiceIntent = null;

  /**
   * Turns the shutdown timer value, given in minutes, into milliseconds. For example, 60 * 1000 =
   * 60000, so a value of 2.5 gives 150000 ms.
   */
  private long CONVERT_TO_MILLI_SECS = 60 * 1000;
  /**
   * Kept so that cancelShutdownTimer can cancel a countdown that is running. It is null when no
   * timer has been created or after a cancel.
   */
  private CountDownTimer shutDownTimerTask = null;

  /**
   * Holds the replies for getFileDeliveryServices, keyed by app instance id. processServices
   * stores each reply, and getFDServicesResponse removes it when reading, so each stored reply is
   * handed out once.
   */
  private Map<String, FdServices> fileDeliveryServicesMap = (Map<String, FdServices>) Collections.synchronizedMap(new HashMap<String, FdServices>());
  /**
   * Holds one ServicesResponseSynchronization per registered app instance id, created in register.
   * It carries the monitor and the pending flag that getFileDeliveryServices waits on. Entries are
   * removed when MSP confirms a deregister or when the client callback dies.
   */
  private Map<String, ServicesResponseSynchronization> fileDeliveryServicesLockMap = (Map<String, ServicesResponseSynchronization>) Collections.synchronizedMap(new HashMap<String, ServicesResponseSynchronization>());

  /**
   * Created eagerly when the class loads, so getInstance needs no locking.
   */
  private static LTEFileDeliveryServiceHelper ourInstance = new LTEFileDeliveryServiceHelper();

  public static LTEFileDeliveryServiceHelper getInstance()
  {
    return ourInstance;
  }

  private LTEFileDeliveryServiceHelper()
  {

  }

  /**
   * Only keeps the intent for a later stopService call; flags and startId are not used.
   */
  public void serviceStartCommand(Intent intent, int flags, int startId)
  {
    lteFileDeliveryServiceIntent = intent;

  }

  /**
   * Takes a keep-alive lock from LTEAppHelper, which serviceOnDestroy releases. The service then
   * stops itself if any mandatory manifest permission was denied; otherwise it loads the MSP host
   * address from configuration.
   */
  public void serviceOnCreate()
  {
    int _keepAliveCount = LTEAppHelper.getInstance().shutdownLockOn();
    Log.i(TAG, "LTEFileDeliveryService created : keepAliveCount = " + _keepAliveCount);
    // the list of an earlier instance of the service was killed at its destroy
    remoteCallbackList = new SubRemoteCallbackList();

    /* Check if some mandatory permissions were not granted */
    ArrayList<String> myPermissionList = LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();
    // A null or empty list means no permission was denied.
    if ((myPermissionList != null) && (myPermissionList.size() > 0))
    {
      Log.i(TAG, "onCreate() some of the permissions were not granted stopSelf()");
      // The stop takes effect only if serviceStartCommand has already saved an intent;
      // configurationManager and HOST keep their earlier values.
      serviceStopSelf();
    } else
    {
      configurationManager = LTEAppHelper.getInstance().getConfigurationManager();
      Properties properties = configurationManager.getProperties();
      // When the property is missing, HOST falls back to localhost. The reset matters because HOST
      // is static and would otherwise keep a value from an earlier create.
      if (properties.getProperty("msi_ip") != null)
      {
        HOST = properties.getProperty("msi_ip");
      } else
      {
        HOST = "localhost";
      }

    }
  }

  /**
   * Clears every client mapping, releases the keep-alive lock taken in serviceOnCreate, then kills
   * the callback list. After kill, the list takes no new registrations until serviceOnCreate
   * replaces it.
   */
  public void serviceOnDestroy()
  {
    _callbackMap.clear();
    LTEAppHelper.getInstance().shutdownLockOff();
    remoteCallbackList.kill();

    Log.i(TAG, "remoteCallbackList.kill() called");
  }

  /**
   * Asks the connection manager to close the connection of every app instance id in _callbackMap,
   * including ids that still hold a null placeholder. The map is left unchanged. A single try
   * wraps the whole loop, so the first exception ends it.
   */
  public void closeMSPConnection()
  {
    if (_callbackMap != null)
    {
      // Loops over a copy, so the map can change while connections are being closed.
      Iterator<Map.Entry<String, ILTEFileDeliveryServiceCallback>> _iteratorMap = new ArrayList<Map.Entry<String, ILTEFileDeliveryServiceCallback>>(_callbackMap.entrySet()).iterator();
      if (_iteratorMap != null)
      {
        try
        {
          while (_iteratorMap.hasNext())
          {
            Map.Entry<String, ILTEFileDeliveryServiceCallback> _keyValuePair = _iteratorMap.next();
            if (_keyValuePair != null)
            {
              String _identifier = _keyValuePair.getKey().toString();
              if (_identifier != null)
              {
                Log.i(TAG, "closeMSPConnection : _identifier == " + _identifier);
                LTEAppHelper.getInstance().getConnectionMgr().close(_identifier);
              }
            } else
            {
              Log.i(TAG, "closeMSPConnection : _keyValuePair is null.");
            }
          }
        } catch (Exception e)
        {
          Log.i(TAG, "closeMSPConnection : Exception is : " + e.getMessage());
        }
      } else
      {
        Log.i(TAG, "closeMSPConnection : _iteratorMap is NULL ");
      }
    } else
    {
      Log.i(TAG, "closeMSPConnection : _callbackMap is NULL ");
    }
  }

  /**
   * Finds the app instance id for a client callback by scanning the entries for a value equal to
   * it, and returns the first matching key. It returns null when the callback is null, the map is
   * empty or nothing matches. onCallbackDied uses it to find which connection to close.
   */
  public String getIdentifier(ILTEFileDeliveryServiceCallback callback)
  {
    Log.i(TAG, "cb value at getIdentifier : ILTEFileDeliveryServiceCallback = " + callback);

    String _identifier = null;
    if (callback != null)
    {
      if (_callbackMap != null && !_callbackMap.isEmpty() && _callbackMap.size() != 0)
      {
        Log.i(TAG, "_callbackMap size at getIdentifier= " + _callbackMap.size());

        // Scans a copy of the entries so that concurrent register or deregister calls do not
        // disturb the loop.
        Iterator<Map.Entry<String, ILTEFileDeliveryServiceCallback>> _iteratorMap = new ArrayList<Map.Entry<String, ILTEFileDeliveryServiceCallback>>(_callbackMap.entrySet()).iterator();
        if (_iteratorMap != null)
        {
          try
          {
            while (_iteratorMap.hasNext())
            {
              Map.Entry<String, ILTEFileDeliveryServiceCallback> _keyValuePair = _iteratorMap.next();
              if (_keyValuePair != null)
              {
                // entries created by createAppInstanceId hold a null callback
                if (callback.equals(_keyValuePair.getValue()))
                {
                  _identifier = _keyValuePair.getKey().toString();
                  Log.i(TAG, "ILTEFileDeliveryServiceCallback : _identifier == " + _identifier);
                  break;
                } else
                {
                  Log.i(TAG, "ILTEFileDeliveryServiceCallback : _keyValuePair does not find value");
                }

              } else
              {
                Log.i(TAG, "ILTEFileDeliveryServiceCallback : _keyValuePair is null.");
              }
            }

          } catch (Exception e)
          {
            Log.i(TAG, "ILTEFileDeliveryServiceCallback : _keyValuePair exception" + e.toString());
          }

          Log.i(TAG, "_callbackMap size : " + _callbackMap.size());
        } else
        {
          Log.i(TAG, "ILTEFileDeliveryServiceCallback : _iteratorMap is null.");
        }
      } else
      {
        Log.i(TAG, "ILTEFileDeliveryServiceCallback : _callbackMap is null or empty or of 0 size.");
      }
    } else
    {
      Log.i(TAG, "ILTEFileDeliveryServiceCallback : callback object is null.");
    }
    return _identifier;
  }

  /**
   * Stops the service through the application context, using the intent saved by
   * serviceStartCommand. A SecurityException is logged and not passed on.
   */
  private void serviceStopSelf()
  {
    if (lteFileDeliveryServiceIntent != null)
    {
      try
      {
        LTEApplication
            .getInstance()
            .getApplicationContext()
            .stopService(lteFileDeliveryServiceIntent);
      } catch (SecurityException e)
      {
        Log.e(TAG, "SecurityException e = " + e.toString());
      }
    }
  }

  /**
   * Cancelling before the countdown finishes keeps onFinish from stopping the service. Clearing
   * the field marks that no timer is pending.
   */
  public void cancelShutdownTimer()
  {
    if (shutDownTimerTask != null)
    {
      Log.i(TAG, "shutDownTimerTask is cancelled");
      shutDownTimerTask.cancel();
      shutDownTimerTask = null;
    } else
      Log.i(TAG, "shutDownTimerTask is null");

  }

  /**
   * A nonzero shutDownTimerValue starts ShutDownTask, whose onPreExecute creates and starts the
   * countdown; a value of zero stops the service at once. AsyncTask requires executeOnExecutor to
   * be called on the main thread, and the CountDownTimer is built there in onPreExecute.
   */
  public void initShutdowntimer()
  {
    if (LTEAppHelper.getInstance().shutDownTimerValue != 0.0F)
    {
      ShutDownTask task = new ShutDownTask();
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      Log.e(TAG, "sKeepAlive is 0 and shut down timer task starts ");
    } else
    {
      Log.e(TAG, "stopself() ");
      serviceStopSelf();
    }
  }

  /**
   * register creates one instance per call and passes it to connect. Timeout, close, disconnect
   * and send events are only logged. connected finishes the one-time setup and wakes register, and
   * receivedData sends each message to background dispatch.
   */
  public class LTEFileDeliverySocketCallback implements ISocketCallback
  {

    public LTEFileDeliverySocketCallback()
    {
      Log.d(TAG_SOCKET, "callBackType constructed being Initialized");
    }

    @Override
    public void timeout()
    {
      Log.d(TAG_SOCKET, "socket got timed out");
    }

    @Override
    public void close_socket()
    {
      Log.d(TAG_SOCKET, "socket got closed");
    }

    @Override
    public void disconnected()
    {
      Log.d(TAG_SOCKET, "Socket disconnected");
    }

    @Override
    public void connected()
    {

      Log.d(TAG_SOCKET, "Registering the app with MSP");
      // doSelect runs at most once per connection manager; the done flag is set only after it
      // returns normally. If it throws IOException, the flag stays false and the next connected
      // event tries again.
      if (LTEAppHelper.getInstance() != null && !LTEAppHelper.getInstance().getConnectionMgr().isDoSelectDone())
      {
        try
        {
          LTEAppHelper.getInstance().getConnectionMgr().doSelect();
          LTEAppHelper.getInstance().getConnectionMgr().setDoSelectDone(true);
        } catch (IOException e)
        {

          e.printStackTrace();
        }
      }
      // The flag is cleared under the same monitor that register checks before it waits. register
      // therefore either sees the cleared flag and skips the wait, or receives this notifyAll.
      synchronized (connectionMonitor)
      {
        connectionMonitorFlag = false;
        connectionMonitor.notifyAll();
      }
    }

    @Override
    public void receivedData(String rxMsg)
    {
      Log.d(TAG_SOCKET, "LTEFileDeliverySocketCallback, Data has been received : " + rxMsg);

      // Runs on the socket callback thread; ProcessJsonMsg only queues the message and returns.
      ProcessJsonMsg(rxMsg);
    }

    @Override
    public void datasend()
    {
      Log.d(TAG_SOCKET, "Data has been send successfully");
    }
  }

  /**
   * internal class extending the RemoteCallbackList. This class override
   * onCallbackDied method it gets called when ILTEFileDeliveryServiceCallback gets die.
   */

  public class SubRemoteCallbackList extends
      RemoteCallbackList<ILTEFileDeliveryServiceCallback>
  {
    /**
     * Calls the base implementation, then finds the dead client's app instance id by its callback.
     * It closes that id's connection and drops the id from _callbackMap and from the lock map. Any
     * stored FdServices reply for the id is left in place. If no id matches, nothing more is done.
     */
    @Override
    public void onCallbackDied(ILTEFileDeliveryServiceCallback cb)
    {
      Log.i(TAG, "SubRemoteCallbackList : onCallbackDied() called for ILTEFileDeliveryServiceCallback");
      super.onCallbackDied(cb);

      String _identifier = getIdentifier(cb);
      if (_identifier != null && LTEAppHelper.getInstance() != null)
      {
        try
        {
          LTEAppHelper.getInstance().getConnectionMgr().close(_identifier);
          _callbackMap.remove(_identifier);
          synchronized (fileDeliveryServicesLockMap)
          {
            fileDeliveryServicesLockMap.remove(_identifier);
          }
        } catch (Exception e)
        {
          Log.i(TAG, "Exception in onCallbackDied() call for ILTEFileDeliveryServiceCallback : " + e.toString());

        }

      }
    }
  }

  /**
   * @brief This is the file delivery service interface. MSP client can register/deregister or start capture/Get file
   *        delivery services from Gateway/Stop all pending captures/ Delete all capture files/ Delete specific captured
   *        file.
   */
  public final ILTEFileDeliveryService.Stub LTEFileDeliveryServiceImpl = new ILTEFileDeliveryService.Stub()
  {

    /**
     * @brief To get the Version of the LTE FD Service library
     * 
     * @return Version, or an empty string on failure
     */
    @Override
    public String getVersion() throws RemoteException
    {
      // The result is a fixed string; the empty default remains only if the logging line throws.
      String version = "";
      try
      {
        Log.i(TAG, "FDServices: " + "20.09.02");
        version = "20.09.02";
      } catch (Exception e)
      {
        Log.i(TAG, "exception in getVersion ILTEFileDeliveryService callback : " + e.toString()

        + " (return empty)");
        e.printStackTrace();
      }
      return version;
    }

    @Override
    public int register(RegisterFdApp regInfo,
                        ILTEFileDeliveryServiceCallback cb) throws RemoteException
    {
      // Register flow: check the caller's uid, wait for MSP to come up, connect the socket for
      // this app instance id, wait briefly for the connected callback, store the client callback
      // and a new reply lock, then send the register JSON. The result is the result of that write.
      int iRetval = FD_FAILURE;
      try
      {
        String jsonReq;
        // The first sleep is 100 ms. After it, the value is halved to 50; at 50 the halving stops
        // because 50 is not greater than 50. Up to 200 passes gives a worst case of about 100 +
        // 199 * 50 = 10050 ms.
        long nTimeForWaitInMilliSeconds = 100;

        int maxRepeatValue = 200;

        // When the carrier provides no authentication object, no uid check is made. Otherwise the
        // binder caller's uid must be authenticated. Most AIDL methods below repeat this same
        // gate.
        int uid = Binder.getCallingUid();
        if ((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid)))
        {
          Log.i(TAG, "register : Invalid app. Not authenticated uid: " + uid);
          return FD_FAILURE;
        }
        Log.i(TAG, "register ILTEFileDeliveryService callbacks app instance id: " + regInfo.getAppInstanceId());
        // wait until MSP is initialized, an init result is available or E911 state is entered
        while (!LTEAppHelper.getInstance().isMSPInitialized()
            && LTEAppHelper.getInstance().mspInitResult == 0 && (maxRepeatValue--) > 0
            && !(LTEAppHelper.getInstance().e911State == LTEAppHelper.E911State.E911_STATE_IN))
        {
          Log.i(TAG, "register : MSP is not initialized, sleeping for " + nTimeForWaitInMilliSeconds + " ms");

          try
          {
            Thread.sleep(nTimeForWaitInMilliSeconds);
          } catch (InterruptedException e)
          {
            e.printStackTrace();
          }
          if (nTimeForWaitInMilliSeconds > 50)
          {
            nTimeForWaitInMilliSeconds *= 0.5;
          }
        }
        // Both conditions must hold to continue. A loop that ended by timeout, by E911, or with a
        // nonzero init result while MSP was still not initialized goes to the failure branch.
        if (LTEAppHelper.getInstance().isMSPInitialized()
            && LTEAppHelper.getInstance().mspInitResult != 0)
        {

          if (LTEAppHelper.getInstance().getConnectionMgr() == null)
          {
            Log.e(TAG, "Unable to get connection manager.");
            return FD_FAILURE;
          }

          LTEFileDeliverySocketCallback socketCb = new LTEFileDeliverySocketCallback();
          int msiPort = LTEAppHelper.msiPort;
          Log.d(TAG, "Trying to connect " + HOST + ":" + msiPort + " : " + regInfo.getAppInstanceId());
          try
          {
            // The flag is raised before connect, because connected may run on another thread
            // before connect returns. Raising it afterwards could overwrite a clear that has
            // already happened.
            synchronized (connectionMonitor)
            {
              connectionMonitorFlag = true;
            }
            LTEAppHelper.getInstance().getConnectionMgr()
                .connect(HOST, msiPort, regInfo.getAppInstanceId(), socketCb);

            Log.d(TAG, "ILTEFileDeliveryService Connect to " + HOST + ":" + msiPort);
          } catch (IOException e)
          {
            Log.e(TAG, "Unable to connect.");
            e.printStackTrace();
            return FD_FAILURE;
          }

          // wait for call back of connection
          synchronized (connectionMonitor)
          {
            try
            {
              // Waits at most 250 ms and only if connected has not yet run. Registration goes on
              // whether or not the connection was confirmed within that time.
              if (connectionMonitorFlag)
              {
                connectionMonitor.wait(250);
              }
            } catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }

          // Replaces the null placeholder stored by createAppInstanceId. A null cb is stored as it
          // is, and startCapture and the notification handlers then treat the id as having no
          // client.
          _callbackMap.put(regInfo.getAppInstanceId(), cb);

          jsonReq = regInfo.getJsonString();
          Log.i(TAG, "register: " + jsonReq);

          if (cb != null)
          {
            // Registering in the RemoteCallbackList links the callback to binder death, which is
            // what triggers onCallbackDied cleanup.
            remoteCallbackList.register(cb);
            Log.i(TAG, "LTEFileDeliveryService : remoteCallbackList.register(cb) called: appInstanceId= " + regInfo.getAppInstanceId() + "cb = " + cb);
            Log.i(TAG, "LTEFileDeliveryService : _callbackMap value at register= " + _callbackMap.entrySet().iterator().next().getValue());
          } else
            Log.i(TAG, "LTEFileDeliveryService : remoteCallbackList.register(cb) is not called : cb is null");

          // Creates a new reply lock for this id, which getFileDeliveryServices and
          // processServices use later; a second register with the same id replaces the earlier
          // object.
          ServicesResponseSynchronization servicesResponseSynchronization = new ServicesResponseSynchronization();
          put(regInfo.getAppInstanceId(), servicesResponseSynchronization);

          iRetval = sendJsonRequest(regInfo.getAppInstanceId(), jsonReq);

        } else
        {
          Log.i(TAG, "register : MSP is not initialized");
          return FD_FAILURE;
        }
      } catch (Exception e)
      {
        Log.i(TAG, "exception in register ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
      return iRetval;
    }

    @Override
    public int deregister(DeregisterFdApp regInfo,
                          ILTEFileDeliveryServiceCallback cb) throws RemoteException
    {
      // If MSP is not initialized while in the E911 state, deregister reports success without
      // doing anything. If MSP is not initialized in any other state, it fails. Otherwise the
      // callback mapping and list registration are removed before the request is sent. The
      // connection and reply lock for the id are released later, in processMsiSuccess, when MSP
      // confirms.
      int iRetval = FD_FAILURE;
      try
      {
        Log.i(TAG, "deregister ILTEFileDeliveryService callbacks app instance id: " + regInfo.getAppInstanceId());
        String jsonReq;
        int uid = Binder.getCallingUid();
        if ((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid)))
        {
          Log.i(TAG, "register : Invalid app. Not authenticated uid: " + uid);
          return FD_FAILURE;
        }
        if (!LTEAppHelper.getInstance().isMSPInitialized() && (LTEAppHelper.getInstance().e911State == LTEAppHelper.E911State.E911_STATE_IN))
        {

          Log.i(TAG, "deregister : E911_STATE_IN State : SUCCESS ");
          return FD_SUCCESS;
        } else
          if (!LTEAppHelper.getInstance().isMSPInitialized())
          {
            Log.e(TAG, "deregister : MSP is not initialized");
            return iRetval;
          }

        // The mapping is removed before the write, so notifications for this id are dropped even
        // if sending the request then fails.
        _callbackMap.remove(regInfo.getAppInstanceId());

        jsonReq = regInfo.getJsonString();
        Log.i(TAG, "deregister: " + jsonReq);
        if (cb != null)
        {
          remoteCallbackList.unregister(cb);
          Log.i(TAG, "LTEFileDeliveryService : remoteCallbackList.unregister(cb) called");
        } else
          Log.i(TAG, "LTEFileDeliveryService : remoteCallbackList.unregister(cb) is not called : cb is null");
        iRetval = sendJsonRequest(regInfo.getAppInstanceId(), jsonReq);

      } catch (Exception e)
      {
        Log.i(TAG, "exception in deregister ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }

      return iRetval;
    }

    private int processFileDeliveryServiceRequest(String appInstanceId,
                                                  String jsonReq,
                                                  String requestName)
    {
      // The path shared by one-way requests: check the uid, check that MSP is initialized, and
      // send the JSON. Any outcome from MSP arrives later as an asynchronous notification to the
      // client callback, not as this return value. requestName is used only for logging.
      int iRetval = FD_FAILURE;
      try
      {
        Log.i(TAG, "processFileDeliveryServiceRequest: app instance id: " + appInstanceId);
        Log.i(TAG, "processFileDeliveryServiceRequest: requestName: " + requestName);
        int uid = Binder.getCallingUid();
        if ((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid)))
        {
          Log.i(TAG, "register : Invalid app. Not authenticated uid: " + uid);
          return FD_FAILURE;
        }
        if (!LTEAppHelper.getInstance().isMSPInitialized())
        {
          Log.i(TAG, "processFileDeliveryServiceRequest : MSP is not initialized");
          return iRetval;
        }

        Log.i(TAG, "ILTEFileDeliveryService processFileDeliveryServiceRequest: " + jsonReq);

        iRetval = sendJsonRequest(appInstanceId, jsonReq);
      } catch (Exception e)
      {
        Log.i(TAG, "exception in processFileDeliveryServiceRequest ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
      return iRetval;

    }

    @Override
    public int setServiceClassFilter(SetServiceClassFilter serviceClassInfo) throws RemoteException
    {
      try
      {
        Log.i(TAG, "setServiceClassFilter app instance id: " + serviceClassInfo.getAppInstanceId());
        int uid = Binder.getCallingUid();
        // Here the gate is setServiceClassList, which stores the caller's service class list for
        // its uid; a false result rejects the call. processFileDeliveryServiceRequest then makes
        // the usual authentication check as well.
        if ((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().setServiceClassList(uid, serviceClassInfo.getServiceClassList())))
        {
          return FD_FAILURE;
        }
        int result = processFileDeliveryServiceRequest(serviceClassInfo.getAppInstanceId(), serviceClassInfo.getJsonString(), "setServiceClassFilter");

        Log.i(TAG, "setServiceClassFilter: : result " + result);

        return result;
      } catch (Exception e)
      {
        Log.i(TAG, "exception in setServiceClassFilter ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
    }

    @Override
    public int startCapture(StartCapture info) throws RemoteException
    {
      int iRetval = FD_FAILURE;
      try
      {
        Log.i(TAG, "startCapture: callbacks app instance id: " + info.getAppInstanceId());
        String jsonReq;
        int uid = Binder.getCallingUid();
        if ((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid)))
        {
          Log.i(TAG, "startCapture : Invalid app. Not authenticated uid: " + uid);
          return FD_FAILURE;
        }
        Log.i(TAG, "LTEFileDeliveryService::startFDService()");

        // Requires a non-null callback stored by register. Unknown ids and ids that have only the
        // createAppInstanceId placeholder are rejected before MSP is contacted.
        if (_callbackMap.get(info.getAppInstanceId()) == null)
        {
          Log.i(TAG, "No callbacks have been registered. Ignoring request to start FD service");
          return FD_FAILURE;
        }

        if (!LTEAppHelper.getInstance().isMSPInitialized())
        {
          Log.i(TAG, "MSP is not initialized");
          return iRetval;
        }
        jsonReq = info.getJsonString();
        Log.i(TAG, "startCapture: " + jsonReq);

        iRetval = sendJsonRequest(info.getAppInstanceId(), jsonReq);
      } catch (Exception e)
      {
        Log.i(TAG, "exception in startCapture ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }

      return iRetval;
    }

    @Override
    public int stopCapture(StopCapture info) throws RemoteException
    {
      int iResult = FD_FAILURE;
      try
      {
        Log.i(TAG, "stopCapture: callbacks app instance id: " + info.getAppInstanceId());
        iResult = processFileDeliveryServiceRequest(info.getAppInstanceId(), info.getJsonString(), "stopCapture");
        Log.i(TAG, "stopCapture: result: " + iResult);

      } catch (Exception e)
      {
        Log.i(TAG, "exception in stopCapture ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
      return iResult;
    }

    /**
     * @brief This method is used by client application for retrieve currently available FD services
     * 
     * @param info
     * 
     * @return FdServices, or null in case of failure.
     */
    @Override
    public FdServices getFileDeliveryServices(GetFileDeliveryServices info) throws RemoteException
    {

      // Blocking request for this app instance id. It sends the request, waits on the id's own
      // monitor until processServices stores the reply in fileDeliveryServicesMap, then removes
      // and returns that reply. Each id has its own lock, so callers for different ids do not
      // block each other. A failed uid check returns an empty FdServices; an exception returns
      // null.
      try
      {
        Log.i(TAG, "getFileDeliveryServices: callbacks app instance id: " + info.getAppInstanceId());
        String jsonReq;

        int uid = Binder.getCallingUid();
        if ((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid)))
        {
          Log.i(TAG, "getFileDeliveryServices : Invalid app. Not authenticated uid: " + uid);
          return new FdServices();
        }

        // When MSP is not initialized, nothing is sent, and the call falls through to
        // getFDServicesResponse. That returns any reply already stored for this id, or an empty
        // object.
        if (!LTEAppHelper.getInstance().isMSPInitialized())
        {
          Log.i(TAG, "getFileDeliveryServices : MSP is not initialized");
        } else
        {
          jsonReq = info.getJsonString();
          Log.i(TAG, "ILTEFileDeliveryService Fd Services: " + jsonReq);

          // The pending flag is raised before the send. If the reply arrives before this thread
          // reaches the wait, processServices will already have cleared it, and the wait is
          // skipped.
          updateFlagState(info.getAppInstanceId(), true);

          if (sendJsonRequest(info.getAppInstanceId(), jsonReq) == FD_SUCCESS)
          {
            synchronized (getServiceLock(info.getAppInstanceId()))
            {
              try
              {/*
                * Wait releases the lock and reacquires it after notification; keep waiting a limited number of
                * times until the response for this app instance id has arrived.
                */
                if (isFDServiceFlagSet(info))
                {
                  // Worst case is one wait plus timeOutSyncMsgMaxLimit more. For example, with
                  // 1000 ms and a limit of 3, the call blocks for up to 4000 ms. The loop also
                  // guards against a wakeup with no reply stored, since it checks the map and not
                  // only the notify.
                  getServiceLock(info.getAppInstanceId()).wait(LTEAppHelper.timeOutSyncMsg);
                  int countTimeOutSyncMsg = 0;
                  while (!isGetFDServicesResponseAvailable(info) && countTimeOutSyncMsg < LTEAppHelper.timeOutSyncMsgMaxLimit)
                  {
                    Log.d(TAG, "AppInstanceId : " + info.getAppInstanceId() + "is not present in Map. Wait again.");
                    getServiceLock(info.getAppInstanceId()).wait(LTEAppHelper.timeOutSyncMsg);
                    countTimeOutSyncMsg++;
                    Log.d(TAG, "countTimeOutSyncMsg = " + countTimeOutSyncMsg);
                  }
                }
              } catch (InterruptedException e)
              {
                e.printStackTrace();
              }
            }
          }
        }

        // Reached after the reply, a timeout or an interrupt. A reply that arrives after this
        // point stays in the map until the next read for the same id.
        return getFDServicesResponse(info);

      } catch (Exception e)
      {
        Log.i(TAG, "exception in getFileDeliveryServices ILTEFileDeliveryService callback : " + e.toString() + " (return null)");
        e.printStackTrace();
        return null;
      }

    }

    @Override
    public int deleteFile(DeleteFile info) throws RemoteException
    {
      int iResult = FD_FAILURE;
      try
      {
        Log.i(TAG, "deleteFile: callbacks app instance id: " + info.getAppInstanceId());
        iResult = processFileDeliveryServiceRequest(info.getAppInstanceId(), info.getJsonString(), "deleteFile");
        Log.i(TAG, "deleteFile: result: " + iResult);

      } catch (Exception e)
      {
        Log.i(TAG, "exception in deleteFile ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
      return iResult;
    }

    @Override
    public int deleteAllCapturedFiles(DeleteAllCapturedFiles info) throws RemoteException
    {
      int iResult = FD_FAILURE;
      try
      {
        Log.i(TAG, "deleteAllCapturedFiles: callbacks app instance id: " + info.getAppInstanceId());
        iResult = processFileDeliveryServiceRequest(info.getAppInstanceId(), info.getJsonString(), "deleteAllCapturedFiles");
        Log.i(TAG, "deleteAllCapturedFiles: result: " + iResult);

      } catch (Exception e)
      {
        Log.i(TAG, "exception in deleteAllCapturedFiles ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
      return iResult;
    }

    @Override
    public int stopAllPendingCaptures(StopAllPendingCaptures info) throws RemoteException
    {
      int iResult = FD_FAILURE;
      try
      {
        Log.i(TAG, "stopAllPendingCaptures: callbacks app instance id: " + info.getAppInstanceId());

        iResult = processFileDeliveryServiceRequest(info.getAppInstanceId(), info.getJsonString(), "stopAllPendingCaptures");
        Log.i(TAG, "stopAllPendingCaptures: result: " + iResult);

      } catch (Exception e)
      {
        Log.i(TAG, "exception in stopAllPendingCaptures ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
      return iResult;
    }

    @Override
    public synchronized FileList getCapturedFileList(GetCapturedFileList info) throws RemoteException
    {
      try
      {
        Log.i(TAG, "getCapturedFileList: callbacks app instance id: " + info.getAppInstanceId());
        String jsonReq;

        int uid = Binder.getCallingUid();
        if ((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid)))
        {
          Log.i(TAG, "getCapturedFileList : Invalid app. Not authenticated uid: " + uid);
          return new FileList();
        }

        if (!LTEAppHelper.getInstance().isMSPInitialized())
        {
          Log.i(TAG, "MSP is not initialized");
          return new FileList();
        }
        jsonReq = info.getJsonString();

        Log.i(TAG, "getCapturedFileList: " + jsonReq);

        // A new list and a raised flag are set up before the send, so processFileListMsg writes
        // the reply into a fresh object and a reply arriving before the wait is seen through the
        // cleared flag.
        synchronized (servicefdLock)
        {
          servicefdLockFlag = true;
          fdCapturedList = new FileList();
        }

        if (sendJsonRequest(info.getAppInstanceId(), jsonReq) == FD_SUCCESS)
        {
          synchronized (servicefdLock)
          {
            try
            {
              // Waits once, for up to timeOutSyncMsg. On timeout, the list returned is the empty
              // one created above.
              if (servicefdLockFlag)
                servicefdLock.wait(LTEAppHelper.timeOutSyncMsg);
            } catch (InterruptedException e)
            {
              e.printStackTrace();

            }
          }
          Log.i(TAG, " Reuqest sent to MSP ");
        }
        Log.i(TAG, " FD Captured List size" + fdCapturedList.getFileInfoMap().size());

        // Returns the shared field object itself rather than a copy.
        return fdCapturedList;
      } catch (Exception e)
      {
        Log.i(TAG, "exception in getCapturedFileList ILTEFileDeliveryService callback : " + e.toString() + " (return null)");
        e.printStackTrace();

        return null;
      }
    }

    /**
     * @brief This method is used by client application to create valid application instance ID to interact with MSP
     *        modem for content broadcast.
     * 
     * @param appId
     *          which is used to create app instance id.
     * @param appInstanceId
     *          receives the created id in its first element.
     * 
     * @return int
     */
    @Override
    public int createAppInstanceId(String appId,
                                   String[] appInstanceId) throws RemoteException
    {
      // Builds the id as appId + "_FD_" + the current time in milliseconds; for example, appId
      // "news" at time 123456 gives "news_FD_123456". The id goes into the first element of the
      // caller's array and into _callbackMap with a null placeholder callback.
      int iResult = FD_FAILURE;
      try
      {
        // With a null array, a local array holds the id instead. The id is still stored in the map
        // and success is returned, but the caller never sees the id.
        if (appInstanceId == null)
        {
          appInstanceId = new String[1];
          appInstanceId[0] = "";
        }
        int uid = Binder.getCallingUid();
        if ((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid)))
        {
          Log.i(TAG, "createAppInstanceId : Invalid app. Not authenticated uid: " + uid);
          return FD_FAILURE;
        }
        appInstanceId[0] = appId + "_FD_" + System.currentTimeMillis();
        Log.i(TAG, "createAppInstanceId: " + appInstanceId[0]);

        _callbackMap.put(appInstanceId[0], null);
        iResult = FD_SUCCESS;
      } catch (Exception e)
      {
        Log.i(TAG, "exception in createAppInstanceId ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }

      return iResult;
    }

    /**
     * @brief Does nothing and always reports success.
     * 
     * @param appId
     * @param appInstanceId
     * 
     * @return int
     */
    @Override
    public int deleteAppInstanceId(String appId,
                                   String appInstanceId) throws RemoteException
    {
      return FD_SUCCESS;
    }

    /**
     * @brief Allows Opt-In for the application
     * 
     * @param optIn
     * 
     * @return int
     */
    @Override
    public int setOptIn(SetOptIn optIn) throws RemoteException
    {
      // Forwards the opt-in JSON through the shared one-way request path; the return value only
      // tells whether the request was written.
      int iResult = FD_FAILURE;
      try
      {

        Log.i(TAG, "setOptIn: app instance id: " + optIn.getAppInstanceId());
        iResult = processFileDeliveryServiceRequest(optIn.getAppInstanceId(), optIn.getJsonString(), "setOptIn");
        Log.i(TAG, "setOptIn: result: " + iResult);
      } catch (Exception e)
      {
        Log.i(TAG, "exception in setOptIn ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
      return iResult;
    }

    /**
     * @brief User can know which service IDs are currently running
     * 
     * @param info
     * 
     * @return RunningFdServiceList, or null in case of failure.
     */
    @Override
    public synchronized RunningFdServiceList getRunningFdServices(GetRunningFdServices info) throws RemoteException
    {
      // Blocking request with one shared result: it resets runningFdServiceList, sends the request
      // and waits once for processRunningFdServicesMsg to fill the list and clear the flag. A
      // failed uid check returns an empty list; an exception returns null.
      try
      {
        Log.i(TAG, "getRunningFdServices: callbacks app instance id: " + info.getAppInstanceId());
        String jsonReq;

        int uid = Binder.getCallingUid();
        if ((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid)))
        {
          Log.i(TAG, "getRunningFdServices : Invalid app. Not authenticated uid: " + uid);
          return new RunningFdServiceList();
        }
        if (!LTEAppHelper.getInstance().isMSPInitialized())
        {
          // In this branch, nothing is reset or sent. The method returns whatever list the field
          // holds from an earlier call.
          Log.i(TAG, "getRunningFdServices : MSP is not initialized");
        } else
        {
          jsonReq = info.getJsonString();
          Log.i(TAG, "ILTEFileDeliveryService Fd Services: " + jsonReq);

          // The reset happens under the lock before the send, so a reply that arrives early is
          // written into the new list and clears the flag that the wait below checks.
          synchronized (runningFdServicesLock)
          {
            runningFdServicesLockFlag = true;
            runningFdServiceList = new RunningFdServiceList();
          }

          if (sendJsonRequest(info.getAppInstanceId(), jsonReq) == FD_SUCCESS)
          {
            synchronized (runningFdServicesLock)
            {
              try
              {
                // Waits at most timeOutSyncMsg. On timeout, the new empty list is returned.
                if (runningFdServicesLockFlag)
                  runningFdServicesLock.wait(LTEAppHelper.timeOutSyncMsg);
              } catch (InterruptedException e)
              {
                e.printStackTrace();
              }
            }
          }
        }

        Log.i(TAG, "Service popURLList end" + runningFdServiceList.getRunningFdServiceList().size());

        return runningFdServiceList;

      } catch (Exception e)
      {
        Log.i(TAG, "exception in getRunningFdServices ILTEFileDeliveryService callback : " + e.toString() + " (return null)");
        e.printStackTrace();
        return null;
      }

    }

    /**
     * @brief This allows to provide alternative storage location, used to save the
     *        captured content in the file name format configured
     * 
     * @param info
     * 
     * @return int
     */
    @Override
    public int setStorageLocation(SetStorageLocation info) throws RemoteException
    {
      // Forwards the storage location request through the shared one-way path. Any problem with
      // the location is reported later through the inaccessibleLocation or insufficientStorage
      // notifications.
      int iResult = FD_FAILURE;
      try
      {
        Log.i(TAG, "setStorageLocation app instance id: " + info.getAppInstanceId());
        iResult = processFileDeliveryServiceRequest(info.getAppInstanceId(), info.getJsonString(), "setStorageLocation");

        Log.i(TAG, "setStorageLocation result " + iResult);
      } catch (Exception e)
      {
        Log.i(TAG, "exception in setStorageLocation ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
      return iResult;
    }

    /**
     * @brief This allows to retrieve file download state
     * 
     * @param info
     * 
     * @return int
     */
    @Override
    public int getFileDownloadState(GetFileDownloadState info) throws RemoteException
    {
      // The int result only tells whether the request was written. The state itself arrives later
      // through fileDownloadState, which forwards an ActiveFileDownloadStateInfoList to the client
      // callback.
      int iResult = FD_FAILURE;
      try
      {
        Log.i(TAG, "getFileDownloadState app instance id: " + info.getAppInstanceId());
        iResult = processFileDeliveryServiceRequest(info.getAppInstanceId(), info.getJsonString(), "getFileDownloadState");
        Log.i(TAG, "getFileDownloadState result " + iResult);
      } catch (Exception e)
      {
        Log.i(TAG, "exception in getFileDownloadState ILTEFileDeliveryService callback : " + e.toString() + " (return FD_FAILURE)");
        e.printStackTrace();
        return FD_FAILURE;
      }
      return iResult;
    }
  };

  /**
   * Every notification handler from here through serviceError follows the same pattern. It parses
   * the JSON into the matching AIDL type, finds the client callback by the app instance id in the
   * message, and invokes it. Messages for unknown ids, or for ids that only have the null
   * placeholder, are logged and dropped. An exception from the call, such as a RemoteException
   * from a dead client, is logged and not passed on.
   */
  private void fileAvailable(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryService::fileAvailable()");
    FileAvailableNotification notification = new FileAvailableNotification();
    notification.setJsonString(jsonMsg);
    // The map is read twice; a remove between the check and the call would make the second read
    // return null. That would throw, and the catch below would log it.
    if (_callbackMap.get(notification.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking fileAvailable() callback app instance id: " + notification.getAppInstanceId());
        _callbackMap.get(notification.getAppInstanceId()).fileAvailable(notification);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryService::fileAvailable() " + e.getMessage());
        e.printStackTrace();
      }
    } else
    {
      Log.e(TAG, "Client has not registered a callback for this service app instance id: " + notification.getAppInstanceId());
    }

  }

  private void fileDownloadFailure(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryService::fileDownloadFailure()");
    // This type takes the JSON through its constructor rather than through setJsonString.
    FileDownloadFailureNotification notification = new FileDownloadFailureNotification(jsonMsg);
    if (_callbackMap.get(notification.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking fileDownloadFailure() callback app instance id: " + notification.getAppInstanceId());
        _callbackMap.get(notification.getAppInstanceId()).fileDownloadFailure(notification);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryService::fileDownloadFailure() " + e.getMessage());
        e.printStackTrace();
      }
    } else
    {
      Log.e(TAG, "Client has not registered a callback for this service app instance id: " + notification.getAppInstanceId());
    }

  }

  private void insufficientStorage(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryService::insufficientStorage()");
    // Forwards a storage-space notification for the app instance id in the message; it is dropped
    // when no callback is registered for that id.
    InsufficientStorage info = new InsufficientStorage();
    info.setJsonString(jsonMsg);
    if (_callbackMap.get(info.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking insufficientStorage() callback app instance id: " + info.getAppInstanceId());
        _callbackMap.get(info.getAppInstanceId()).insufficientStorage(info);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryService::insufficientStorage() " + e.getMessage());
        e.printStackTrace();
      }
    } else
    {
      Log.e(TAG, "Client has not registered a callback for this service app instance id: " + info.getAppInstanceId());
    }

  }

  private void inaccessibleLocation(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryService::inaccessibleLocation()");
    // Same pattern as the other handlers, carrying an InaccessibleLocation payload to the client.
    InaccessibleLocation info = new InaccessibleLocation();
    info.setJsonString(jsonMsg);
    if (_callbackMap.get(info.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking inaccessibleLocation() callback app instance id: " + info.getAppInstanceId());
        _callbackMap.get(info.getAppInstanceId()).inaccessibleLocation(info);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryService::inaccessibleLocation() " + e.getMessage());
        e.printStackTrace();
      }
    } else
    {
      Log.e(TAG, "Client has not registered a callback for this service app instance id: " + info.getAppInstanceId());
    }

  }

  private void fileDownloadState(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryService::fileDownloadState()");
    // This is the asynchronous answer to getFileDownloadState, delivered to the client that asked.
    ActiveFileDownloadStateInfoList info = new ActiveFileDownloadStateInfoList();
    info.setJsonString(jsonMsg);
    if (_callbackMap.get(info.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking fileDownloadState() callback app instance id: " + info.getAppInstanceId());
        _callbackMap.get(info.getAppInstanceId()).fileDownloadState(info);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryService::fileDownloadState() " + e.getMessage());
        e.printStackTrace();
      }
    } else
    {
      Log.e(TAG, "Client has not registered a callback for this service app instance id: " + info.getAppInstanceId());
    }

  }

  private void fileDownloadStateUpdatesAvailable(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryService::fileDownloadStateUpdatesAvailable()");
    // Forwards only the update notice; the client may then call getFileDownloadState to get the
    // states.
    FileDownloadStateUpdatesAvailable info = new FileDownloadStateUpdatesAvailable();
    info.setJsonString(jsonMsg);
    if (_callbackMap.get(info.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking fileDownloadStateUpdatesAvailable() callback app instance id: " + info.getAppInstanceId());
        _callbackMap.get(info.getAppInstanceId()).fileDownloadStateUpdatesAvailable(info);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryService::fileDownloadStateUpdatesAvailable() " + e.getMessage());
        e.printStackTrace();
      }
    } else
    {
      Log.e(TAG, "Client has not registered a callback for this service app instance id: " + info.getAppInstanceId());
    }

  }

  private void fileDownloadProgress(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryServiceHelper::fileDownloadProgress()");
    // May be called many times per download, each time on its own pool thread, so the client can
    // see progress updates out of order.
    FileDownloadProgress info = new FileDownloadProgress();
    info.setJsonString(jsonMsg);
    if (_callbackMap.get(info.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking fileDownloadProgress() callback app instance id: " + info.getAppInstanceId());
        _callbackMap.get(info.getAppInstanceId()).fileDownloadProgress(info);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryServiceHelper::fileDownloadProgress() " + e.getMessage());
        e.printStackTrace();
      }
    } else
    {
      Log.e(TAG, "Client has not registered a callback for this service app instance id: " + info.getAppInstanceId());
    }
  }

  private void fileDownloadProgressSuspended(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryServiceHelper::fileDownloadProgressSuspended()");
    // Same lookup-and-forward pattern, with a FileDownloadProgressSuspended payload.
    FileDownloadProgressSuspended info = new FileDownloadProgressSuspended();
    info.setJsonString(jsonMsg);

    if (_callbackMap.get(info.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking fileDownloadProgressSuspended() callback app instance id: " + info.getAppInstanceId());
        _callbackMap.get(info.getAppInstanceId()).fileDownloadProgressSuspended(info);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryServiceHelper::fileDownloadProgressSuspended() " + e.getMessage());
        e.printStackTrace();
      }
    } else
    {
      Log.e(TAG, "Client has not registered a callback for this service app instance id: " + info.getAppInstanceId());
    }

  }

  private void broadcastCoverageNotification(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryService::broadcastCoverageNotification()");
    // Coverage changes are forwarded only to the client whose app instance id is in the message.
    BroadcastCoverageNotification notification = new BroadcastCoverageNotification();
    notification.setJsonString(jsonMsg);
    if (_callbackMap.get(notification.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking broadcastCoverageNotification() callback  app instance id: " + notification.getAppInstanceId());
        _callbackMap.get(notification.getAppInstanceId()).broadcastCoverageNotification(notification);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryService::broadcastCoverageNotification() " + e.getMessage());
        e.printStackTrace();
      }
    } else
    {
      Log.e(TAG, "Client has not registered a callback for this service app instance id: " + notification.getAppInstanceId());
    }

  }

  private void serviceUpdatesAvailable(String jsonMsg)
  {
    Log.i(TAG, "LTEFileDeliveryService::serviceUpdatesAvailable()");
    // Unlike most handlers above, a missing callback is logged at info level and the exception is
    // not printed with its stack trace.
    ServiceUpdatesAvailable notification = new ServiceUpdatesAvailable();
    notification.setJsonString(jsonMsg);
    if (_callbackMap.get(notification.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "Invoking serviceUpdatesAvailable() callback  app instance id: " + notification.getAppInstanceId());
        _callbackMap.get(notification.getAppInstanceId()).serviceUpdatesAvailable(notification);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryService::serviceUpdatesAvailable() " + e.getMessage());
      }
    } else
    {
      Log.i(TAG, "cb is null while serviceUpdateAvailable app instance id: " + notification.getAppInstanceId());
    }

  }

  private void serviceError(String jsonMsg)
  {
    // The error id is logged before the lookup, so it appears in the log even when no client
    // callback exists for the id.
    ServiceErrorNotification notification = new ServiceErrorNotification();
    notification.setJsonString(jsonMsg);
    Log.i(TAG, " serviceError " + notification.getErrorId());
    if (_callbackMap.get(notification.getAppInstanceId()) != null)
    {
      try
      {
        Log.i(TAG, "LTEFileDelivery Invoking serviceError() callback    for app instance id: " + notification.getAppInstanceId());
        _callbackMap.get(notification.getAppInstanceId()).serviceError(notification);
      } catch (Exception e)
      {
        Log.e(TAG, "Exception in LTEFileDeliveryService::serviceError() " + e.getMessage());
      }
    } else
    {
      Log.i(TAG, "cb is null while serviceError app instance id: " + notification.getAppInstanceId());
    }
  }

  /**
   * Only one request type gets further handling; any other success message is only logged.
   */
  public void processMsiSuccess(String jsonMsg)
  {
    int requestTypeId = JsonUtils.GetRequestTypeIdOfSuccessMsg(jsonMsg);
    Log.i(TAG, "processMsiSuccess requestTypeId is " + requestTypeId);

    // 4: success of a deregister request
    if (requestTypeId == 4)
    {
      // Finishes a deregister that deregister itself started. The callback mapping is already
      // gone, and here the connection is closed and the reply lock dropped. A null id skips both.
      String identifier = JsonUtils.GetAppInstanceId(jsonMsg);
      if (identifier != null)
        try
        {
          Log.i(TAG, "deregister : close connection for " + identifier);
          LTEAppHelper.getInstance().getConnectionMgr().close(identifier);
          synchronized (fileDeliveryServicesLockMap)
          {
            fileDeliveryServicesLockMap.remove(identifier);
          }
        } catch (Exception e)
        {
          Log.i(TAG, "Exception in deregister() while closing connection : " + e.toString());
        }
    }
  }

  /**
   * @brief Handles a JSON message received from MSP. The message is dispatched by its type id on a background
   *        thread.
   * 
   * @param msg
   *          - JSON message
   */
  public void ProcessJsonMsg(String msg)
  {
    Log.i(TAG, "ProcessJsonMsg" + msg);

    // Each message gets its own AsyncTask on the shared thread pool. Handlers for consecutive
    // messages can therefore run at the same time and finish in a different order than they
    // arrived.
    new HandleProcessJsonMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);

  }

  /**
   * Chooses a handler by the message type id that JsonUtils reads from the JSON. Three handlers
   * store a reply and wake a blocked request: processServices, processFileListMsg and
   * processRunningFdServicesMsg. processMsiSuccess finishes deregistration, and the rest forward
   * notifications to client callbacks.
   */
  private class HandleProcessJsonMsg extends AsyncTask<String, Void, Void>
  {

    @Override
    protected Void doInBackground(String... params)
    {
      String msg = params[0];
      int typeId = JsonUtils.GetMsgTypeId(msg);
      Log.i(TAG, "LTEFileDeliveryService ProcessJsonMsg : msg is " + msg);
      Log.i(TAG, "LTEFileDeliveryService ProcessJsonMsg : Type is " + typeId);
      // Type ids not listed here are ignored after logging.
      switch (typeId)
      {
        case 17:
        {
          processServices(msg);
          break;
        }
        case 22:
        {
          fileAvailable(msg);
          break;
        }
        case 23:
        {
          serviceUpdatesAvailable(msg);
          break;
        }

        case 24:
        {
          broadcastCoverageNotification(msg);
          break;
        }

        case 26:
        {
          serviceError(msg);
          break;
        }

        case 29:
        {
          processFileListMsg(msg);
          break;
        }
        case 30:
        {
          processMsiSuccess(msg);
          break;
        }

        case 33:
        {
          processRunningFdServicesMsg(msg);
          break;
        }
        case 39:
        {
          fileDownloadFailure(msg);
          break;
        }
        case 45:
        {
          insufficientStorage(msg);
          break;
        }
        case 46:
        {
          inaccessibleLocation(msg);
          break;
        }
        case 48:
        {
          fileDownloadState(msg);
          break;
        }
        case 49:
        {
          fileDownloadStateUpdatesAvailable(msg);
          break;
        }
        case 54:
        {
          fileDownloadProgress(msg);
          break;
        }
        case 55:
        {
          fileDownloadProgressSuspended(msg);
          break;
        }
      }
      return null;
    }
  }

  /**
   * Order matters here. The reply is stored before the flag is cleared and the monitor notified,
   * so a woken getFileDeliveryServices finds it in the map. A caller that has not yet started
   * waiting sees the cleared flag and skips the wait.
   */
  private void processServices(String msg)
  {
    Log.d(TAG, "Enter processServices");
    FdServices services = new FdServices();
    services.setJsonString(msg);

    updateServicesMap(services);
    updateFlagState(services.getAppInstanceId(), false);
    // no lock entry once the app has deregistered or its callback died
    ServicesResponseSynchronization servicesLock = get(services.getAppInstanceId());
    if (servicesLock == null)
    {
      return;
    }
    synchronized (servicesLock.getServiceLock())
    {
      // notify wakes only one thread waiting on this id's monitor.
      servicesLock.getServiceLock().notify();
      Log.d(TAG, "notify ServicesLock for AppInstanceId : " + services.getAppInstanceId());
    }
  }

  /* For File List API */
  private void processFileListMsg(String msg)
  {
    Log.d(TAG, "Enter processFdServices");
    // Writes the reply into the list that getCapturedFileList created, clears the flag and wakes
    // every waiter, all under the same lock the requester waits on.
    synchronized (servicefdLock)
    {
      fdCapturedList.setJsonString(msg);
      servicefdLockFlag = false;
      servicefdLock.notifyAll();
      Log.d(TAG, "processFdServices notifyAll");
    }
  }

  private void processRunningFdServicesMsg(String msg)
  {
    Log.d(TAG, "Enter processRunningFdServices Msg");
    // Fills runningFdServiceList in place, clears the flag and wakes every waiter, mirroring
    // processFileListMsg.
    synchronized (runningFdServicesLock)
    {
      runningFdServiceList.setJsonString(msg);
      runningFdServicesLockFlag = false;
      runningFdServicesLock.notifyAll();
      Log.d(TAG, "processRunningFdServices Msg notifyAll");
    }
  }

  private boolean isGetFDServicesResponseAvailable(GetFileDeliveryServices info)
  {
    boolean isResponseAvailable;
    // A map from Collections.synchronizedMap uses itself as its lock, so this block takes the same
    // lock that the map's own methods take.
    synchronized (fileDeliveryServicesMap)
    {
      isResponseAvailable = fileDeliveryServicesMap.containsKey(info.getAppInstanceId());
    }
    Log.i(TAG, "isGetFDServicesResponseAvailable for AppInstanceId : " + info.getAppInstanceId() + " is " + isResponseAvailable);
    return isResponseAvailable;
  }

  private FdServices getFDServicesResponse(GetFileDeliveryServices info)
  {
    FdServices services;
    // Holding the map lock across get and remove makes read-and-clear one step, so a reply is
    // handed out only once even with concurrent readers.
    synchronized (fileDeliveryServicesMap)
    {
      services = fileDeliveryServicesMap.get(info.getAppInstanceId());
      fileDeliveryServicesMap.remove(info.getAppInstanceId());
    }
    // A missing reply becomes an empty FdServices, so this path never returns null.
    if (services == null)
      services = new FdServices();
    Log.i(TAG, "getFDServicesResponse size for AppInstanceId : " + info.getAppInstanceId() + " is " + services.getServiceinfoList().size());
    return services;
  }

  /**
   * Reads the pending flag of the id's reply lock. It expects the id to have an entry, which
   * register creates.
   */
  private boolean isFDServiceFlagSet(GetFileDeliveryServices info)
  {
    boolean isFDServiceFlagSet;
    synchronized (fileDeliveryServicesLockMap)
    {
      isFDServiceFlagSet = (fileDeliveryServicesLockMap.get(info.getAppInstanceId())).isServiceFlag();
    }
    Log.i(TAG, "isFDServiceFlagSet for AppInstanceId : " + info.getAppInstanceId() + " is " + isFDServiceFlagSet);
    return isFDServiceFlagSet;
  }

  /**
   * put and get wrap the lock map under its own lock, which is the same lock the synchronized map
   * already uses.
   */
  private void put(String appInstanceId, ServicesResponseSynchronization value)
  {
    synchronized (fileDeliveryServicesLockMap)
    {
      fileDeliveryServicesLockMap.put(appInstanceId, value);
    }
  }

  private ServicesResponseSynchronization get(String appInstanceId)
  {
    ServicesResponseSynchronization value;
    synchronized (fileDeliveryServicesLockMap)
    {
      value = fileDeliveryServicesLockMap.get(appInstanceId);
    }
    return value;
  }

  private void updateServicesMap(FdServices services)
  {
    synchronized (fileDeliveryServicesMap)
    {
      fileDeliveryServicesMap.put(services.getAppInstanceId(), services);
    }

    Log.d(TAG, "Map updated for AppInstanceId : " + services.getAppInstanceId());
  }

  private void updateFlagState(String appInstanceId, boolean value)
  {
    // Changes the flag on the existing entry. Storing the same object back leaves the map as it
    // was. With no entry, such as before register or after deregister, only a log line is written.
    ServicesResponseSynchronization servicesResponseSynchronization = get(appInstanceId);
    if (servicesResponseSynchronization != null)
    {
      servicesResponseSynchronization.setServiceFlag(value);

      put(appInstanceId, servicesResponseSynchronization);

      Log.d(TAG, "service flag state updated for AppInstanceId : " + appInstanceId + " : " + value);

    } else
    {
      Log.d(TAG, "service flag state not updated for AppInstanceId : " + appInstanceId + " : " + value + " servicesResponseSynchronization object is null = " + servicesResponseSynchronization);

    }
  }

  /**
   * Expects the id to have an entry in the lock map, which register creates.
   */
  private Object getServiceLock(String appInstanceId)
  {
    return ((get(appInstanceId)).getServiceLock());
  }

  /**
   * Returns FD_SUCCESS only when a connection manager exists and write_message reports true for
   * this id. Every other case gives FD_FAILURE.
   */
  private int sendJsonRequest(String id, String msg)
  {
    int res = FD_FAILURE;
    Log.e(TAG, "sendJsonRequest: Sending msg. Id: " + id);
    if (LTEAppHelper.getInstance().getConnectionMgr() == null)
    {
      Log.e(TAG, "sendJsonRequest: Unable to get connection manager.");
      res = FD_FAILURE;
    } else if (LTEAppHelper.getInstance().getConnectionMgr().write_message(id, msg))
    {
      res = FD_SUCCESS;
    }
    return res;
  }

  /**
   * The countdown is created and started in onPreExecute, which runs on the thread that called
   * executeOnExecutor. doInBackground only logs.
   */
  private class ShutDownTask extends AsyncTask<Void, Void, Void>
  {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      Log.e(TAG, "onPreExecute() shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);

      // The float value times the long constant is computed as a float and then cast to long. For
      // example, 0.5 * 60000 = 30000 ms. The timer ticks every 1000 ms with nothing to do on each
      // tick, and stops the service when it finishes unless cancelShutdownTimer runs first.
      shutDownTimerTask =
          new CountDownTimer(
              (long) (LTEAppHelper
                  .getInstance()
                  .shutDownTimerValue * CONVERT_TO_MILLI_SECS), 1000)
          {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
              Log.e(TAG, "ShutDownTask : shut down timer finish ,");

              serviceStopSelf();
            }

          };
      shutDownTimerTask.start();
      Log.e(TAG, "ShutDownTask : timer is started ");

    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
      Log.e(TAG, "doInBackground() shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);

      return null;

    }

  }
}
