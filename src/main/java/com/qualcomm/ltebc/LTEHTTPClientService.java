/*
 * Bridges native code to Android's HTTP stack. Native callers invoke jhttpGet or jhttpPost, which
 * copy their arguments into an HttpParamsFromJni, record a new worker thread in
 * _httpConnThreadsMap before starting it, and return at once. Each worker asks the APN feature
 * manager to set up a network, then runs doGetOperation or doPostOperation over a connection from
 * openNetworkConnection, or reports 503 straight away. Results and failures go back through the
 * native jget_response or jpost_response callback, keyed by msgID, and both operations release the
 * APN feature in their finally blocks. The remaining j-methods answer synchronous native queries
 * for cell location, phone identity and free memory.
 */
package com.qualcomm.ltebc;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.qualcomm.ltebc.apn.APNConnectionManager;
import com.qualcomm.ltebc.apn.IAPNFeatureManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

public class LTEHTTPClientService
{
public LTEHTTPClientService() { }
private static final String TAG = "LTE-HTTPClient Service:";
public String LTE = "LTE";
public String enableHIPRI = "enableHIPRI";

// Carrier specific network capability value
private static final int CARRIER_SPECIFIC_FEATURE_NETCAP = -777;

// HashMap to store all the thread ids for http processing
public static ConcurrentHashMap<Long, Thread> _httpConnThreadsMap = new ConcurrentHashMap<Long, Thread>();

	 /** HTTP GET response callback to the native layer.
     *  @param responseCode response code of the transaction.
     *  @param statusMessage status message.
     *  @param byteData byte[] representation of the body.
     *  @param responseHeaderName header names received from the network.
     *  @param responseHeaderValue header values received from the network, matching the names.
     *  @param msgID transaction identifier.
	 * @return int status of the callback returned by the native layer.
     */
	public native int jget_response(int responseCode, String statusMessage, byte [] byteData, Object [] responseHeaderName, Object [] responseHeaderValue, int msgID);


    /** HTTP POST response callback to the native layer.
     *  @param responseCode response code of the transaction.
     *  @param fileName file name of the posted file.
     *  @param msgID transaction identifier.
	 * @return int status of the callback returned by the native layer.
     */
	public native int jpost_response(int responseCode, String fileName, int msgID);


	/**
	 * Carries one request's arguments from a JNI entry point to its worker thread, for GET and
	 * POST alike. For GET the params become the query string; for POST they become the form body,
	 * and fileName names the upload. msgID is passed back in the callbacks. count, set only by
	 * jhttpGet, numbers downloads that have no server filename. The timeouts go to
	 * setConnectTimeout and setReadTimeout in milliseconds.
	 */
	public class HttpParamsFromJni
	{
		int count = 0;
		String url = null;
		String apnFeature = null;
		int[] netCapabilities = null;
		String networkType = null;
		String[] headerNames = null;
		String[] headerValues = null;
		String[] paramNames = null;
		String[] paramValues = null;
		boolean isAFile = false;
		int msgID = 0;
		int connectionTimeout = 0;
		int dataTimeout = 0;
		String fileName = null;

		//To create a copy of HttpParamsFromJni object inside Thread
		public HttpParamsFromJni(HttpParamsFromJni newParam)
		{
			Log.d(TAG,"HttpParamsFromJni copy constructor invoked");
			this.count = newParam.count;
			this.url = newParam.url;
			this.apnFeature = newParam.apnFeature;
			// Arrays are copied so the worker owns its own arrays, including the later in-place
			// sort of netCapabilities. headerNames, headerValues, paramNames and paramValues must
			// be non-null here because Arrays.copyOf reads their length; only netCapabilities may
			// be null.
			this.netCapabilities = newParam.netCapabilities != null
					? Arrays.copyOf(newParam.netCapabilities, newParam.netCapabilities.length) : null;
			this.networkType = newParam.networkType;
			this.headerNames = Arrays.copyOf(newParam.headerNames, newParam.headerNames.length);
			this.headerValues = Arrays.copyOf(newParam.headerValues, newParam.headerValues.length);
			this.paramNames = Arrays.copyOf(newParam.paramNames, newParam.paramNames.length);
			this.paramValues = Arrays.copyOf(newParam.paramValues, newParam.paramValues.length);
			this.isAFile = newParam.isAFile;
			this.msgID = newParam.msgID;
			this.connectionTimeout = newParam.connectionTimeout;
			this.dataTimeout = newParam.dataTimeout;
			this.fileName = newParam.fileName;
		}

		public HttpParamsFromJni()
		{
			this.count = 0;
			this.url = null;
			this.apnFeature = null;
			this.netCapabilities = null;
			this.networkType = null;
			this.headerNames = null;
			this.headerValues = null;
			this.paramNames = null;
			this.paramValues = null;
			this.isAFile = false;
			this.msgID = 0;
			this.connectionTimeout = 0;
			this.dataTimeout = 0;
			this.fileName = null;
		}
	}

	/**
	 * Returns "NO_ID" when the phone type is neither GSM nor CDMA, when the location lookup
	 * throws, or when it yields null. Hex parts come from Integer.toHexString with no padding or
	 * separators, so the field boundaries cannot be recovered from the string alone.
	 */
	public String jgetNetworkResourceCellId()
	{
		String networkID = "NO_ID";
		String opNumeric;

		Log.i(TAG,"getNetworkResourceCellId called from JNI");

		TelephonyManager tm = (TelephonyManager) LTEApplication.getInstance().
				getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		GsmCellLocation gsmloc = null;
		CdmaCellLocation cdmaloc = null;

		if(tm.getPhoneType()==TelephonyManager.PHONE_TYPE_GSM)
		{
			try
			{
				// getCellLocation can throw SecurityException without location permission, and a
				// wrong cast lands in the generic catch; either way gsmloc stays null and "NO_ID"
				// stands.
				gsmloc = (GsmCellLocation) tm.getCellLocation();
			}
			catch(SecurityException se)
			{
				Log.i(TAG,"getNetworkResourceCellId: GSM SecurityException = " + se.toString());
			}
			catch (Exception e)
			{
				Log.i(TAG,"getNetworkResourceCellId: GSM Exception = " + e.toString());
			}

			if(gsmloc!=null)
			{
				// Example: operator "310260", LAC 6699 and CID 12345 give "310260" + "1a2b" +
				// "3039" = "3102601a2b3039".
				opNumeric = tm.getNetworkOperator();

				// operator number followed by LAC and CID in hex (MCCMNC+LAC+CID)
				networkID = opNumeric + Integer.toHexString(gsmloc.getLac()) + Integer.toHexString(gsmloc.getCid());
			}

		}
		else if(tm.getPhoneType()==TelephonyManager.PHONE_TYPE_CDMA)
		{
			try
			{
				cdmaloc = (CdmaCellLocation) tm.getCellLocation();
			}
			catch(SecurityException se)
			{
				Log.i(TAG,"getNetworkResourceCellId: CDMA SecurityException = " + se.toString());
			}
			catch (Exception e)
			{
				Log.i(TAG,"getNetworkResourceCellId: CDMA Exception = " + e.toString());
			}

			if(cdmaloc!=null)
			{
				opNumeric = tm.getNetworkOperator();
				// The system ID is appended in decimal, while the network and base station IDs are
				// in hex: operator "310004" with SID 4, NID 255 and BSID 16 gives "3100044ff10".
				networkID = opNumeric + cdmaloc.getSystemId() + Integer.toHexString(cdmaloc.getNetworkId()) +
						Integer.toHexString(cdmaloc.getBaseStationId());
			}
		}

		Log.i(TAG,"getNetworkResourceCellId returning " + networkID + " to JNI");

		return networkID;
	}


