package com.qualcomm.ltebc.aidl;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;

/**
 * Storage helpers for the places where captured files are written.
 */
public class FileDownloadUtils {

    private static final String TAG = "AIDL";
    private static FileDownloadUtils sInstance = new FileDownloadUtils();

    public static FileDownloadUtils getInstance() {
        return sInstance;
    }

    private FileDownloadUtils() {
    }

    /**
     * Returns the root of the mounted storage volume that holds the path, or null when no volume
     * holds it.
     */
    public String extractMountPointFromPath(String path, Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = storageManager.getStorageVolume(new File(path));
        if (volume == null || volume.getDirectory() == null) {
            Log.i(TAG, "extractMountPointFromPath: no volume holds " + path);
            return null;
        }
        return volume.getDirectory().getAbsolutePath();
    }

    public boolean isPathWritable(String path) {
        return new File(path).canWrite();
    }

    public void printStorageStatus(String path, Context context) {
        File file = new File(path);
        Log.i(TAG, "printStorageStatus: " + path + " free = " + file.getFreeSpace()
                + ", usable = " + file.getUsableSpace() + ", total = " + file.getTotalSpace());
    }
}
