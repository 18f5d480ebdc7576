/*
 * Brings up a mobile data connection for a feature and routes traffic to a URL's host over it,
 * using one of two Android mechanisms. The callback path (registerNetworkCallbackUsingAndroid)
 * builds a NetworkRequest, registers a NetworkCallback and blocks until onAvailable confirms the
 * network has an address of the host's IP family. The legacy path (startUsingAndroidAPNSettings)
 * calls startUsingNetworkFeature, polls until connected, and requests a host route by reflection.
 * Both paths act only for the provisioned type "LTE", or for "ANY" while Wi-Fi is down, and report
 * 1 for success, -1 for failure and 2 when nothing was attempted. Per-feature counts, callbacks
 * and Network objects live in APNConnectionManager, and stops are handed to its
 * scheduleAPNTimerTask with a request code that onTimerTaskExpired later uses to pick the
 * teardown.
 */
package com.qualcomm.ltebc.apn;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualcomm.ltebc.LTEBCFactory;

import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements IAPNTimerTask so that deferred stop requests can come back to this object through
 * onTimerTaskExpired.
 */
public class AndroidAPNSettings implements IAPNTimerTask {
	/**
	 * Compared case-insensitively with the provisioned network type, so "lte" or "Lte" also
	 * selects the LTE path; ANY below is matched the same way.
	 */
	private String LTE = "LTE" ;
	private String ANY = "ANY" ;
	private static final String TAG = "APNSettings" ;
	private static AndroidAPNSettings androidAPNSettings;
	/**
	 * Matched case-insensitively in getConnectionTypeId to pick the legacy connection type for a
	 * feature name; enableHIPRI works the same way.
	 */
	private String enableMMS = "enableMMS" ;
	private String enableHIPRI = "enableHIPRI" ;
	/**
	 * Byte lengths of InetAddress.getAddress(), used by requestRouteToHostAddress to tell an IPv4
	 * result (4 bytes) from an IPv6 one (16 bytes).
	 */
	private static final int IPV4AddressLength = 4 ;
	private static final int IPV6AddressLength = 16 ;
	private static final int SUCCESSFULLY_RETRIEVED_DNS = 1 ;
	private static final int FAIL_TO_RETRIEVE_DNS = -1 ;
	/**
	 * Monitor for flagNetworkAvailable and for the wait/notify handshake between
	 * connectRequestedNetwork and the callback. It is separate from the instance monitor that
	 * connectRequestedNetwork holds, so the callbacks can take it and notify while that method
	 * waits.
	 */
	private Object networkCallbackLock = new Object();
	/**
	 * Accepted alongside TelephonyManager.NETWORK_TYPE_LTE wherever the current radio type is
	 * checked.
	 */
	private static final int NETWORK_TYPE_LTE_CA=19 ;
	/**
	 * Set true only by the current callback's onAvailable when the network passed the address
	 * check; reset before each request and cleared by onLosing and onLost. Read and written under
	 * networkCallbackLock.
	 */
	boolean flagNetworkAvailable = false ;
	
	// Callback registered with ConnectivityManager.requestNetwork().
	ConnectivityManager.NetworkCallback networkCallback = null;
	/**
	 * The ordinals serve as timer request codes: INVALID is 0, LOLLIPOP_BELOW is 1 and
	 * LOLLIPOP_AND_ABOVE is 2, and onTimerTaskExpired compares requestCode against them.
	 */
	enum requestCodeType {INVALID, LOLLIPOP_BELOW, LOLLIPOP_AND_ABOVE}

