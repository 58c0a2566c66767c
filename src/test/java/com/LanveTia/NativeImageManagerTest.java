/*
 * Tests the image manager on a Robolectric device, with GameBridge capturing what it sends to the
 * game. Each test names the callback object "Gallery" through InitCallback, saves or scans a PNG,
 * and compares the SaveResult messages with what is expected. Saves are checked straight after the
 * call, so their result arrives before the call returns. Scans answer from another thread, so
 * awaitResult polls for them.
 */
package com.LanveTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.GameBridge;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeImageManagerTest extends GameBridge {

    /**
     * Creates the gallery folder and writes an 8x8 PNG into it, so the manager reads a real image.
     * Every call overwrites the same photo.png.
     */
    private static File writePng() throws Exception {
        File dir = new File(NativeImageManager.GetPhotoGalleryPath());
        dir.mkdirs();
        File png = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, until any SaveResult appears. On a
     * timeout it still returns what was sent, and the assertion shows that text as its message.
     */
    private String awaitResult() throws InterruptedException {
        for (int i = 0; i < 100 && !sent().contains("SaveResult"); i++) {
            Thread.sleep(50);
        }
        return sent();
    }

    @Test
    public void galleryPathIsTheCameraFolderOfDcim() {
        // The path ends in a slash, so callers can append a file name directly, as the
        // missing-image test does.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/", NativeImageManager.GetPhotoGalleryPath());
    }

    @Test
    public void savePhotoReportsSuccessOrFailure() throws Exception {
        NativeImageManager.InitCallback("Gallery");
        String photo = writePng().getAbsolutePath();
        NativeImageManager.SavePhotoToLibrary(photo);
        // A path with no file behind it gives FAILURE.
        NativeImageManager.SavePhotoToLibrary("/no/such/photo.png");
        // Storage fails while the second image is written: the insert returns null, no exception.
        shadowOf(UnityPlayer.currentActivity.getContentResolver()).registerOutputStreamSupplier(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), () -> {
                    // The supplier throws only when a stream is opened for row "2" of the images
                    // table, so only the save that writes that row fails.
                    throw new IllegalStateException("storage unavailable");
                });
        NativeImageManager.SavePhotoToLibrary(photo);

        // One message per save, in call order: SUCCESS for the first save, then FAILURE for the
        // missing file and for the storage error.
        assertEquals(message("Gallery", "SaveResult", "SUCCESS") + "\n"
                + (message("Gallery", "SaveResult", "FAILURE") + "\n").repeat(2), sent());
    }

    @Test
    public void scanOfAnExistingImageReportsSuccess() throws Exception {
        NativeImageManager.InitCallback("Gallery");
        NativeImageManager.ScanImage(writePng().getAbsolutePath());

        // awaitResult is called twice, first for the failure message and then for the check. The
        // second call returns at once because the result has already arrived.
        assertTrue(awaitResult(), awaitResult().contains(message("Gallery", "SaveResult", "SUCCESS")));
    }

    @Test
    public void scanOfAMissingImageReportsFailure() throws Exception {
        NativeImageManager.InitCallback("Gallery");
        NativeImageManager.ScanImage(NativeImageManager.GetPhotoGalleryPath() + "missing.png");

        assertTrue(awaitResult(), awaitResult().contains(message("Gallery", "SaveResult", "FAILURE")));
    }
}
