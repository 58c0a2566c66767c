package com.LanveTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.unity3d.player.GameBridge;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeImageManagerTest extends GameBridge {

    private static File writePng() throws Exception {
        File dir = new File(NativeImageManager.GetPhotoGalleryPath());
        dir.mkdirs();
        File png = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private String awaitResult() throws InterruptedException {
        for (int i = 0; i < 100 && !sent().contains("SaveResult"); i++) {
            Thread.sleep(50);
        }
        return sent();
    }

    @Test
    public void galleryPathIsTheCameraFolderOfDcim() {
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/", NativeImageManager.GetPhotoGalleryPath());
    }

    @Test
    public void savePhotoReportsSuccessOrFailure() throws Exception {
        NativeImageManager.InitCallback("Gallery");
        NativeImageManager.SavePhotoToLibrary(writePng().getAbsolutePath());
        NativeImageManager.SavePhotoToLibrary("/no/such/photo.png");

        assertEquals(message("Gallery", "SaveResult", "SUCCESS") + "\n"
                + message("Gallery", "SaveResult", "FAILURE") + "\n", sent());
    }

    @Test
    public void scanOfAnExistingImageReportsSuccess() throws Exception {
        NativeImageManager.InitCallback("Gallery");
        NativeImageManager.ScanImage(writePng().getAbsolutePath());

        assertTrue(awaitResult(), awaitResult().contains(message("Gallery", "SaveResult", "SUCCESS")));
    }

    @Test
    public void scanOfAMissingImageReportsFailure() throws Exception {
        NativeImageManager.InitCallback("Gallery");
        NativeImageManager.ScanImage(NativeImageManager.GetPhotoGalleryPath() + "missing.png");

        assertTrue(awaitResult(), awaitResult().contains(message("Gallery", "SaveResult", "FAILURE")));
    }
}