	/**
	 * Returns the line number if it is non-null, otherwise the device ID if that is non-null,
	 * otherwise "NO_ID"; the later assignment is what gives the line number precedence. If
	 * getDeviceId succeeds and getLine1Number then throws, the device ID read first is still used.
	 */
	public String jgetPhoneDeviceId()
	{
		String myPhoneDeviceIDString = "NO_ID";
		String myDeviceIDString = null;
		String myLine1NumberString = null;

		Log.i(TAG,"getPhoneDeviceId called from JNI");

		TelephonyManager tm = (TelephonyManager) LTEApplication.getInstance().
				getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		try
		{
			myDeviceIDString = tm.getDeviceId(); // returns IMEI
			myLine1NumberString = tm.getLine1Number(); // return phone number if available

		}
		catch(SecurityException se)
		{
			Log.i(TAG,"getPhoneDeviceId: SecurityException = " + se.toString());
		}
		catch (Exception e)
		{
			Log.i(TAG,"getPhoneDeviceId: Exception = " + e.toString());
		}

		Log.i(TAG,"getDeviceId gave " + myDeviceIDString);

		if(myDeviceIDString!=null)
			myPhoneDeviceIDString = myDeviceIDString;


		Log.i(TAG,"getLine1Number gave " + myLine1NumberString);

		if(myLine1NumberString!=null)
			myPhoneDeviceIDString = myLine1NumberString;


		Log.i(TAG,"getPhoneDeviceId returning " + myPhoneDeviceIDString + " to JNI");

		return myPhoneDeviceIDString;
	}

	/**
	 * Returns availMem, the available system memory in bytes, as decimal text such as
	 * "1073741824". It returns null when the service is missing or reports zero, so native callers
	 * must accept a null string.
	 */
	public String jgetFreeMemoryInfo()
	{
		String result = null;
		Log.i(TAG,"getMemoryInfo called from JNI");

		ActivityManager _activityManager =
				(ActivityManager) LTEApplication.getInstance().
				getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

		if (_activityManager == null) 
		{
			Log.i(TAG,"ActivityManager is NULL");
		}
		else
		{
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			_activityManager.getMemoryInfo(memoryInfo);
			if(memoryInfo.availMem != 0)
			{
				result = Long.toString(memoryInfo.availMem);
				Log.i(TAG,"getMemoryInfo returning  string " + result + " to JNI");
			}
			else
			{
				Log.i(TAG,"free Memory is NULL " );
			}
		}
		return result;
	}


	/**
	 * Returns as soon as the worker starts, so the native side sees the outcome only through
	 * jget_response with the same msgID.
	 */
	public void jhttpGet(String url,
			String[] headerNames, String[] headerValues,
			String[] paramNames, String[] paramValues,
			boolean isAFile, int msgID, int connectionTimeout, int dataTimeout,
			int[] netCapabilities, String apnFeature, String networkType)
	{

		Log.i(TAG,"httpGetCalledFromJNI");

		// Advanced once for each GET, so a download without a server filename is named after it,
		// for example downloaded_file_3.
		LTEAppHelper.count++;

		HttpParamsFromJni getObj = new HttpParamsFromJni();
		getObj.count = LTEAppHelper.count;
		getObj.url = url;
		getObj.headerNames = headerNames;
		getObj.headerValues = headerValues;
		getObj.paramNames = paramNames;
		getObj.paramValues = paramValues;
		getObj.isAFile = isAFile;
		getObj.msgID = msgID;
		getObj.connectionTimeout = connectionTimeout;
		getObj.dataTimeout = dataTimeout;
		getObj.netCapabilities = netCapabilities;
		getObj.apnFeature = apnFeature;
		getObj.networkType = networkType;

		Log.i(TAG,"httpGetCalledFromJNI : getAPNFeature = " + getObj.apnFeature);
		Log.i(TAG,"httpGetCalledFromJNI : getNetworkType = " + getObj.networkType);
		Log.i(TAG,"httpGetCalledFromJNI : getNetCapabilities = " + Arrays.toString(netCapabilities));
		Log.i(TAG,"httpGetCalledFromJNI : getConnectionTimeout = " + getObj.connectionTimeout);
		Log.i(TAG,"httpGetCalledFromJNI : getDataTimeout = " + getObj.dataTimeout);

		// Only print the netcapabilities length when the input information is there
		if(netCapabilities != null)
		{
			Log.i(TAG,"httpGetCalledFromJNI : getNetCapabilities Length = " + netCapabilities.length);
		}

		//Start a new thread for each http get request
		HttpGetThread _getThread = new HttpGetThread(getObj);

		// Added before the start, as the thread removes itself when it ends
		if(null != _httpConnThreadsMap)
		{
          _httpConnThreadsMap.put(_getThread.getId(), _getThread);
		}
		_getThread.start();
	}