	public AndroidAPNSettings() {

	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; the
	 * public constructor can still make separate instances.
	 */
	public static AndroidAPNSettings getInstance() {
		Log.i(TAG,"getInstance" );
		if (null == androidAPNSettings) {
			androidAPNSettings = new AndroidAPNSettings();
		}
		return androidAPNSettings;
	}

	/**
	 * Callback-based entry point. The feature key is Arrays.toString of the capability array, so
	 * {1, 2} gives "[1, 2]", and that string identifies the connection in APNConnectionManager.
	 * Returns 2 for an empty capability array or provisioned type, 2 for ANY while Wi-Fi is up,
	 * and otherwise connectRequestedNetwork's 1 or -1; a type other than LTE or ANY, or any caught
	 * exception, leaves -1.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public int registerNetworkCallbackUsingAndroid(String networkTypeProvisioned,String url,     Integer[] networkCapabilities) {
		int _flagResult = -1 ;
		Log.i(TAG,"registerNetworkCallbackUsingAndroid : " + " networkCapabilities = " +  Arrays.toString(networkCapabilities) + " networkTypeProvisioned = " + networkTypeProvisioned );
		try {

			if(  (null == networkCapabilities || networkCapabilities.length <= 0) || (null == networkTypeProvisioned || networkTypeProvisioned.isEmpty()))
			{	
				Log.i(TAG,
						"registerNetworkCallbackUsingAndroid : getAPNFeature and/or getNetworkType  and/or networkCapabilities are null or empty.");
				_flagResult = 2 ;
				Log.i(TAG,"registerNetworkCallbackUsingAndroid : apnFeature not available, skipping APN functionity ");
			}
			else {
				// Log the network status in Wifi and Mobile
				printNetworkInformation() ;

				// First check whether the provisioned network type is LTE, then establish and maintain LTE for the request's lifespan.
				if (networkTypeProvisioned.equalsIgnoreCase(LTE)) {
					Log.i(TAG,
							"connectRequestedNetwork : invoked" );
					_flagResult = connectRequestedNetwork(url,networkCapabilities) ;
				}
				else if (networkTypeProvisioned.equalsIgnoreCase(ANY)) {
					// If the APN configuration is not provisioned, for "ANY"  check the Wi-Fi status.
					NetworkInfo _networkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(
							ConnectivityManager.TYPE_WIFI);

					// For ANY, a connected or connecting Wi-Fi means no mobile request is made,
					// and 2 is returned.
					if (_networkInfoObj.isConnectedOrConnecting()) {
						_flagResult = 2 ;
						Log.i(TAG,
								"registerNetworkCallbackUsingAndroid : _flagResult for TYPE_WIFI startUsingNetworkFeature call = "
										+ _flagResult);
					} else {
						Log.i(TAG,
								"Wi-Fi not connected.");
						// If Wi-Fi is not connected and network type provisioned is ANY, then setup LTE
						_flagResult = connectRequestedNetwork(url,networkCapabilities) ;
					}
				}
			}

		} catch (Exception e) {
			// Any exception is logged and leaves the result at -1.
			e.printStackTrace();
			Log.i(TAG,
					"Exception while startUsingAndroidAPNSettings() function call : "
							+ e.toString());
		}

		Log.i(TAG, "registerNetworkCallbackUsingAndroid : _flagResult ="
				+ _flagResult);
		return _flagResult;
	}

	/**
	 * Stop for the callback path. It uses the same Arrays.toString key as registration, so the
	 * caller must pass the same values in the same order. When APNConnectionManager says a stop is
	 * needed, teardown is deferred to a timer task tagged LOLLIPOP_AND_ABOVE and the scheduling
	 * result is returned; otherwise the result is 1.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public synchronized int unregisterNetworkCallbackUsingAndroid(Integer[] networkCapabilities) {

		String feature = Arrays.toString(networkCapabilities);

		Log.i(TAG,
				"unregisterNetworkCallbackUsingAndroid :" + " feature = "
						+ feature);

		int _flagResult = -1;
		try {

			if (null == feature || feature.isEmpty()) {
				Log.i(TAG,
						"unregisterNetworkCallbackUsingAndroid : stop call not needed since apnFeature is null or empty");
				_flagResult = 1 ;
			} else {

				if (APNConnectionManager.getInstance().isStopCallNeeded(
						feature)) {
					// The scheduled timer task unregisters the network callback
					_flagResult = APNConnectionManager.getInstance()
							.scheduleAPNTimerTask(feature, this,
									requestCodeType.LOLLIPOP_AND_ABOVE
									.ordinal());
				} else {
					Log.i(TAG,
							"unregisterNetworkCallbackUsingAndroid : stop call not needed");
					_flagResult = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,
					"Exception while unregisterNetworkCallbackUsingAndroid() function call"
							+ e.toString());
		}
		Log.i(TAG,
				"unregisterNetworkCallbackUsingAndroid : _flagResult ="
						+ _flagResult);

		return _flagResult;
	}
	/**
	 * Builds a fresh callback that captures url and networkCapabilities and stores it in
	 * networkCallback, replacing the previous reference. It does not register it;
	 * connectRequestedNetwork does that right after, so the field must be set first.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initNetworkCallback(final String url, final Integer[] networkCapabilities) {

		networkCallback = new ConnectivityManager.NetworkCallback() {


			// Decides whether the new network can carry traffic to the URL's host. The host is
			// resolved through this network, then the network's link addresses are searched for
			// one of the same IP family. A malformed URL or failed lookup leaves both family flags
			// false, so the network is judged invalid and the waiter is woken with the flag false.
			@Override
			public void onAvailable(Network network) {
				super.onAvailable(network);

				String feature = Arrays.toString(networkCapabilities);
				Log.i(TAG, "initNetworkCallback : onAvailable() network = " + network.toString() + ", url = " + url + ", feature = " + feature);

				URL _url = null;
				try {
					_url = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				InetAddress inet = null;
				if (_url != null) {
					try {
						// Network.getByName resolves through the given network rather than the
						// default one, so the result reflects this network's DNS.
						inet = network.getByName(_url.getHost());
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				boolean isIPv4 = false;
				boolean isIPv6 = false;

				if (null != inet) {
					isIPv4 = inet instanceof Inet4Address;
					isIPv6 = inet instanceof Inet6Address;
				}
				Log.i(TAG, "initNetworkCallback : isIPv4 = " + isIPv4 + ", isIPv6 = " + isIPv6);

				boolean isNetworkValid = false;

				if(isIPv4 || isIPv6) {
					List<LinkAddress> _linkAddrList = new ArrayList<LinkAddress>();

					// Get LinkProperties
					LinkProperties _linkProp = APNFeatureHelper.getConnectivityManager().getLinkProperties(network);

					// A null LinkProperties leaves the empty list, so the loop below finds nothing
					// and the network stays invalid.
					if (null != _linkProp) {
						// Get LinkAddress from LinkProperties
						_linkAddrList = _linkProp.getLinkAddresses();
					}

					Log.i(TAG,
							"initNetworkCallback : LinkAddress size = " + _linkAddrList.size());

					// Look for a link address of the same IP family as the resolved host
					for (LinkAddress laddr : _linkAddrList) {

						InetAddress iNet = laddr.getAddress();
						Log.i(TAG,
								"initNetworkCallback : LinkAddress =  " + laddr
								+ ", getHostAddress = " + iNet.getHostAddress()
								+ ", isLinkLocalAddress = " + iNet.isLinkLocalAddress() 
								+ ", InetAddress IPv4 = " + (iNet instanceof Inet4Address)
								+ ", InetAddress IPv6 = " + (iNet instanceof Inet6Address) 
								+ ", getScope() = " + laddr.getScope() 
								+ ", toString() = " + laddr.toString());

						if((isIPv4 == (iNet instanceof Inet4Address)) || (isIPv6 == (iNet instanceof Inet6Address))) {
							Log.i(TAG,
									"initNetworkCallback : LinkProperties has the desired IP address(IPv6/IPv6) for routing");
							isNetworkValid = true;
							break;
						}
					}
				}

				Log.i(TAG, "initNetworkCallback : status of routing isNetworkValid = " + isNetworkValid);
				//update networkobject if all the conditions satisfied
				if (isNetworkValid && (null != network))
					APNConnectionManager.getInstance().updateNetworkObjectMap(feature, network);

				// The map update above runs for whichever callback instance receives onAvailable;
				// only the flag is guarded by the identity check. notifyAll wakes the thread
				// waiting in connectRequestedNetwork in either case.
				synchronized (networkCallbackLock) {
					// Only the callback of the request being waited for moves the flag; one left
					// registered by an earlier feature does not.
					if (this == networkCallback)
						flagNetworkAvailable = (isNetworkValid && (null != network)) ? true : false;
					Log.i(TAG, "initNetworkCallback : onAvailable() setting _flagNetworkAvailable to " + flagNetworkAvailable);
					networkCallbackLock.notifyAll() ;
					Log.i(TAG, "notifyAll");
				}
			}

			// Only logs; capability changes do not touch the flag or the maps.
			@Override
			public void onCapabilitiesChanged(Network network,
					NetworkCapabilities networkCapabilities) {
				super.onCapabilitiesChanged(network, networkCapabilities);

				Log.i(TAG,
						"initNetworkCallback : onCapabilitiesChanged() network = "
								+ network.toString() + " , networkCapabilities = "
								+ networkCapabilities.toString());
			}

			// Only logs non-null link property changes; the address check in onAvailable is not
			// rerun when addresses change.
			@Override
			public void onLinkPropertiesChanged(Network network,
					LinkProperties linkProperties) {
				super.onLinkPropertiesChanged(network, linkProperties);

				if (null != linkProperties) {
					Log.i(TAG,
							"initNetworkCallback : onLinkPropertiesChanged() linkProperties =  "
									+ linkProperties.toString());
				}

			}

			// Clears the flag for the current callback and wakes any waiter, so a network reported
			// as going down during the connect wait makes connectRequestedNetwork fail.
			@Override
			public void onLosing(Network network, int maxMsToLive) {
				super.onLosing(network, maxMsToLive);

				Log.i(TAG, "initNetworkCallback : onLosing() network = " + network.toString() + " , maxMsToLive = " + maxMsToLive);

				synchronized (networkCallbackLock) {
					if (this == networkCallback)
						flagNetworkAvailable = false ;
					Log.i(TAG, "initNetworkCallback : onLosing() setting _flagNetworkAvailable to " + flagNetworkAvailable);
					networkCallbackLock.notifyAll() ;
					Log.i(TAG, "notifyAll");
				}				
			}

			// Clears the flag for the current callback, resets the feature's connection count,
			// asks the APN feature manager to stop using the feature, then wakes any waiter. The
			// count reset and stop call run for any instance that receives onLost, including one
			// from an earlier request, because only the flag assignment is behind the identity
			// check.
			@Override
			public void onLost(Network network) {
				super.onLost(network);

				Log.i(TAG,
						"initNetworkCallback : onLost() network =" + network.toString());

				synchronized (networkCallbackLock) {
					if (this == networkCallback)
						flagNetworkAvailable = false ;

					String feature = Arrays.toString(networkCapabilities);
					// stopUsingAPNFeature takes a primitive int array, so the Integer capabilities
					// are unboxed one by one; {1, 2} becomes int[]{1, 2}.
					int[] nwCaps = new int[networkCapabilities.length];
					for (int i1=0; i1<networkCapabilities.length; i1++)
						nwCaps[i1] = networkCapabilities[i1];
					APNConnectionManager.getInstance().resetConnectionCount(feature);
					LTEBCFactory.getInstance().getAPNFeatureManager()
					.stopUsingAPNFeature(null, nwCaps);

					Log.i(TAG, "initNetworkCallback : onLost() setting _flagNetworkAvailable to " + flagNetworkAvailable);
					networkCallbackLock.notifyAll() ;
					Log.i(TAG, "notifyAll");
				}
			}

		};
	}

	/**
	 * Sets up one network for the feature key, or reuses it. If APNConnectionManager reports the
	 * connection alive, it only increments the count and returns 1. Otherwise, on LTE only, it
	 * requests a network and blocks for at most APNFeatureHelper.networkCallbackSleepTime
	 * milliseconds for onAvailable; success initializes the count, records the callback and
	 * returns 1, while failure or a non-LTE radio returns -1. Being synchronized, concurrent
	 * requests run one after another.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private synchronized int connectRequestedNetwork(String url, Integer[] networkCapabilities )
	{
		int _flagResult = -1;

		int _networkType = APNFeatureHelper.getTelephonyManager().getNetworkType() ;
		Log.i(TAG, "connectRequestedNetwork : getNetworkType = " + _networkType);
		String feature = Arrays.toString(networkCapabilities);

		Log.i(TAG, "connectRequestedNetwork : feature = " + feature);

		if(!APNConnectionManager.getInstance().isConnectionAlive(feature)) {

			// For LTE only
			if(_networkType == TelephonyManager.NETWORK_TYPE_LTE||_networkType==NETWORK_TYPE_LTE_CA) {

				try {
					NetworkRequest networkRequest = APNConnectionManager.getInstance().getNetworkRequestForCapability(networkCapabilities);
					Log.i(TAG, "connectRequestedNetwork : networkRequest = " + networkRequest.toString());
					synchronized (networkCallbackLock) {
						// Reset before registering, so a true left over from an earlier request
						// cannot be taken for this one's success.
						flagNetworkAvailable = false ;
					}
					// build the reference
					initNetworkCallback(url,networkCapabilities);

					// From here the system may call the callback on another thread at any time,
					// possibly before this thread reaches the wait below.
					APNFeatureHelper.getConnectivityManager().requestNetwork(networkRequest,networkCallback) ;

					synchronized (networkCallbackLock) {

						try {
							// Checking the flag first covers onAvailable having already run; the
							// check and the wait share networkCallbackLock, so a notify cannot
							// slip in between them. A single wait ends on the first notifyAll from
							// any callback or on timeout, and the flag is then read again.
							if(!flagNetworkAvailable) 
							{
								// 10 Seconds
								networkCallbackLock.wait(APNFeatureHelper.networkCallbackSleepTime);
							}

							// Still false means a timeout, or a wake-up from onLosing, onLost or
							// an onAvailable that failed the address check.
							if(!flagNetworkAvailable) {
								// The request is released, as nothing else holds its callback.
								APNFeatureHelper.getConnectivityManager().unregisterNetworkCallback(networkCallback);
								_flagResult = -1; 
							}
							else {
								// The callback is kept in APNConnectionManager under the feature
								// key so onTimerTaskExpired can later find and unregister it.
								APNConnectionManager.getInstance()
								.initializeConnectionCount(feature);
								if (null != networkCallback)
									APNConnectionManager.getInstance().updateNetworkCallbackMap(feature,networkCallback);
								_flagResult = 1;
							}

						} catch (InterruptedException e) {
							// An interrupt leaves the result at -1.
							e.printStackTrace();
						}
					}

					Log.i(TAG, "connectRequestedNetwork :\t_flagResult = "	+ _flagResult);
				} catch (IllegalArgumentException e) {
					// An IllegalArgumentException from building or requesting the network leaves
					// the result at -1.
					Log.i(TAG, "connectRequestedNetwork : IllegalArgumentException " + e.toString());
				}
			}
			else {
				Log.i(TAG, "connectRequestedNetwork : Failed due to invalid networkType");
			}

		}
		else {
			Log.i(TAG, "connectRequestedNetwork : Connection is alive, so returning success apn");
			APNConnectionManager.getInstance().incrementConnectionCount(feature) ; 
			_flagResult = 1 ;
		}

		return _flagResult;
	}


	/***
	 * Start using Android's connectivity manager function startUsingNetworkFeature(...)
	 * 
	 * @param apnFeature
	 * @param networkTypeProvisioned
	 * @param url
	 ***/
	public int startUsingAndroidAPNSettings(String apnFeature,
			String networkTypeProvisioned, String url) {
		// Legacy entry point keyed by a feature name string rather than capabilities. Returns 2
		// for empty input or for ANY with Wi-Fi up, and otherwise startUsingMOBILENetwork's 1 or
		// -1; a type other than LTE or ANY, or a caught exception, leaves -1.
		int _flagResult = -1 ;
		Log.i(TAG, "startUsingAndroidAPNSettings : "
				+ " apnFeature = " + apnFeature 
				+ " networkTypeProvisioned = " + networkTypeProvisioned 
				+ " url = " + url);

		try {
			if( (null == apnFeature || null == networkTypeProvisioned) || (apnFeature.isEmpty() || networkTypeProvisioned.isEmpty()))
			{
				Log.i(TAG,
						"startUsingAndroidAPNSettings : " + " apnFeature = " + apnFeature 
						+ " networkTypeProvisioned = "+ networkTypeProvisioned);
				_flagResult = 2 ;
				Log.i(TAG,"startUsingAndroidAPNSettings : apnFeature not available, skipping APN functionity ");
			}
			else {
				// Log the network status in Wifi and Mobile
				printNetworkInformation() ;

				// First check whether the provisioned network type is LTE, then establish and maintain LTE for the request's lifespan.
				if (networkTypeProvisioned.equalsIgnoreCase(LTE)) {
					Log.i(TAG,
							"startUsingAndroidAPNSettings : " + " networkTypeProvisioned = " + networkTypeProvisioned + " startUsingMOBILENetwork() is invoked" );
					// The connection type comes from the feature name, so "enableMMS" selects
					// TYPE_MOBILE_MMS, and it is used both to watch the connection state and to
					// request the host route.
					_flagResult = startUsingMOBILENetwork(apnFeature,url,getConnectionTypeId(apnFeature)) ;
				}
				else if (networkTypeProvisioned.equalsIgnoreCase(ANY)) {
					// If the APN configuration is not provisioned, for "ANY"  check the Wi-Fi status.
					NetworkInfo _networkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(
							ConnectivityManager.TYPE_WIFI);

					if (_networkInfoObj.isConnectedOrConnecting()) {
						_flagResult = 2 ;
						Log.i(TAG,
								"startUsingAndroidAPNSettings : " + " networkTypeProvisioned = " + networkTypeProvisioned + " Wi-Fi is connected; APN transaction is skipped");
					} else {
						Log.i(TAG,
								"startUsingAndroidAPNSettings : " + " networkTypeProvisioned = " + networkTypeProvisioned + " Wi-Fi is NOT connected; startUsingMOBILENetwork() is invoked");
						// If Wi-Fi is not connected and network type provisioned is ANY, then setup LTE
						_flagResult = startUsingMOBILENetwork(apnFeature,url,getConnectionTypeId(apnFeature)) ;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,
					"Exception while startUsingAndroidAPNSettings() function call : "
							+ e.toString());
		}

		return _flagResult;
	}

	// Timer task function.
	// For LOLLIPOP_BELOW requests, stopUsingNetworkFeature stops the network.
	// For LOLLIPOP_AND_ABOVE requests, the network callback is unregistered.
	@Override
	public int onTimerTaskExpired(final int requestCode, String apnFeature){
		// Runs the deferred teardown chosen by requestCode: 1 (LOLLIPOP_BELOW) returns
		// stopUsingNetworkFeature's result, 2 (LOLLIPOP_AND_ABOVE) returns 1 whether or not a
		// stored callback was found, and any other code returns -1.
		int _flagResult = -1 ;

		Log.i(TAG, "onTimerTaskExpired called for " + apnFeature + " requestCode " + requestCode);
		if(requestCodeType.LOLLIPOP_BELOW.ordinal() == requestCode) {
			_flagResult = APNFeatureHelper.getConnectivityManager().stopUsingNetworkFeature(
					0, apnFeature);
		}
		else if (requestCodeType.LOLLIPOP_AND_ABOVE.ordinal() == requestCode) {
			// The callback comes from the map that connectRequestedNetwork fills on success,
			// looked up by the same feature key string.
			ConnectivityManager.NetworkCallback _nwCallback = APNConnectionManager.getInstance().getNetworkCallbackForFeature(apnFeature);;
			if (null != _nwCallback) {

				Log.i(TAG, "unregisterNetworkCallbackUsingAndroid : unregisterNetworkCallback is invoked");
				// Unregistering releases the network request; the Network object stored for the
				// key by onAvailable is then removed.
				APNFeatureHelper.getConnectivityManager().unregisterNetworkCallback(_nwCallback);
				Log.i(TAG, "unregisterNetworkCallbackUsingAndroid : calling removeNetworkObjectFromMap()");
				APNConnectionManager.getInstance().removeNetworkObjectFromMap(apnFeature);
			}
			else {
				Log.i(TAG, "unregisterNetworkCallbackUsingAndroid : stop need but NetworkCallback is NULL");
			}
			_flagResult = 1;
		}
		return _flagResult ;
	}

	/**
	 * Legacy stop. A null or empty feature counts as nothing to stop and returns 1. Otherwise
	 * teardown is deferred through scheduleAPNTimerTask with the LOLLIPOP_BELOW code when
	 * APNConnectionManager says a stop is needed, and 1 is returned when it does not.
	 */
	public synchronized int stopUsingAndroidAPNSettings(String apnFeature) {
		Log.i(TAG, "stopUsingAndroidAPNSettings : apnFeature = "
				+ apnFeature);

		int _flagResult = -1;
		try {

			if (null == apnFeature || apnFeature.isEmpty()) {
				Log.i(TAG,
						"stopUsingAndroidAPNSettings : apnFeature = "
								+ apnFeature + " stopUsingNetworkFeature() is NOT invoked" );
				_flagResult = 1 ;
			} else {

				if (APNConnectionManager.getInstance().isStopCallNeeded(
						apnFeature)) {
					Log.i(TAG,
							"stopUsingAndroidAPNSettings : stopUsingNetworkFeature() is invoked");
					// The scheduled timer task calls stopUsingNetworkFeature()
					_flagResult = APNConnectionManager.getInstance()
							.scheduleAPNTimerTask(apnFeature, this,
									requestCodeType.LOLLIPOP_BELOW
											.ordinal());
				} else {
					Log.i(TAG,
							"stopUsingAndroidAPNSettings : stopUsingNetworkFeature() is NOT invoked");
					_flagResult = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,
					"Exception while stopUsingAndroidAPNSettings() function call"
							+ e.toString());
		}

		return _flagResult;
	}


	/****
	 * Use the mobile network for the given APN feature
	 * 
	 * @param url
	 *******/
	private synchronized int startUsingMOBILENetwork(String apnFeature,
			String url, int connectionTypeId) {
		// Brings up or reuses the legacy mobile connection and routes the URL's host over it. The
		// result depends only on the route request: 1 if it succeeded, otherwise -1, including
		// when the connection failed or an exception such as a malformed URL was caught.
		int _flagResult = -1;
		Log.i(TAG, "startUsingMOBILENetwork : " + " apnFeature = "
				+ apnFeature + " url = " + url + " connectionTypeId = " + connectionTypeId);

		boolean _routeFlag = false;
		try {

			Log.i(
					TAG,
					"startUsingMOBILENetwork : TelephonyManager Network Type = "
							+ APNFeatureHelper.getTelephonyManager().getNetworkType());
			// A new connection must be started and connected before a route can be requested; an
			// alive one only needs the route and a count increment.
			if (!APNConnectionManager.getInstance().isConnectionAlive(
					apnFeature)) {

				boolean _flagConnected = connectMOBILENetworkFeature(
						apnFeature, connectionTypeId);

				if (_flagConnected) {
					Log.i(TAG, "startUsingMOBILENetwork : " + " apnFeature "
							+ apnFeature
							+ " is connected; requestRouteToHostAddress() is invoked");

					URL _url = new URL(url);
					Log.d(TAG, "startUsingMOBILENetwork : URL = " + _url);

					_routeFlag = requestRouteToHostAddress(
							_url.getHost(), connectionTypeId);

					Log.d(
							TAG,
							"startUsingMOBILENetwork after requestRouteToHost : "
									+ connectionTypeId
									+ " isConnected = "
									+ APNFeatureHelper.getConnectivityManager().getNetworkInfo(
											connectionTypeId)
											.isConnected());

					// Keep the connection alive on a separate thread
					if (_routeFlag) {
						Log.i(
								TAG,
								"startUsingMOBILENetwork : requestRouteToHostAddress is successful; KeepConnectionAlive thread is invoked");

						// The thread is started and not joined, so this method returns without
						// waiting on it.
						Runnable _keepDesiredConnectionAlive = new KeepConnectionAlive(
								apnFeature);
						Thread _keepConnectionAliveThread = new Thread(
								_keepDesiredConnectionAlive);
						_keepConnectionAliveThread.start();
					} else {
						Log.i(
								TAG,
								"startUsingMOBILENetwork : requestRouteToHostAddress failed; KeepConnectionAlive thread is NOT invoked");
					}

				} else {
					Log.i(TAG, "startUsingMOBILENetwork : " + " apnFeature "
							+ apnFeature
							+ " is NOT connected; requestRouteToHostAddress() is NOT invoked");
				}

			} else {

				Log.i(TAG, "startUsingMOBILENetwork : " + " apnFeature "
						+ apnFeature
						+ " is already alive; requestRouteToHostAddress() is invoked");

				URL _url = new URL(url);
				Log.d(TAG, "startUsingMOBILENetwork : URL = " + _url);

				_routeFlag = requestRouteToHostAddress(_url.getHost(),
						connectionTypeId);

				Log.d(
						TAG,
						"startUsingMOBILENetwork after requestRouteToHost : "
								+ connectionTypeId
								+ " isConnected = "
								+ APNFeatureHelper.getConnectivityManager().getNetworkInfo(
										connectionTypeId).isConnected());

				if (_routeFlag) {
					Log.i(
							TAG,
							"startUsingMOBILENetwork : requestRouteToHostAddress is successful; incrementConnectionCount() is invoked");

					// Only a reused connection increments the count in this method; a new one does
					// not.
					APNConnectionManager.getInstance().incrementConnectionCount(
							apnFeature);
				} else {
					Log.i(
							TAG,
							"startUsingMOBILENetwork : requestRouteToHostAddress failed though network was already connected; incrementConnectionCount() is NOT invoked");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (_routeFlag) {
			_flagResult = 1;
		} else {
			_flagResult = -1;
		}

		Log.i(TAG, "startUsingMOBILENetwork : _flagResult = "
				+ _flagResult);
		return _flagResult;
	}

	/**
	 * Resolves the host with the default resolver, picks the address family from the byte length,
	 * waits for the connection type to have an address of that family, then calls
	 * ConnectivityManager.requestRouteToHostAddress(int, InetAddress) by reflection. Returns false
	 * for a failed lookup, an address of another length, a missing family or any of the caught
	 * reflection errors.
	 */
	private boolean requestRouteToHostAddress(String hostname,
			int connectionTypeId) {
		boolean _routeFlag = false;

		Log.d(
				TAG,
				"requestRouteToHostAddress : hostname = " + hostname
				+ " connectionTypeId = " + connectionTypeId);

		try {
			InetAddress ip = InetAddress
					.getByName(hostname);

			boolean _hasDesiredIPVAddress = false;
			// A 4-byte address leads to the hasIPv4Address check and a 16-byte one to
			// hasIPv6Address; the string is the name of a method called by reflection on the link
			// properties.
			if (ip.getAddress().length == IPV4AddressLength) {
				Log.d(TAG, "requestRouteToHostAddress : IPV4 Address");
				_hasDesiredIPVAddress = hasDesiredIPVAddress(
						"hasIPv4Address", connectionTypeId);
				Log.d(TAG,
						"requestRouteToHostAddress : _hasDesiredIPVAddress = "
								+ _hasDesiredIPVAddress);

			} else if (ip.getAddress().length == IPV6AddressLength) {
				Log.d(TAG, "requestRouteToHostAddress : IPV6 Address");
				_hasDesiredIPVAddress = hasDesiredIPVAddress(
						"hasIPv6Address", connectionTypeId);
				Log.d(TAG,
						"requestRouteToHostAddress : _hasDesiredIPVAddress = "
								+ _hasDesiredIPVAddress);
			} else {
				Log.d(
						TAG,
						"requestRouteToHostAddress : ip.getAddress().length = "
								+ ip.getAddress().length
								+ " does not match IPV4 or IPV6 length crieteria");
			}

			if (_hasDesiredIPVAddress) {
				Log.d(TAG,
						"requestRouteToHostAddress : IP address obtained");
				// invoke returns an Object, which is cast to Boolean and unboxed into the flag.
				_routeFlag = (Boolean) APNFeatureHelper.getConnectivityManager().getClass()
						.getMethod("requestRouteToHostAddress", int.class, InetAddress.class)
						.invoke(APNFeatureHelper.getConnectivityManager(), connectionTypeId, ip);
				Log.d(TAG,
						"requestRouteToHostAddress : _routeFlag = "
								+ _routeFlag);
			} else {
				Log.d(
						TAG,
						"requestRouteToHostAddress is not called since desired IP address type is not connected.");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return _routeFlag;
	}

	/****
	 * Check status of both mobile and Wi-Fi
	 ***/
	private void printNetworkInformation() {
		// Only logs the TYPE_MOBILE and TYPE_WIFI NetworkInfo states; nothing is returned or
		// stored.
		Log.i(TAG, "printNetworkInformation");

		NetworkInfo _mobileNetworkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);

		Log.i(TAG, "printNetworkInformation : mobile network state : "
				+ _mobileNetworkInfoObj);

		NetworkInfo _wifiNetworkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);

		Log.i(TAG, "printNetworkInformation : wifi network state : "
				+ _wifiNetworkInfoObj);
	}

	/*****
	 * Getting the connection TypeId based on APNFeature
	 * 
	 * @param apnFeature
	 *****/
	private int getConnectionTypeId(String apnFeature) {
		// Falls back to TYPE_MOBILE for any name other than enableMMS or enableHIPRI; callers
		// reach it only after checking the name is non-null and non-empty.
		Log.i(TAG, "getConnectionTypeId : apnFeature = " + apnFeature);
		int _connectionTypeId = ConnectivityManager.TYPE_MOBILE;

		if (apnFeature.equalsIgnoreCase(enableMMS)) {
			_connectionTypeId = ConnectivityManager.TYPE_MOBILE_MMS;
		} else if (apnFeature.equalsIgnoreCase(enableHIPRI)) {
			_connectionTypeId = ConnectivityManager.TYPE_MOBILE_HIPRI;
		}

		return _connectionTypeId;
	}

	private boolean hasDesiredIPVAddress(String methodName, int connectionTypeId) {

		// Calls getLinkProperties(int) on ConnectivityManager and then the named no-argument
		// boolean method on the result, both by reflection. While false, it sleeps
		// waitTimeForDesiredConnection and checks again, at most maxCountForDesiredConnectionRetry
		// more times; with a maximum of 3 it checks up to four times in all. A null first result
		// skips the polling and returns false.
		Log.i(TAG, "hasDesiredIPVAddress : methodName = " + methodName
				+ " connectionTypeId = " + connectionTypeId);
		boolean _flagHasIPVAddress = false;
		int _countToWaitForDesiredConnection = 0;
		try {
			Object _linkproperties = APNFeatureHelper.getConnectivityManager().getClass()
					.getMethod("getLinkProperties", int.class)
					.invoke(APNFeatureHelper.getConnectivityManager(), connectionTypeId);
			if (_linkproperties != null) {

				Log.d(
						TAG,
						"hasDesiredIPVAddress : _linkproperties = "
								+ _linkproperties.getClass());

				_flagHasIPVAddress = (Boolean) _linkproperties.getClass()
						.getMethod(methodName).invoke(_linkproperties);
				Log.d(TAG,
						"hasDesiredIPVAddress : _flagHasIPVAddress = "
								+ _flagHasIPVAddress);


				while ((_flagHasIPVAddress == false) && (_countToWaitForDesiredConnection != APNFeatureHelper.maxCountForDesiredConnectionRetry)) {
					try {
						Thread.sleep(APNFeatureHelper.waitTimeForDesiredConnection);
					} catch (InterruptedException e) {
						// An interrupt only cuts one sleep short; polling continues and the count
						// still advances.
						e.printStackTrace();
					}

					_linkproperties = APNFeatureHelper.getConnectivityManager().getClass()
							.getMethod("getLinkProperties", int.class)
							.invoke(APNFeatureHelper.getConnectivityManager(), connectionTypeId);
					_flagHasIPVAddress = (Boolean) _linkproperties.getClass()
							.getMethod(methodName).invoke(_linkproperties);
					Log.d(
							TAG,
							"hasDesiredIPVAddress : _flagHasIPVAddress = "
									+ _flagHasIPVAddress);

					++_countToWaitForDesiredConnection;
				}
			} else {
				Log.d(TAG,
						"hasDesiredIPVAddress : _linkproperties is null");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "hasDesiredIPVAddress : _flagHasIPVAddress = "
				+ _flagHasIPVAddress);
		return _flagHasIPVAddress;
	}
	/*****
	 * Take care of connecting the MOBILE network feature for each type of
	 * network feature
	 * 
	 * @param apnFeature
	 * @param connectionTypeId
	 ******/
	private boolean connectMOBILENetworkFeature(String apnFeature,
			int connectionTypeId) {
		// On an LTE radio only, calls startUsingNetworkFeature on TYPE_MOBILE; any return other
		// than -1 is taken as started, after which the state of connectionTypeId is polled.
		// Returns whether that type ended up connected; the startUsingNetworkFeature result is
		// only logged.
		Log.i(TAG, "connectMOBILENetworkFeature ");
		int _flagResult = -1;
		boolean _flagConnected = false;
		int _countToWaitForDesiredConnection = 0;

		int _networkType = APNFeatureHelper.getTelephonyManager().getNetworkType();
		Log.i(TAG,
				"connectMOBILENetworkFeature : TelephonyManager Network Type = "
						+ _networkType);

		//check whether NetworkType is LTE or not 
		if(_networkType == TelephonyManager.NETWORK_TYPE_LTE||_networkType==NETWORK_TYPE_LTE_CA)
		{
			Log.i(
					TAG,
					"connectMOBILENetworkFeature : apnFeature " + apnFeature
					+ " connection NOT alive; startUsingNetworkFeature() is invoked");

			// The feature name, not connectionTypeId, selects what is started; connectionTypeId is
			// only used to watch the resulting state.
			_flagResult = APNFeatureHelper.getConnectivityManager().startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, apnFeature);
			if (_flagResult != -1) {

				Log.i(TAG, "connectMOBILENetworkFeature : "
						+ "startUsingNetworkFeature call is successful for apnFeature "
						+ apnFeature);

				_flagConnected = APNFeatureHelper.getConnectivityManager().getNetworkInfo(
						connectionTypeId).isConnected();
				Log.i(TAG,
						"connectMOBILENetworkFeature : "
								+ "connection state for apnFeature "
								+ apnFeature + " is " + _flagConnected);

				if (_flagConnected == false) {

					Log.i(TAG,
							"connectMOBILENetworkFeature : "
									+ "connection state for apnFeature "
									+ apnFeature + " is " + _flagConnected);

					// With a retry maximum of 3 and a 1000 ms wait, for example, this gives up
					// about three seconds after the first check.
					while ((_flagConnected == false)
							&& (_countToWaitForDesiredConnection != APNFeatureHelper.maxCountForDesiredConnectionRetry)) {

						try {
							Thread.sleep(APNFeatureHelper.waitTimeForDesiredConnection);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						_flagConnected = APNFeatureHelper.getConnectivityManager().getNetworkInfo(
								connectionTypeId).isConnected();
						Log.i(TAG,
								"connectMOBILENetworkFeature : "
										+ "connection state for apnFeature "
										+ apnFeature + " is " + _flagConnected);

						++_countToWaitForDesiredConnection;
					}
				}

				Log.i(TAG,
						"connectMOBILENetworkFeature : "
								+ "connection state for apnFeature "
								+ apnFeature + " is " + _flagConnected);

				if (_flagConnected == false) {
					Log.i(TAG,
							"connectMOBILENetworkFeature : apnFeature "
									+ apnFeature + " is NOT connected");
				}
			} else {
				_flagConnected = false;
				Log.i(
						TAG,
						"connectMOBILENetworkFeature : startUsingNetworkFeature call failed for apnFeature "
								+ apnFeature);
			}
		}else {
			_flagResult = -1;
			_flagConnected = false;
			Log.i(
					TAG,
					"connectMOBILENetworkFeature : connected network type is NOT LTE");

		}
		Log.i(TAG,
				"connectMOBILENetworkFeature : Result of  startUsingNetworkFeature() = "
						+ _flagResult);
		Log.i(TAG,
				"connectMOBILENetworkFeature : _flagConnected = "
						+ _flagConnected);

		return _flagConnected;
	}

}
