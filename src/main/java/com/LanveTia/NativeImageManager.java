/*
 * Connects a Unity app to Android's media store for saved images and reports each outcome back to
 * Unity. InitCallback sets the Unity object name that every result message goes to, so it should
 * be called before ScanImage or SavePhotoToLibrary. ScanImage stores the path in static fields and
 * connects a media scanner. Once connected, the receiver scans that path, sends a SaveResult of
 * "SUCCESS" or "FAILURE" depending on whether the file exists, and disconnects. SavePhotoToLibrary
 * inserts the image directly and reports in the same way.
 */
package com.LanveTia;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;

public class NativeImageManager {

    public static File m_File;
    public static String m_CallbackName = "";
    /**
     * MediaScannerReceiver reads these statics when its callbacks fire, so they hold the values
     * from the most recent ScanImage call.
     */
    public static MediaScannerConnection m_Scanner;
    public static String m_ImagePath;

    public static void ScanImage(String absolutePath){

        m_File = new File(absolutePath);
        m_ImagePath = absolutePath;

        m_Scanner = new MediaScannerConnection(UnityPlayer.currentActivity,
                new MediaScannerReceiver());

        m_Scanner.connect();
    }

    public static void InitCallback(String callbackName){
        m_CallbackName = callbackName;
    }

    private static class MediaScannerReceiver implements MediaScannerConnection.MediaScannerConnectionClient {

        @Override
        public void onMediaScannerConnected() {
            // Scanning can only start once the connection is established, so it is requested here
            // and not in ScanImage.
            m_Scanner.scanFile(
                    m_ImagePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (m_File.exists()) {

                UnityPlayer.UnitySendMessage(m_CallbackName, "SaveResult", "SUCCESS");

                Log.i("ExternalStorage", " Scanned " + m_ImagePath + ":");
                Log.i("ExternalStorage", " -> uri=" + uri);

                m_Scanner.disconnect();
            }else{
                UnityPlayer.UnitySendMessage(m_CallbackName, "SaveResult", "FAILURE");

                m_Scanner.disconnect();
            }
        }
    }

    // This will save the given image to the android default location
    public static void SavePhotoToLibrary(String path) {
        try {
            String url = MediaStore.Images.Media.insertImage(UnityPlayer.currentActivity.getContentResolver(), path, "", "");
            // insertImage returns null when the insert fails, and that case is reported as
            // FAILURE.
            UnityPlayer.UnitySendMessage(m_CallbackName, "SaveResult", url != null ? "SUCCESS" : "FAILURE");
        } catch (FileNotFoundException e) {
            UnityPlayer.UnitySendMessage(m_CallbackName, "SaveResult", "FAILURE");
            e.printStackTrace();
        }
    }

    public static String GetPhotoGalleryPath(){
        // The result has "/Camera/" appended to the public DCIM directory, trailing slash
        // included.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
    }
}