	/**
	 * Mirrors jhttpGet, but leaves count at zero and carries the upload fileName, which comes back
	 * in each jpost_response. entityNames and entityValues become the form body when isAFile is
	 * false.
	 */
	public void jhttpPost(String url,
			String[] headerNames, String[] headerValues,
			String[] entityNames, String[] entityValues,
			boolean isAFile, String filename, int msgID,
			int connectionTimeout, int dataTimeout,
			int[] netCapabilities, String apnFeature, String networkType)
	{
		Log.i(TAG,"httpPostCalledFromJNI");

		HttpParamsFromJni postObj = new HttpParamsFromJni();
		postObj.url = url;
		postObj.headerNames = headerNames;
		postObj.headerValues = headerValues;
		postObj.paramNames = entityNames;
		postObj.paramValues = entityValues;
		postObj.isAFile = isAFile;
		postObj.fileName = filename;
		postObj.msgID = msgID;
		postObj.connectionTimeout = connectionTimeout;
		postObj.dataTimeout = dataTimeout;
		postObj.netCapabilities = netCapabilities;
		postObj.apnFeature = apnFeature;
		postObj.networkType = networkType;

		Log.i(TAG,"httpPostCalledFromJNI : postAPNFeature = " + postObj.apnFeature);
		Log.i(TAG,"httpPostCalledFromJNI : postNetworkType = " + postObj.networkType);
		Log.i(TAG,"httpPostCalledFromJNI : postNetCapabilities = " + Arrays.toString(netCapabilities));
		Log.i(TAG,"httpPostCalledFromJNI : postConnectionTimeout = " + postObj.connectionTimeout);
		Log.i(TAG,"httpPostCalledFromJNI : postDataTimeout = " + postObj.dataTimeout);

		// Only print the netcapabilities length when the input information is there
		if(netCapabilities != null)
		{
			Log.i(TAG,"httpPostCalledFromJNI : postNetCapabilities = Lenghth = " + netCapabilities.length);
		}

		//Start a new thread for each http post request
		HttpPostThread _postThread = new HttpPostThread(postObj);

		// Added before the start, as the thread removes itself when it ends
		if(null != _httpConnThreadsMap)
		{
          _httpConnThreadsMap.put(_postThread.getId(), _postThread);
		}
		_postThread.start();
	}


