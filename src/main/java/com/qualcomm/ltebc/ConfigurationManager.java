/*
 * Builds the service's configuration at startup. It reads a provisioning properties asset that
 * lists candidate directories, copies provisioning files into the internal msc directory, copies a
 * log-level file and then loads the service properties. Provisioning files come from asset folders
 * or else from the first usable filesystem directory. The constructor fills the path lists before
 * it calls compareAndCopyProvisioningFile and copyLogLevelsFile, which read those lists, so that
 * order must stay. Copies go through copyFile or copyBufferedStream, and MD5 strings from md5Check
 * decide whether a target differs from its source.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.qualcomm.ltebc.connection.LtebcLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class ConfigurationManager {

    /**
     * Keys looked up in the provisioning properties asset, each value being a semicolon-separated
     * list. The three *_PROV_PATH keys add directories to mProvisioningLocation, internal ones
     * under the vendor and system roots and external ones under external storage. ASSETS_PROV_PATH
     * fills the asset folder list, and the two log keys use only their first entry.
     */
    public static final String EXT_PROV_PATH = "external_storage_path";
    public static final String ABS_PROV_PATH = "absolute_storage_path";
    public static final String INT_PROV_PATH = "internal_storage_path";
    public static final String EXT_LOG_PATH = "log_location_external";
    public static final String ABS_LOG_PATH = "log_location_absolute";
    public static final String ASSETS_PROV_PATH = "assets_storage_path";

    private static final String TAG = "LTE_CONFIG";
    /**
     * MD5 of the provisioning_params.xml last handled by this instance. It starts empty, so the
     * first file whose digest can be computed differs from it and is copied; a failed digest is
     * also empty, which then matches and blocks the copy.
     */
    private String mProvisioningFileMD5 = "";

    // Service specific properties
    private final Properties mProperties;
    /**
     * Parsed once in the constructor from the asset file and handed out by reference through
     * getProvisioningProperties.
     */
    private final Properties mProvisioningProperties;
    /**
     * Candidate directories in search order: vendor-prefixed internal paths, system-root-prefixed
     * internal paths, absolute paths, then external-storage paths. compareAndCopyProvisioningFile
     * scans from the front, while copyLogLevelsFile uses only the last entry.
     */
    private final List<String> mProvisioningLocation;
    /**
     * Location of loglevels.xml; the external one is relative to the last provisioning directory
     * and is preferred over the absolute one when both are set.
     */
    private String mLogExtLocation = "";
    private String mLogAbsLocation = "";
    /**
     * Does all setup in a fixed order: parse the provisioning asset, build the path lists, copy
     * provisioning files, copy the log-level file, load the service config, then ask the carrier
     * instance to copy its library. A missing or unreadable provisioning asset leaves the lists
     * empty and is only printed, so construction carries on.
     */
    public ConfigurationManager(Context context) {

        mProperties = new Properties();

        mProvisioningProperties = new Properties();

        mProvisioningLocation = new ArrayList<String>();

        mProvisioningLocationAssets = new ArrayList<String>();

        FileInputStream inputStream = null;

        // The service config is read from msc under the app's private files directory; if that
        // cannot be opened, the packaged asset of the same name is loaded instead.
        String internalDataDirectory = context.getFilesDir().getAbsolutePath();
        String mscConfigFilePath = internalDataDirectory
                + "/msc/ltebc_config.txt";

            LtebcLog.i("Ltebc", " ConfigurationManager () : LTEApplication.internalDataPath "
                    + internalDataDirectory);

            // Loading provisioning properties from assets directory.
            try {
                // try-with-resources closes the asset stream before the keys are parsed; if open
                // or load throws, the catch below skips every remaining parse step and the lists
                // stay empty.
                try (InputStream provisioningPropertiesStream = context.getAssets().open(PROV_PROP_FILE)) {
                    mProvisioningProperties.load(provisioningPropertiesStream);
                }
                if (mProvisioningProperties.containsKey(ASSETS_PROV_PATH)) {
                    // split with a positive limit keeps trailing empty pieces and yields at most
                    // 100, the last holding any remainder. For "a; b;;" the pieces are "a", " b",
                    // "", "", and only "a" and "b" survive the trim and blank check.
                    String[] paths = mProvisioningProperties.getProperty(
                            ASSETS_PROV_PATH).split(";", 100);
                    for (String path : paths) {
                        if (!path.trim().isEmpty()) {
                            mProvisioningLocationAssets.add(path.trim());
                        }
                    }
                }
            /*
             * OEM can set the custom paths of msc files in provisioning properties.
             * Here we will read those provisioning properties and create a list
             * of directories.
             */

            /* First check if vendor dir is available */
                String vendorPath =  getVendorPath();
                if (mProvisioningProperties.containsKey(INT_PROV_PATH)) {
                    String[] paths = mProvisioningProperties.getProperty(INT_PROV_PATH)
                            .split(";", 100);
                    // Append path to vendor dir
                    for (String path : paths) {
                        // Each internal path is added twice, first under the vendor root (only
                        // when getVendorPath found one) and then under the system root, so the
                        // vendor copy is searched first. No separator is inserted: with vendor
                        // root /vendor and path /etc/msc the first entry is /vendor/etc/msc, so
                        // paths need a leading slash.
                        if (!path.trim().isEmpty() && !vendorPath.isEmpty()) {
                            mProvisioningLocation.add(vendorPath + path.trim());
                        }
                    }
                    // Append path to system dir
                    for (String path : paths) {
                        if (!path.trim().isEmpty()) {
                            mProvisioningLocation.add(Environment.getRootDirectory() + path.trim());
                        }
                    }
                }

                // Absolute paths are used exactly as written after trimming.
                if (mProvisioningProperties.containsKey(ABS_PROV_PATH)) {
                    String[] paths = mProvisioningProperties.getProperty(ABS_PROV_PATH)
                            .split(";", 100);
                    for (String path : paths) {
                        if (!path.trim().isEmpty()) {
                            mProvisioningLocation.add(path.trim());
                        }
                    }
                }

                if (mProvisioningProperties.containsKey(EXT_PROV_PATH)) {
                    String[] paths = mProvisioningProperties.getProperty(EXT_PROV_PATH).split(
                            ";", 100);
                    for (String path : paths) {
                        if (!path.trim().isEmpty()) {
                            try {
                                // The external-storage lookup may throw; the catches then drop
                                // only this path and parsing continues with the next one.
                                mProvisioningLocation.add(Environment.getExternalStorageDirectory() +
                                    path.trim());
                            } catch (SecurityException ex) {
                                Log.i(" Ltebc ", " Provisioning SecurityException = " + ex.toString());
                            } catch (Exception exp) {
                                Log.i(" Ltebc ", " Provisioning Exception = " + exp.toString());
                            }
                        }
                    }
                }

                if (mProvisioningProperties.containsKey(EXT_LOG_PATH)) {
                    String[] paths = mProvisioningProperties.getProperty(EXT_LOG_PATH).split(
                            ";", 100);
                    // Only the first entry counts. split always returns at least one element, so
                    // paths[0] exists even for an empty value, which the blank check then ignores.
                    String path = paths[0];
                    if (!path.trim().isEmpty()) {
                        mLogExtLocation = path.trim();
                    }
                }
                if (mProvisioningProperties.containsKey(ABS_LOG_PATH)) {
                    String[] paths = mProvisioningProperties.getProperty(ABS_LOG_PATH).split(
                            ";", 100);
                    String path = paths[0];
                    if (!path.trim().isEmpty()) {
                        mLogAbsLocation = path.trim();
                    }
                }
                LtebcLog.i(" Ltebc ", " Provisioning directories:" + mProvisioningLocation.toString());
                LtebcLog.i(" Ltebc ", " Provisioning directories Assets:" +
                        mProvisioningLocationAssets.toString());
            } catch (IOException exp) {
                exp.printStackTrace();
            }
            Log.d(TAG, "configurable provisioningLocation: " + mProvisioningLocation);
            // Passes true so that a directory without provisioning_params.xml still has its files
            // copied. Both copy steps need the lists built above.
            compareAndCopyProvisioningFile(true);
            copyLogLevelsFile();

            try {
                // The copy steps above run first, so a config file they have already written to
                // this path is the one loaded here.
                inputStream = new FileInputStream(mscConfigFilePath);
                mProperties.load(inputStream);
                LtebcLog.i(" Ltebc ", " ConfigurationManager () loading File");
            } catch (IOException exp) {
            LtebcLog.i(" Ltebc ", " ConfigurationManager () load file from internal directory failed");
            try {
                // Fallback to the packaged asset; if that also fails, mProperties stays empty and
                // only the stack trace is printed.
                try (InputStream configStream = context.getAssets().open("ltebc_config.txt")) {
                    mProperties.load(configStream);
                }
            } catch (IOException exp1) {
                exp1.printStackTrace();
            }
        } finally {
            // Only the file stream needs closing here, because the asset streams are closed by
            // try-with-resources.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exp) {
                    exp.printStackTrace();
                }
            }
        }

        /* Copy the carrier specific library */
        LTEBCFactory.getInstance().getCarrierInstance().copyCarrierLibrary();
    }

    /**
     * Reflectively calls Environment.getVendorDirectory and returns its path as text. Any failure,
     * including a null result whose toString throws, is printed and leaves the result empty, which
     * makes the constructor skip the vendor-prefixed entries.
     */
    private String getVendorPath(){
        Environment environment = new Environment();
        String vendorPath = "";
        try {
            Method getVendorDirectoryMethod = environment.getClass().getDeclaredMethod("getVendorDirectory");
            File path = (File)getVendorDirectoryMethod.invoke(environment);
            vendorPath = path.toString();
            Log.d(TAG, "getVendorPath " + vendorPath);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendorPath;
    }

    /**
     * Asset-relative folders from ASSETS_PROV_PATH, filled in the constructor and read by
     * copyFilesFromAssets.
     */
    private final List<String> mProvisioningLocationAssets;
    private static final String PROV_PROP_FILE = "ltebc_provisioningProperties.txt";

    /**
     * Copies debug_params.xml from the debug folder under the app-specific external files
     * directory into the internal msc directory, only when it exists as a regular file. Any
     * exception, such as a null external files directory, is caught and logged.
     */
    private void copyDebugFile() {
        try {
        Context iContext = LTEApplication.getInstance().getApplicationContext();
        String emulatedPath = iContext.getExternalFilesDir(null).getAbsolutePath();
        Log.d(TAG, "copyDebugFile: emulatedPath = " + emulatedPath );

            String pathToLog = emulatedPath + File.separator + "debug" + File.separator +  "debug_params.xml";
            Log.d(TAG, "copyDebugFile: debugFilePath = " + pathToLog );
            File destDebugFile = new File(LTEAppHelper.internalDataPath + "/msc/debug_params.xml");
            File srcDebugFile = new File(pathToLog);
            if (srcDebugFile.exists() && srcDebugFile.isFile()) {
                Log.d(TAG, "copyDebugFile: srcDebugFile = " + srcDebugFile.getAbsolutePath() +
                        " destDebugFile = " + destDebugFile);
                copyFile(srcDebugFile, destDebugFile);
            } else {
                Log.d(TAG, "copyDebugFile: debug file copy failed: srcDebugFile = " + srcDebugFile.getAbsolutePath() +
                        " does not exist");
            }
        }
        catch (Exception exception) {
            Log.d(TAG, "copyDebugFile: debug file copy failed: " + exception.getStackTrace());
        }
    }
    /**
     * Builds the source path of loglevels.xml and copies it over the internal msc copy. With last
     * provisioning directory /sdcard/msc and external log location /logs the source is
     * /sdcard/msc/logs/loglevels.xml; with no external location and an absolute one of /data/log
     * it is /data/log/loglevels.xml.
     */
    private void copyLogLevelsFile() {
        try {
            // With an empty provisioning list get(-1) throws before either log location is read,
            // and the catch at the end logs it, so nothing is copied.
            String emulatedPath = mProvisioningLocation.get(mProvisioningLocation.size()-1).toString();
            Log.d(TAG, "copyLogLevelFile: emulatedPath = " + emulatedPath );
            String pathToLog="";
            if (!mLogExtLocation.isEmpty()) {
                pathToLog = emulatedPath + mLogExtLocation + File.separator + "loglevels.xml";
            }
            else {
                // If neither log key was set, this resolves to loglevels.xml directly under the
                // filesystem root.
                pathToLog = mLogAbsLocation + File.separator + "loglevels.xml";
            }

            Log.d(TAG, "copyLogLevelFile: logLevelFilePath = " + pathToLog );
            File destLogLevelFile = new File(LTEAppHelper.internalDataPath
                    + "/msc/loglevels.xml");
            File srcLogLevelFile = new File(pathToLog);
            // When the source is missing, any earlier internal copy stays as it was.
            if (srcLogLevelFile.exists() && srcLogLevelFile.isFile()) {
                Log.d(TAG, "copyLogLevelFile: srcLogLevelFile = " + srcLogLevelFile.getAbsolutePath() +
                        " destLogLevelFile = " + destLogLevelFile);
                copyFile(srcLogLevelFile, destLogLevelFile);
            } else {
                Log.d(TAG, "copyLogLevelFile: logLevels file copy failed: srcLogLevelFile = " + srcLogLevelFile.getAbsolutePath() +
                        " does not exist");
            }
        }
        catch (Exception exception) {
            Log.d(TAG, "copyLogLevelFile: logLevels file copy failed: " + exception.getStackTrace());
        }
    }
    /**
     * Copies every file of the first asset folder that lists at least one entry into the internal
     * msc directory and returns true; later folders are not visited. Returns false when the list
     * is empty or no folder lists anything, which sends compareAndCopyProvisioningFile to the
     * filesystem directories. An IOException for one folder, including one thrown while closing
     * streams, moves on to the next folder.
     */
    private boolean copyFilesFromAssets() {

        AssetManager assetManager;
        Log.d(TAG, "copyFilesFromAssets");

        if (mProvisioningLocationAssets != null && !mProvisioningLocationAssets.isEmpty()) {
            for (String locationAsset : mProvisioningLocationAssets) {
                try {
                    String location = locationAsset.trim();

                    // Asset paths are relative, so a leading slash from the properties is removed;
                    // charAt(0) cannot fail because blank entries were never added.
                    if (location.charAt(0) == '/')
                        location = location.substring(1);
                    Log.d(TAG, "copyFilesFromAssets : location = " + location);
                    Context iContext = LTEApplication.getInstance().getApplicationContext();
                    assetManager = iContext.getAssets();
                    // A listed name that cannot be opened as a file fails inside the per-file
                    // catch, which logs it and continues with the next name.
                    String[] files = assetManager.list(location);
                    Log.d(TAG, "copyFilesFromAssets : list of files in " + location
                        + " = " + Arrays.toString(files));
                    if (files != null && files.length > 0) {
                        for (String filename : files) {
                            InputStream in = null;
                            BufferedInputStream bIn = null;
                            BufferedOutputStream bOut = null;
                            FileInputStream msdcFileInputStream = null;
                            try {
                                File msdcProvisioningDir = new File(LTEAppHelper.internalDataPath + "/msc");
                                if (!msdcProvisioningDir.exists()) {
                                    msdcProvisioningDir.mkdir();
                                }
                                File msdcFile = new File(LTEAppHelper.internalDataPath
                                    + "/msc/" + filename);

                                Log.d(TAG, "copyFilesFromAssets : copy file " + location +
                                        File.separator + filename);
                                iContext = LTEApplication.getInstance().getApplicationContext();
                                in = iContext.getAssets().open(
                                        location + File.separator + filename);
                                try {
                                    // A missing target just leaves msdcFileInputStream null; the
                                    // exists check below then short-circuits before isCopyNeeded
                                    // would read it.
                                    msdcFileInputStream = new FileInputStream(msdcFile);
                                } catch (FileNotFoundException je) {
                                    Log.d(TAG, "copyFilesFromAssets : " + LTEAppHelper.internalDataPath
                                        + "/msc/" + filename + " does not exist");
                                }
                                // An existing target is rewritten only when the MD5 of the asset
                                // and of the target differ.
                                if (!msdcFile.exists() || isCopyNeeded(in, msdcFileInputStream)) {
                                    Log.d(TAG, "copy File: from " + location + File.separator + filename + " to " + LTEAppHelper.internalDataPath
                                                + "/msc/" + filename);
                                    // Opening the FileOutputStream truncates the target before the
                                    // new content is written.
                                    bOut = new BufferedOutputStream(
                                            new FileOutputStream(
                                                msdcFile));
                                    // The asset stream may have been consumed by the md5 check, so close and reopen it
                                    in.close();
                                    iContext = LTEApplication.getInstance().getApplicationContext();
                                    in = iContext.getAssets().open(location + File.separator + filename);
                                    bIn = new BufferedInputStream(in);
                                    copyBufferedStream(bIn, bOut);
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "copyFilesFromAssets : copy file " + location +
                                        File.separator + filename + " failed");
                                e.printStackTrace();
                            } finally {
                                if (bIn != null)
                                    bIn.close();
                                if (in != null)
                                    in.close();
                                if (bOut != null)
                                    bOut.close();
                                if (msdcFileInputStream != null)
                                    msdcFileInputStream.close();
                            }
                        }
                        // Reached once every name in this folder has been tried, whether or not
                        // each copy succeeded.
                        return true;
                    } else {
                        Log.d(TAG, "copyFilesFromAssets : list of files in " + location
                            + " is empty");
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "copyFilesFromAssets : mProvisioningLocationAssets is null or empty");
        }
        return false;
    }

    /**
     * Reads both streams to the end and reports a copy as needed unless the hex digests are equal.
     * A failed digest comes back empty, so two failures compare equal and no copy is made.
     */
    private boolean isCopyNeeded(InputStream srcStream, InputStream destStream) {
        boolean copyNeeded= true;
        String srcFileMd5 = md5Check(srcStream);
        String destFileMd5 = md5Check(destStream);
        if (!srcFileMd5.equals(destFileMd5)) {
            Log.d(TAG,"srcFileMd5 = " + srcFileMd5 + " and destFileMd5 = " + destFileMd5 + " are different; file copy is needed");
            copyNeeded = true;
        } else {
            Log.d(TAG,"srcFileMd5 = " + srcFileMd5 + " and destFileMd5 = " + destFileMd5 + " are equal; file copy is not needed");
            copyNeeded = false;
        }
        return copyNeeded;
    }
    /**
     * Copies in 1 KB chunks until read returns -1. It neither flushes nor closes, so callers must
     * close bOut to write the last buffered bytes; a read or write error stops the copy, is only
     * printed and can leave a partial target.
     */
    private void copyBufferedStream(BufferedInputStream bIn, BufferedOutputStream bOut) {
        int len = 0;
        final byte[] buffer = new byte[1024];
        try {
            while ((len = bIn.read(buffer)) > 0) {
                bOut.write(buffer, 0, len);
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Method returns the instance of Properties class initialised with service
     * configuration parameters
     */
    public Properties getProperties() {
        LtebcLog.i("Ltebc", " ConfigurationManager : getProperties() ");
        return mProperties;
    }

    /**
     * Method returns the instance of Properties class initialised with
     * provisioning parameters
     */
    public Properties getProvisioningProperties() {
        LtebcLog.i("Ltebc", " ConfigurationManager : getProvisioningProperties() ");
        return mProvisioningProperties;
    }

    /**
     * Overwrites dst with the contents of src. A missing src fails before dst is opened, so dst is
     * left as it was; otherwise closing bOut in the finally flushes the remaining data.
     */
    public void copyFile(File src, File dst) {
        BufferedInputStream bIn = null;
        BufferedOutputStream bOut = null;

        try {
            bIn = new BufferedInputStream(new FileInputStream(src));
            bOut = new BufferedOutputStream(new FileOutputStream(dst));
            Log.d(TAG, "copy File: " + src.getAbsolutePath() + " to " + dst.getAbsolutePath());
            copyBufferedStream(bIn, bOut);
        } catch (IOException exp) {
            Log.d(TAG, "copy File failed");
        } finally {
            try {
                if (bIn != null) {
                    bIn.close();
                }
                if (bOut != null) {
                    bOut.close();
                }
            } catch (IOException exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Drains the stream through a DigestInputStream, logging each chunk as text at verbose level,
     * then prints the MD5 as an unsigned hexadecimal number. BigInteger.toString drops leading
     * zeros, so a digest starting with byte 0x0f gives 31 digits; every comparison uses this same
     * format, so equal inputs still match. Closing dis also closes the given stream, and any
     * caught error yields an empty string.
     */
    private String md5Check(InputStream fis) {
            DigestInputStream dis = null;
            String md5 = "";
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                dis = new DigestInputStream(fis, md);
                byte[] buffer = new byte[10240];
                int byteCount = 0;
                while ((byteCount = dis.read(buffer)) > 0) {
                    String msgString = new String(buffer, 0, byteCount);
                    Log.v(TAG, ":> " + msgString);
                }
                BigInteger hash = new BigInteger(1, md.digest());
                md5 = hash.toString(16);
                Log.d(TAG,"md5Check: " + md5);
            } catch (FileNotFoundException exp) {
                Log.d(TAG, "Could not calculate md5 : exception : " + exp.getStackTrace());
            } catch (NoSuchAlgorithmException exp) {
                Log.d(TAG, "Could not calculate md5 : exception : " + exp.getStackTrace());
            } catch (IOException exp) {
                Log.d(TAG, "Could not calculate md5 : exception : " + exp.getStackTrace());
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException exp) {
                        exp.printStackTrace();
                    }
                }
            }
            return md5;
    }

    /**
     * Opens the file and delegates to the stream variant; a missing file gives an empty string,
     * which callers then compare against the other digest.
     */
    public String md5Check(File file) {
        FileInputStream fis = null;
        String md5 = "";
        try {
            fis = new FileInputStream(file);
            md5 = md5Check(fis);
        } catch (FileNotFoundException exp1) {
            Log.d(TAG, "Could not calculate md5 from file");
        } finally {
            {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException exp2) {
                        exp2.printStackTrace();
                    }
                }
            }
        }
        return md5;
    }

    /*
     * Copies the msc files from the first provisioning directory that holds
     * provisioning_params.xml, when its md5 differs from the last stored one.
     * If no such file is found, all files of the first non-empty directory
     * are copied on first time execution.
     */

    public boolean compareAndCopyProvisioningFile(boolean isFirstTimeFlag) {
        boolean copied = false;
        // Asset folders take priority; the filesystem directories are searched only when
        // copyFilesFromAssets copied nothing.
        if(!copyFilesFromAssets()) { //copy File failed
            Log.d(TAG, "files copy operation from Assets folder failed");
            List<String> oemProvisioningDirs = mProvisioningLocation;
            Log.d(TAG, " oemProvisioningDirs : " + oemProvisioningDirs.toString());
            // Directories are checked in list order, vendor-prefixed first, and the loop ends at
            // the first one holding provisioning_params.xml or any entry at all.
            for (int i = 0; i < oemProvisioningDirs.size(); i++) {
                File oemProvisioningFile = new File(oemProvisioningDirs.get(i) + "/provisioning_params.xml");
                File oemProvisioningDir = new File(oemProvisioningDirs.get(i));
                Log.d(TAG, " Checking dir: " + oemProvisioningDirs.get(i).toString());
                File msdcProvisioningDir = new File(LTEAppHelper.internalDataPath + "/msc");
                if (!msdcProvisioningDir.exists()) {
                    msdcProvisioningDir.mkdir();
                }
                if (oemProvisioningFile.exists()) {
                    Log.d(TAG, "Found file: " + oemProvisioningFile.toString());
                    File msdcProvisioningFile = new File(LTEAppHelper.internalDataPath + "/msc/provisioning_params.xml");
                    String provisioningFileMD5 = md5Check(oemProvisioningFile);
                    if (!msdcProvisioningFile.exists())
                        Log.d(TAG, "The file: msdcProvisioningFile("
                                + msdcProvisioningFile.toString() + ") does not yet exist.");
                    /* find differences and copy file */
                    if(mProvisioningFileMD5 != null && !mProvisioningFileMD5.equals(provisioningFileMD5)) {
                        // Reached only when the digest differs from the stored one, so a repeated
                        // call with an unchanged file copies nothing and returns false. The stored
                        // value lives per instance, so a new instance tries again, though
                        // copyAllFiles then skips files whose digests already match.
                        copyAllFiles(oemProvisioningDir, msdcProvisioningDir);
                        mProvisioningFileMD5 = provisioningFileMD5;
                        Log.d(TAG, "Storing new Provisioning md5(" + mProvisioningFileMD5 + ")");
                        copied = true;
                    }
                    // The search stops here even when nothing was copied, so later directories
                    // never override this one.
                    break;
                } else {
                    Log.d(TAG, "provisioning_params.xml not found, copy all other files from dir : " + oemProvisioningDir);
                    // list returns null when the path is missing or not a directory; such a
                    // directory, like an empty one, is passed over and the next is tried.
                    final String[] list = oemProvisioningDir.list();
                    int filesCount = 0;
                    if (list != null && list.length > 0) {
                        filesCount = list.length;
                    }
                    Log.d(TAG, "filesCount = " + filesCount);
                    if (filesCount > 0) {
                        // Without the first-time flag this directory still ends the search but
                        // nothing is copied; in either case the result stays false.
                        if (isFirstTimeFlag) {
                            /* Check if exists in msc path and copy */
                            copyAllFiles(oemProvisioningDir, msdcProvisioningDir);
                        }
                        break;
                    }
                }
            }
        }
        return copied;
    }

    /**
     * Copies each regular file of the source directory into the target under the same name when
     * their MD5s differ; sub-directories are ignored. A missing target has an empty digest, so its
     * file is copied unless the source digest also failed.
     */
    private void copyAllFiles(File oemProvisioningDir, File msdcProvisioningDir) {
        File[] files = oemProvisioningDir.listFiles();
        if (files != null)
            for (File file : files) {
                if (file.isFile()) {
                    String msdcProvisioningFile = msdcProvisioningDir + "/"
                            + file.getName();
                    File destFile = new File(msdcProvisioningFile);
                    String oemFileMd5 = "";
                    String msdcFileMd5 = "";
                    if (file.exists()) {
                        Log.d(TAG, "Looking MD5 for srcFile : " + file.toString());
                        oemFileMd5 = md5Check(file);
                    }
                    if (destFile.exists()) {
                        Log.d(TAG, "Looking MD5 for destFile : " + file.toString());
                        msdcFileMd5 = md5Check(destFile);
                    }
                    if (!oemFileMd5.equals(msdcFileMd5)) {
                        Log.d(TAG, "Copying file " + file.toString() + " to "+ msdcProvisioningFile);
                        copyFile(file, destFile);
                    }
                }
            }
    }
}