	/**
	 * Runs one GET after the APN step has succeeded or been skipped, and reports through
	 * jget_response. The status sent is the server's code when a response arrives, 503 when no
	 * connection could be opened, 408 for any IOException, and 405 for protocol, argument and
	 * other exceptions. The finally block runs even on the early 503 return, so the
	 * startUsingAPNFeature in HttpGetThread.run is always balanced.
	 */
	private void doGetOperation(HttpParamsFromJni _getObj, int _apnSetupResult)
	{
		URL aUrl;
		HttpURLConnection _aConnection = null; // we assign it differently according to url type
		// Only the null-connection branch changes this value, and that branch returns, so the
		// catch blocks that use it report 405.
		int responseCode = 405;
		InputStream _inputStream = null;
		FileOutputStream _fileOutputStream = null;
		Map<String, List<String>> responseMap = null;

		Vector<String> returnHeaderNames = new Vector<String>();
		Vector<String> returnHeaderValues = new Vector<String>();

		int _flagAPNResultStop = -1;

		try
		{
			aUrl = new URL(_getObj.url);

			// Needed before the connection is opened, because openNetworkConnection uses this
			// string to find the Network bound to the feature.
			String feature = getFeatureString(_getObj, "HttpGetThread");

			// The prefix test is case-sensitive here, unlike the lowercase test in
			// doPostOperation. An "HTTPS:" URL takes the plain branch, which still works because
			// HttpsURLConnection extends HttpURLConnection.
			if(_getObj.url.startsWith("https"))
			{
				_aConnection = (HttpsURLConnection)openNetworkConnection(aUrl, feature,_apnSetupResult);
			}
			else
			{
                _aConnection = (HttpURLConnection)openNetworkConnection(aUrl, feature,_apnSetupResult);
			}

            if (_aConnection == null)
            {
                Log.e(TAG,"HttpGetThread : URLConnection object is null");

			    responseCode = 503; // Return error as 503 if no connection could be opened
                jget_response(responseCode,
						               "APN Failure",
						               new byte[0],
						               returnHeaderNames.toArray(),
						               returnHeaderValues.toArray(),
                               		       _getObj.msgID);
                return;
            }

			// Zero, the HttpParamsFromJni default, means no time limit.
			_aConnection.setReadTimeout(_getObj.dataTimeout);
			_aConnection.setConnectTimeout(_getObj.connectionTimeout);

			Log.d(TAG,"HttpGetThread : print headers from Jni");
			Log.d(TAG,"HttpGetThread : _getHeaderNames = " + Arrays.toString(_getObj.headerNames));
			Log.d(TAG,"HttpGetThread : _getHeaderValues = " + Arrays.toString(_getObj.headerValues));
			Log.d(TAG,"HttpGetThread : _getHeaderNames LENGTH = " + Arrays.toString(_getObj.headerNames).length());
			Log.d(TAG,"HttpGetThread : _getHeaderValues LENGTH = " + Arrays.toString(_getObj.headerValues).length());

			// headerValues must be at least as long as headerNames. Pairs with a null or empty
			// name or value are skipped rather than sent as empty headers.
			for (int i = 0; i < _getObj.headerNames.length; i++)
			{
				if( ((_getObj.headerNames[i]==null)||(_getObj.headerNames[i].length()<=0))||
					((_getObj.headerValues[i]==null)||(_getObj.headerValues[i].length()<=0)))
				{
					Log.d(TAG,"HttpGetThread : setRequestProperty not set");
				}
				else
				{
					Log.d(TAG,"HttpGetThread : setRequestProperty _getObj.headerNames[i] = " + _getObj.headerNames[i] + ", _getObj.headerValues[i] = " + _getObj.headerValues[i]);
					_aConnection.setRequestProperty(_getObj.headerNames[i], _getObj.headerValues[i]);
				}
			}

			_aConnection.setRequestMethod("GET");
			_aConnection.setDoInput(true);
			_aConnection.setDoOutput(false);

			Log.d(TAG,"HttpGetThread print request header fields");
			// Read before connecting, because HttpURLConnection throws IllegalStateException from
			// getRequestProperties once it is connected.
			printRequestorResponseProperties(_aConnection,_aConnection.getRequestProperties());

			// getResponseCode connects and reads the response itself, so the request is sent here.
			// connect() is then ignored, and later getResponseCode calls return the cached code.
			Log.i(TAG,"HttpGetThread : aConn.getResponseCode() PRE connect" + _aConnection.getResponseCode());

				_aConnection.connect();

			Log.i(TAG,"HttpGetThread : aConn.getResponseCode() POST connect" + _aConnection.getResponseCode());

			// Only 200 and 206 count as success. Any other code, such as 204 or 404, goes to the
			// else branch, which passes that code with an empty body and no headers.
			if (_aConnection.getResponseCode() == HttpURLConnection.HTTP_OK
					||  // if we receive response as HTTP_OK then only we are processing
					_aConnection.getResponseCode() ==
					HttpURLConnection.HTTP_PARTIAL) { // if we receive response as HTTP_PARTIAL then also we are processing
				byte[] rawData = null;
				String localFile = "";

				// Download mode: the body is streamed to a file, and the callback's statusMessage
				// carries the local path, with an empty byte array as the body.
				if (_getObj.isAFile)
				{
					Log.i(TAG,"HttpGetThread : isAFile" );

					String nameContainer = _aConnection.getHeaderField("Content-Disposition");
					String fileName = "";

					if (nameContainer != null)
					{
						Log.i(TAG,"HttpGetThread : Content-Disposition" );

						int index = nameContainer.indexOf("filename=");
						// The index must be above zero, so a header value that starts with
						// filename= yields no name.
						if (index > 0)
						{
							// The value runs to the next parameter, quoted or not: both
							// attachment; filename="a.txt" and filename=a.txt; size=5 give a.txt.
							fileName = nameContainer.substring(index + 9).split(";")[0].trim().replaceAll("^\"|\"$", "");
							Log.i(TAG,"HttpGetThread : Content-Disposition fileName found" );
						}
					}

					// Code to get the path where file is getting downloaded
					localFile = LTEApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
					localFile = localFile + "/msc/http_files/";

					// Check if this path exist or not, if path is not exist then create the
					// new path for storing the downloaded file
					File isDir = new File(localFile);
					if(!isDir.exists())
					{
						isDir.mkdir();
					}

					// A missing header, or a filename= with nothing after it, leaves the name
					// empty, so the numbered default is used.
					if (fileName.equals("")) {
						fileName = fileName + "downloaded_file_" + _getObj.count;
					}

					// Canonical paths keep the file inside http_files: a name such as ../../x is
					// replaced, for example by downloaded_file_4 when count is 4. getCanonicalPath
					// can throw IOException, which ends the request with 408.
					if (!isInsideDirectory(isDir, new File(localFile + fileName))) {
						fileName = "downloaded_file_" + _getObj.count;
					}

					String default_localFile = localFile + "downloaded_file_" + _getObj.count;
					localFile = localFile + fileName;

					// If the chosen name cannot be opened, for example sub/a.txt when sub does not
					// exist, the numbered default is used instead. A failure on that second open
					// propagates as an IOException and becomes 408.
					try
					{
						Log.i(TAG,"HttpGetThread : Creating file : " + localFile);
						_fileOutputStream = new FileOutputStream(new File(localFile));
					}
					catch (Exception e)
					{
						Log.i(TAG,"httpGetCalledFromJNI Exception Response:  " + e.getMessage());
						e.printStackTrace();

						Log.i(TAG,"httpGetCalledFromJNI Creating file with defaultName: " + default_localFile);
						_fileOutputStream = new FileOutputStream(new File(default_localFile));
						localFile = default_localFile;
					}

					Log.i(TAG,"HttpGetThread : saving to file " + localFile);

					_inputStream = new BufferedInputStream
					(_aConnection.getInputStream());

					int totalBytesWritten = 0;
					int maxBufferSize = 4096;
					byte[] buffer = new byte[maxBufferSize];

					// Copies in 4096-byte chunks until read returns -1, so only one buffer is held
					// in memory.
					int bytesRead = _inputStream.read(buffer, 0, maxBufferSize);

					while(bytesRead > 0)
					{
						Log.i(TAG,"HttpGetThread : writing " + bytesRead + " bytes to file " + localFile);

						_fileOutputStream.write(buffer, 0, bytesRead);
						totalBytesWritten += bytesRead;

						bytesRead = _inputStream.read(buffer, 0, maxBufferSize);
					}

					if (_fileOutputStream != null){
						_fileOutputStream.flush();
						_fileOutputStream.close();
					}

					if(_inputStream != null){
						_inputStream.close();
					}

                    //Update the return headers and corresponding values from the network
                    updateReturnHeadersValues(_aConnection, returnHeaderNames, returnHeaderValues);
					Log.i(TAG,"httpGetCalledFromJNI print returnHeaderNames  : " + Arrays.toString(returnHeaderNames.toArray()));
					Log.i(TAG,"httpGetCalledFromJNI print returnHeaderValues  : " + Arrays.toString(returnHeaderValues.toArray()));
					Log.i(TAG,"httpGetCalledFromJNI Response: "+_aConnection.getResponseCode()+" count = " + LTEAppHelper.count);

					Log.d(TAG,"HttpGetThread : print response header fields");
					responseMap = _aConnection.getHeaderFields();
					printRequestorResponseProperties(_aConnection,responseMap);

					// Headers are collected only after the file is complete, and the path reported
					// is the final one, which is the default name if the first open failed.
					jget_response(_aConnection.getResponseCode(),
							localFile,new byte[0],
							returnHeaderNames.toArray(),
						        returnHeaderValues.toArray(),
							_getObj.msgID);
					Log.i(TAG,"HttpGetThread HttpsURLConnection Response  status: "+_aConnection.getResponseCode() + " dataSize: " + totalBytesWritten);
				}
				else
				{
					// In-memory mode: read buffers the whole body, and its length goes back as
					// decimal text in statusMessage, for example "5120" for a 5120-byte body.
					_inputStream = new BufferedInputStream(_aConnection.getInputStream());

					rawData = read(_inputStream);
                    //Update the return headers and corresponding values from the network
                    updateReturnHeadersValues(_aConnection, returnHeaderNames, returnHeaderValues);
					Log.i(TAG,"httpGetCalledFromJNI print returnHeaderNames  : " + Arrays.toString(returnHeaderNames.toArray()));
					Log.i(TAG,"httpGetCalledFromJNI print returnHeaderValues  : " + Arrays.toString(returnHeaderValues.toArray()));

					Log.d(TAG,"+HttpGetThread : print response header fields");
					Map<String, List<String>> _responseMap = _aConnection.getHeaderFields();
					printRequestorResponseProperties(_aConnection,_responseMap);

					jget_response(_aConnection.getResponseCode(),
								 ""+rawData.length,
								 rawData,
						                 returnHeaderNames.toArray(),
						                 returnHeaderValues.toArray(),
								_getObj.msgID);
				}
			}
			else
			{
				Log.i(TAG,"httpGetCalledFromJNI Response HTTP(S) NOT OK!!");
				jget_response(_aConnection.getResponseCode(),
						"httpGetCalledFromJNI Response HTTP(S) NOT OK!!",
							new byte[0],
						        returnHeaderNames.toArray(),
						        returnHeaderValues.toArray(),
							_getObj.msgID);
			}
		}
		catch (ProtocolException pe)
		{
			Log.i(TAG,"httpGetCalledFromJNI ProtocolException Response: " + pe.getMessage());

			String errorMessage = "ProtocolException";

			if (pe.getMessage()!=null){
				errorMessage = pe.getMessage();
			}

			jget_response(responseCode,
					errorMessage,
					new byte[0],
					 returnHeaderNames.toArray(),
					 returnHeaderValues.toArray(),
					_getObj.msgID);

			pe.printStackTrace();
		}
		catch (IllegalArgumentException iae)
		{
			Log.i(TAG,"httpGetCalledFromJNI IllegalArgumentException Response: " +
				iae.getMessage() + "," + _getObj.msgID);
			jget_response(responseCode,"IllegalArgumentException",
				new byte[0],
					 returnHeaderNames.toArray(),
					 returnHeaderValues.toArray(),
				_getObj.msgID
			);
			iae.printStackTrace();
		}
		catch (final java.io.IOException ie2)
		{
			// Timeouts, socket errors, file errors and a malformed URL all land here, since
			// MalformedURLException is an IOException. The exception message, when non-null,
			// becomes the statusMessage.
			Log.i(TAG,"httpGetCalledFromJNI IOException Response: " + ie2.getMessage());
			if(ie2.getMessage()!=null)
			{
				jget_response(408,ie2.getMessage(),
					new byte[0],
					 returnHeaderNames.toArray(),
					 returnHeaderValues.toArray(),
					_getObj.msgID);
			}
			else
			{
				jget_response(408,"IOException",
					new byte[0],
					 returnHeaderNames.toArray(),
					 returnHeaderValues.toArray(),
					_getObj.msgID);
			}
			ie2.printStackTrace();
		}
		catch (Exception ex)
		{
			Log.i(TAG,"httpGetCalledFromJNI Unknown Exception Response: " + ex.getMessage()
					+ "," + _getObj.msgID);
			jget_response(responseCode,"Unknown Exception",
					new byte[0],
					 returnHeaderNames.toArray(),
					 returnHeaderValues.toArray(),
				_getObj.msgID);

			ex.printStackTrace();
		}

		finally
		{

			// Releases the feature acquired in HttpGetThread.run, passing netCapabilities as
			// getFeatureString may have reordered it.
			_flagAPNResultStop  = LTEBCFactory.getInstance().getAPNFeatureManager().stopUsingAPNFeature(_getObj.apnFeature,
																										_getObj.netCapabilities);
			Log.i(TAG, "HttpGetThread : stopUsingAPNFeature result = " + _flagAPNResultStop);

			//more cleanup

			if(_inputStream != null)
			{
				try
				{
					// Closing again has no effect on a stream that is already closed; this covers
					// paths where an exception skipped the normal close.
					_inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(_aConnection!=null)
				_aConnection.disconnect();

			if (_fileOutputStream != null)
			{

				try
				{
					_fileOutputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * getCanonicalPath removes .. segments and follows symbolic links, and then the target must
	 * start with the directory plus a separator. The separator stops a sibling such as
	 * http_files2/x from matching http_files. The directory itself fails the test, since its
	 * canonical path lacks the trailing separator.
	 */
	private static boolean isInsideDirectory(File dir, File target) throws IOException
	{
		String base = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * Gathers the whole stream in memory and returns it; an empty body gives a zero-length array.
	 * It does not close the stream, which the caller's finally block does.
	 */
	public byte[] read(InputStream istream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Log.i(TAG,"read: ");

		int maxBufferSize = 4096;
		byte[] buffer = new byte[maxBufferSize];

		try {
			int bytesRead = istream.read(buffer, 0, maxBufferSize);

			// read() returns -1 at end of stream. An IOException part way, such as a timeout, is
			// passed on, so a truncated body is reported as an error and not as a response.
			while(bytesRead > 0)
			{
				baos.write(buffer,0,bytesRead);

				bytesRead = istream.read(buffer, 0, maxBufferSize);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		Log.i(TAG,"read: " + baos.size());
		return baos.toByteArray();
	}

	/**
	 * Flattens the response headers into parallel vectors with one entry per value, so two
	 * Set-Cookie lines appear twice under the same name. Null or empty keys are dropped;
	 * HttpURLConnection files the status line under a null key, so it never reaches native code.
	 */
	private void updateReturnHeadersValues(HttpURLConnection _conn, Vector<String> _returnHdrNames, Vector<String> _returnHdrValues)
	{
		Map<String, List<String>> map = _conn.getHeaderFields();
		String name;
		String value;

		for (Map.Entry<String, List<String>> entry : map.entrySet())
		{
			name = entry.getKey();
			Log.i(TAG,"httpGetCalledFromJNI Response Header Name : " + name);

			List<String> headerValues = entry.getValue();

			for (String v : headerValues)
			{
				Log.i(TAG,"httpGetCalledFromJNI Response Header value:" + v);

				value = v;
				if(  ( (name!=null) && (name.length()>0) )&&
					 ( (value!=null) && (value.length()>0) )
				  )
				{
		                     _returnHdrNames.add(name);
					_returnHdrValues.add(value);
				}
			}
		}
	}


	/**
	 * Worker for one POST with its own copy of the parameters. run acquires the APN feature, then
	 * either hands off to doPostOperation or reports 503, and finally removes itself from
	 * _httpConnThreadsMap.
	 */
	private class HttpPostThread extends Thread
	{
		HttpParamsFromJni postObj;

		public HttpPostThread(HttpParamsFromJni _postObj)
		{
			Log.i(TAG,"HttpPostThread : HttpParamsFromJni Obj " + _postObj);
			postObj = new HttpParamsFromJni(_postObj);
		}

		@Override
		public void run()
		{
			Log.i(TAG,"HttpPostThread : run()");

			int _flagAPNResultStart =
					LTEBCFactory.getInstance().getAPNFeatureManager().startUsingAPNFeature(
							postObj.apnFeature,
							postObj.networkType,
							postObj.url,
							postObj.netCapabilities);

			Log.i(TAG,"HttpPostThread : startUsingAPNFeature result = " + _flagAPNResultStart );


			// Any result other than FAILURE_APN goes ahead. On Lollipop and later,
			// openNetworkConnection then tells SUCCESS_APN from SKIP_APN, and any other value
			// yields a null connection and a 503.
			if(_flagAPNResultStart != IAPNFeatureManager.FAILURE_APN)
			{
				Log.i(TAG,"HttpPostThread : APN transaction is successful");

				int timeoutConnection = postObj.connectionTimeout;
				Log.i(TAG,"HttpPostThread  : timeoutConnection = " + timeoutConnection);

				int timeoutSocket = postObj.dataTimeout;
				Log.i(TAG,"HttpPostThread : timeoutSocket = " + timeoutSocket);

				Log.i(TAG,"httpPostCalledFromJni URL: "+postObj.url);

				 doPostOperation(postObj, _flagAPNResultStart);
			}
			else
			{
				Log.i(TAG,"HttpPostThread : APN transaction failed");

				jpost_response(503,postObj.fileName,postObj.msgID);
			}

			//Terminate and remove thread
            // Verify if map is not null and the current thread-id is present in the map
			if((null != _httpConnThreadsMap) && (_httpConnThreadsMap.containsKey(getId())) )
			{
		        // The entry may already be gone if shutdownHttpConnection removed it after
		        // interrupting this thread.
		        _httpConnThreadsMap.remove(getId());
			}
		}
	}


	/**
	 * Runs one POST and reports through jpost_response, which carries only a status code, the
	 * upload file name and msgID; the response body is not read. Server codes pass through
	 * unchanged; a missing connection gives 503, an IOException 408, and other exceptions 405. The
	 * finally block releases the APN feature on every exit, including the early 503 return.
	 */
	private void doPostOperation(HttpParamsFromJni _postObj, int _apnSetupResult)
	{
		 Log.i(TAG,"HttpPostThread");

		 String lineEnd = "\r\n";
		 String path = "";
		 FileInputStream _fileInputStream = null;
		 DataOutputStream _dataOutputStream = null;

		 int _flagAPNResultStop = -1;

         if(_postObj.isAFile == true)
         {
        //Code to get the file path from where file will be uploading.

        String internalPath = LTEApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        Log.i(TAG,"HttpPostThread : internalPath  " + internalPath);
        // Upload files are read from <filesDir>/msc/ plus fileName; for form posts path stays
        // empty and is not used.
        path = internalPath + "/msc/";
     }

		HttpURLConnection _aConnection = null; // For HTTP and HTTPS both

		try
		{
			Log.i(TAG,"HttpPostThread : postUrl " +_postObj.url);
			URL url = new URL(_postObj.url);

        			String feature = getFeatureString(_postObj, "HttpPostThread");

				if(_postObj.url != null && _postObj.url.toLowerCase().startsWith("https"))
				{
					_aConnection = (HttpsURLConnection) openNetworkConnection(url,  feature, _apnSetupResult);
				}
				else
				{
					_aConnection = (HttpURLConnection)openNetworkConnection(url, feature, _apnSetupResult);
				}

		if (_aConnection == null)
                {
                	Log.e(TAG,"HttpPostThread : URLConnection object is null");

					jpost_response(503,
							_postObj.fileName,
							_postObj.msgID);
                	return;
                	}

			_aConnection.setReadTimeout(_postObj.dataTimeout);
			_aConnection.setConnectTimeout(_postObj.connectionTimeout);

			Log.d(TAG,"HttpPostThread : print headers from Jni");
			Log.d(TAG,"HttpPostThread : _postHeaderNames = " + Arrays.toString(_postObj.headerNames));
			Log.d(TAG,"HttpPostThread : _postHeaderValues = " + Arrays.toString(_postObj.headerValues));
			// Same filtering as the GET path, written as a positive test; headerValues must be at
			// least as long as headerNames.
			for (int i = 0; i < _postObj.headerNames.length; i++)
			{
				if( ((_postObj.headerNames[i]!=null) && (_postObj.headerNames[i].length()>0))&&
					((_postObj.headerValues[i]!=null) && (_postObj.headerValues[i].length()>0))
				  )
				{
					_aConnection.setRequestProperty(_postObj.headerNames[i], _postObj.headerValues[i]);
				}
			}

			if(_postObj.isAFile)
			{
				Log.d(TAG,"HttpPostThread : _postIsAFile");
			}

			_aConnection.setRequestMethod("POST");
			_aConnection.setUseCaches(false);
			_aConnection.setDoOutput(true);

			Log.d(TAG,"HttpPostThread : print request header fields");
			printRequestorResponseProperties(_aConnection,_aConnection.getRequestProperties());

			// setDoOutput(true) above is required before getOutputStream may be called, and the
			// body is sent in full before getResponseCode reads the reply.
			_aConnection.connect();

				if(_postObj.isAFile)
				{
						Log.i(TAG,"HttpPostThread : HTTPS postFilename " + _postObj.fileName);

						// The file is sent as the raw request body followed by one CRLF. A missing
						// file raises FileNotFoundException, and the request ends with 408.
						_fileInputStream = new FileInputStream(new File(path +_postObj.fileName));
						_dataOutputStream = new DataOutputStream(_aConnection.getOutputStream());

						Log.i(TAG,"HttpPostThread : HTTPS post writing a file");

						int maxBufferSize = 4096;
				        byte[] buffer = new byte[maxBufferSize];
				        int bytesRead = _fileInputStream.read(buffer, 0, maxBufferSize);
				        while (bytesRead > 0)
				        {
				        	Log.i(TAG,"HttpPostThread : HTTPS post writing bytes = " + bytesRead);
				            _dataOutputStream.write(buffer, 0, bytesRead);
			                bytesRead = _fileInputStream.read(buffer, 0, maxBufferSize);
			            }

			                _dataOutputStream.writeBytes(lineEnd);
					_fileInputStream.close();
						_dataOutputStream.flush();
						_dataOutputStream.close();

						Log.i(TAG,"httpPostCalledFromJni HttpsURLConnection post file  Response  status:"+_aConnection.getResponseCode()+" postFilename: "+_postObj.fileName+" transactionId:"+_postObj.msgID);

					Log.d(TAG,"HttpPostThread : print response header fields");
					Map<String, List<String>> _responseMap = _aConnection.getHeaderFields();
					printRequestorResponseProperties(_aConnection,_responseMap);

						int statusCode = _aConnection.getResponseCode();

                                if (_responseMap!=null && _responseMap.size() != 0) 
				{
					Log.i(TAG,"httpPostCalledFromJni Non-NULL Entity");
				} 
				else 
				{
					Log.i(TAG,"httpPostCalledFromJni NULL Entity");
				}

				jpost_response(statusCode,_postObj.fileName,_postObj.msgID);

			}
				else
				{
					Log.i(TAG,"HttpPostThread : HTTPS post is not a file");

					// The entities are sent as a form body, and the status goes back to native
					// code as for a file.
					StringBuilder _entityBody = new StringBuilder();
					// Names and values are URL-encoded as UTF-8 and joined with = and &: names {"a
					// b","c"} with values {"x&y","1"} give a+b=x%26y&c=1. paramValues must be at
					// least as long as paramNames, and a null entry makes URLEncoder.encode throw,
					// which ends in 405.
					for (int i = 0; i < _postObj.paramNames.length; i++)
					{
						_entityBody.append(i > 0 ? "&" : "").append(URLEncoder.encode(_postObj.paramNames[i], "UTF-8"))
								.append("=").append(URLEncoder.encode(_postObj.paramValues[i], "UTF-8"));
					}
					_dataOutputStream = new DataOutputStream(_aConnection.getOutputStream());
					_dataOutputStream.writeBytes(_entityBody.toString());
					_dataOutputStream.flush();
					_dataOutputStream.close();

					jpost_response(_aConnection.getResponseCode(), _postObj.fileName, _postObj.msgID);
				}
		}
		catch (ProtocolException cpe)
		{
			Log.i(TAG,"httpPostCalledFromJni ClientProtocolException Response: " + cpe.getMessage()
					+"," + _postObj.msgID);

			jpost_response(405,
					_postObj.fileName,
					_postObj.msgID);
			cpe.printStackTrace();
		}
		catch (final java.lang.IllegalArgumentException iae)
		{
			Log.i(TAG,"HttpPostThread IllegalArgumentException Response: " +
				iae.getMessage() + "," + _postObj.msgID
			);
			jpost_response(405,
					_postObj.fileName,
					_postObj.msgID);
			iae.printStackTrace();
		}
		catch (final java.io.IOException ie2)
		{
			Log.i(TAG,"HttpPostThread : HttpsURLConnection IOException Response: " + ie2.getMessage() + "," + _postObj.msgID);

			jpost_response(408,
					_postObj.fileName,
					_postObj.msgID);
			Log.i(TAG,"httpPostCalledFromJni IOException Response callback sent," + _postObj.msgID);
			ie2.printStackTrace();
		}
		catch (final java.lang.Exception ex)
		{
			Log.i(TAG,"HttpPostThread : HttpsURLConnection Unknown Exception Response: " + ex.getMessage()+","+ _postObj.msgID);

			jpost_response(405,
					_postObj.fileName,
					_postObj.msgID);
			ex.printStackTrace();
		}

		finally
		{
			 _flagAPNResultStop =
					LTEBCFactory.getInstance().getAPNFeatureManager().stopUsingAPNFeature(_postObj.apnFeature,
											   _postObj.netCapabilities);
                Log.i(TAG, "HttpPostThread : stopUsingAPNFeature result = " + _flagAPNResultStop);

				if(_dataOutputStream != null)
				{
					try
					{
						_dataOutputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				if(_fileInputStream!=null)
				{
					try
					{
						_fileInputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if(_aConnection!=null)
				{
					_aConnection.disconnect();
				}
		}
	}


	/**
	 * Worker for one GET. It acquires the APN feature, builds the query string into its own copy
	 * of the parameters and runs doGetOperation. If the APN step fails it reports 503 with no
	 * headers. It then removes itself from _httpConnThreadsMap.
	 */
	private class HttpGetThread extends Thread
	{
		HttpParamsFromJni _mHttpGetObj;

		public HttpGetThread(HttpParamsFromJni _httpGetObj)
		{
			Log.i(TAG,"HttpGetThread : HttpParamsFromJni Obj " + _httpGetObj);
			_mHttpGetObj = new HttpParamsFromJni(_httpGetObj);
		}

		@Override
		public void run()
		{
			Log.i(TAG,"HttpGetThread : run()");

			int _flagAPNResultStart =
					LTEBCFactory.getInstance().getAPNFeatureManager().
							startUsingAPNFeature(_mHttpGetObj.apnFeature,
									_mHttpGetObj.networkType,
									_mHttpGetObj.url,
									_mHttpGetObj.netCapabilities);

			Log.i(TAG,"HttpGetThread : startUsingAPNFeature result = " + _flagAPNResultStart);

			if(_flagAPNResultStart != IAPNFeatureManager.FAILURE_APN)
			{
				Log.i(TAG,"HttpGetThread : APN transaction is successful");


                StringBuffer res = new StringBuffer(_mHttpGetObj.url);

                if(_mHttpGetObj.paramNames.length>0)
                {
                        res.append("?" + _mHttpGetObj.paramNames[0] + "=" +  _mHttpGetObj.paramValues[0]);
                }

                if(_mHttpGetObj.paramNames.length>1)
                {
                        for (int i = 1; i < _mHttpGetObj.paramNames.length; i++)
                        {
                                res.append("&" + _mHttpGetObj.paramNames[i] + "=" +  _mHttpGetObj.paramValues[i]);
                        }
                }

                String urlStr = res.toString();
                Log.i(TAG,"HttpGetThread : urlStr="+urlStr);

				Log.i(TAG,"httpGetCalledFromJNI URL: "+urlStr);

				// Only the thread's copy is changed, so doGetOperation sees the full URL.
				_mHttpGetObj.url = urlStr;
				doGetOperation(_mHttpGetObj, _flagAPNResultStart);
			}
			else
			{
				Log.i(TAG,"HttpGetThread : APN transaction failed");

                Vector<String> returnHeaderNames = new Vector<String>();
                Vector<String> returnHeaderValues = new Vector<String>();

				jget_response(503,
						"APN Failure",
						new byte[0],
						returnHeaderNames.toArray(),
						returnHeaderValues.toArray(),
						_mHttpGetObj.msgID);
			}


            if(_httpConnThreadsMap != null)
			{
				if(_httpConnThreadsMap.containsKey(getId()))
				{
		          _httpConnThreadsMap.remove(getId());
      			}
			}

		}
	}

	/**
	    Opens the network connection for the given url based on the APN setup result.

		for Lollipop and above
		1) with APN setup result 1, gets the Network object from APNConnectionManager based on apnFeature
		   and opens the connection through Network.openConnection(url); returns null if no Network object
		2) with APN setup result 2, uses the regular url.openConnection()
		3) otherwise returns null

		below Lollipop
		1) always uses the regular url.openConnection()
	 */
	public URLConnection openNetworkConnection(URL url, String apnFeature, int apnSetupResult)throws IOException
	{
		URLConnection urlConnection = null;

		Log.i(TAG,"openNetworkConnection : SDK_INT ===" + android.os.Build.VERSION.SDK_INT + ", VERSION_CODES ===" + android.os.Build.VERSION_CODES.LOLLIPOP);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{

			if(apnSetupResult == IAPNFeatureManager.SUCCESS_APN)
			{
				// The key is the string built by getFeatureString, for example "[12, 13]", not the
				// raw apnFeature from native code.
				Network _network = APNConnectionManager.getInstance().getNetworkObjectForFeature(apnFeature);

				if(_network != null)
				{
					urlConnection = _network.openConnection(url);
				}
				else
					Log.i(TAG,"openNetworkConnection : network object is null");

				return urlConnection;
			}

		}


			// On Lollipop and later this is reached only when the result was not SUCCESS_APN. Any
			// value other than SKIP_APN leaves the result null, which callers report as 503.
			if(apnSetupResult == IAPNFeatureManager.SKIP_APN || Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
					{
				urlConnection = url.openConnection();
					}

		return urlConnection;
	}

	/**
	    Logs the given request or response header fields
	 */
	private static void printRequestorResponseProperties(HttpURLConnection urlConnection, Map<String, List<String>> map)
	{
		Log.d(TAG,"printHeaderFields : url = " + urlConnection.getURL().toString());

		Map<String,List<String>> _map = map;
		// Every failure is caught and only printed, so logging never aborts a request; each value
		// of a multi-valued header is logged on its own line.
		try
		{
			if(_map != null)
			{
				Set<Map.Entry<String,List<String>>> _set = _map.entrySet();

				if(_set != null)
				{
					Iterator<Map.Entry<String,List<String>>> _iterator = _set.iterator();

					if(_iterator != null)
					{
						Log.d(TAG,"printHeaderFields : HEADER FIELDS : START");

						while(_iterator.hasNext())
						{
							Map.Entry<String,List<String>> _entry = _iterator.next();

							if(_entry != null)
							{
								String _key = _entry.getKey();
								List<String> _valueList = _entry.getValue();

								if(_valueList != null)
								{
									for (int _location = 0; _location < _valueList.size(); _location ++)
				{
									    String _valueString = _valueList.get(_location);
										Log.d(TAG,"printHeaderFields : key = " + _key + ", Val = " + _valueString);
									}
								}
								else
								{
									Log.d(TAG,"printHeaderFields : _valueList is null");
								}
							}
							else
							{
								Log.d(TAG,"printHeaderFields : _entry is null");
							}
		}
		
						Log.d(TAG,"printHeaderFields : HEADER FIELDS : END");
	}
					else
					{
						Log.d(TAG,"printHeaderFields : _iterator is null");
					}
				}
				else
				{
					Log.d(TAG,"printHeaderFields : _set is null");
				}
			}
			else
			{
				Log.d(TAG,"printHeaderFields : _map is null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
      Function that shuts down all http connections
      This does mean that http get/post request will need to be issued again
    */
    public void shutdownHttpConnection()
    {
        // ConcurrentHashMap iterators are weakly consistent, so entries can be removed during the
        // loop while workers also remove themselves. Only live threads are interrupted and have
        // their entries removed here.
        Iterator itr = _httpConnThreadsMap.entrySet().iterator();

        while(itr.hasNext())
        {
          try
     		{
		         Map.Entry<Long,Thread> entry = (Map.Entry<Long,Thread>)itr.next();
		         Long currKey = entry.getKey();
		         Thread currThread = entry.getValue();
		         if((currThread != null) && ( currThread.isAlive() ) )
		         {
                   currThread.interrupt();
				 if(_httpConnThreadsMap.containsKey(currKey))
		         _httpConnThreadsMap.remove(currKey);
		         }

     		}
     		   catch(Exception excp)
     		{
     		     excp.printStackTrace();
             }
        }
    }



	// Checks whether the carrier specific network capability is present.
	// Sorts the given array in place and binary-searches it.

	private boolean doesArrayContainCarrierSpecificNetcap(int[] networkCapabilities)
	{
		// binarySearch needs sorted input, hence the sort. For example, {12,
		// CARRIER_SPECIFIC_FEATURE_NETCAP} sorts the negative marker to index 0, where it is
		// found. A null array gives false. The sorted order persists in the worker's copy.
		if(networkCapabilities != null)
		{
			Arrays.sort(networkCapabilities);
			int searchIndex = Arrays.binarySearch(networkCapabilities, CARRIER_SPECIFIC_FEATURE_NETCAP);
			if(searchIndex >= 0)
			{
				Log.i(TAG,"doesArrayContainCarrierSpecificNetcap: return true = " );
				return true;
			}
		}
		Log.i(TAG,"doesArrayContainCarrierSpecificNetcap: return false = ");
		return false;
	}

	/**
	 * Chooses the key used to look up the APN network. It is a fixed library tag when the carrier
	 * marker is present. Otherwise it is the Arrays.toString of the capabilities resolved from
	 * netCapabilities, or from apnFeature when that array is null or empty. With neither,
	 * Arrays.toString(null) gives the text "null". The operation argument only prefixes log lines.
	 */
	private String getFeatureString(HttpParamsFromJni _httpObj, String operation)
	{
		String feature = "";
		if(doesArrayContainCarrierSpecificNetcap(_httpObj.netCapabilities))
        {
            Log.i(TAG,"CarrierSpecificNetCap: true" );
            feature = "vzwlib";
        }
        else
        {
            Log.i(TAG,"CarrierSpecificNetCap: false" );
            Integer[] _updatedNwCapabilities = null;
            //NET_CAPABILITY
            //networkCapabilities check in the beginning preference over apnFeature
            if( (_httpObj.netCapabilities != null) && (_httpObj.netCapabilities.length > 0) )
            {
                Log.i(TAG,operation + " : verify NET_CAPABILITY from the given networkCapabilities");
                _updatedNwCapabilities = APNConnectionManager.getInstance().
                        printGivenNetCapabilities(_httpObj.netCapabilities);
            }
           else if( (_httpObj.apnFeature != null) && (!_httpObj.apnFeature.isEmpty()) )
            {
                Log.i(TAG,operation + " : verify NET_CAPABILITY from the apnFeature");
                _updatedNwCapabilities = APNConnectionManager.getInstance().mapAPNFeature(_httpObj.apnFeature);
            }
            Log.i(TAG,operation + " : _updatedNwCapabilities = " + Arrays.toString(_updatedNwCapabilities));
            feature = Arrays.toString(_updatedNwCapabilities);
        } // end of else
		return feature;
	} // end of getFeatureString()
}
