/*
 * Drives the plug-in from one Robolectric test, printing results and the messages the plug-in
 * sends to the game. It installs an activity as UnityPlayer.currentActivity before any plug-in
 * call, as GameBridge does for the tests. It then reads the locale and gallery path, and writes a
 * PNG into the gallery for the image manager to save and scan. Last, it opens the more-apps dialog
 * and plays its page events by hand.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.CalraTra.BudgeHardwareManager;
import com.LanveTia.NativeImageManager;
import com.LorsaRex.MoreAppsWebViewController;
import com.lanbenex.nativeutilitiesresources.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the game's part: calls the plug-in as the game's scripts do, on a Robolectric device.
 * UnityPlayer (stubs/) prints each message the game receives. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("GetHardwareLocale: " + BudgeHardwareManager.GetHardwareLocale());
        String gallery = NativeImageManager.GetPhotoGalleryPath();
        System.out.println("GetPhotoGalleryPath: " + gallery);

        File photo = new File(gallery, "screenshot.png");
        // A fresh Robolectric device may have no DCIM/Camera folder yet; the result of mkdirs is
        // ignored because the folder may already exist.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 16x16 PNG, so the save and the scan have a decodable image to work on.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Save and scan results are then sent to "PhotoSaver" as SaveResult messages.
        NativeImageManager.InitCallback("PhotoSaver");
        NativeImageManager.SavePhotoToLibrary(photo.getAbsolutePath());
        NativeImageManager.ScanImage(photo.getAbsolutePath());
        // The scan answers from a background thread and disconnects when done.
        for (int i = 0; i < 100 && NativeImageManager.m_Scanner.isConnected(); i++) {
            // At most 100 waits of 50 ms, so the example gives the scan about five seconds.
            Thread.sleep(50);
        }

        MoreAppsWebViewController moreApps = new MoreAppsWebViewController();
        moreApps.Open("MoreApps", "https://example.com/more-apps", true);
        // Robolectric's WebView loads nothing: play the page, its script and a tap on one of its links.
        WebView webView = ReflectionHelpers.getField(moreApps, "m_WebView");
        // Finishing the page makes the controller inject a script that hands the page's HTML to
        // HTMLOUT.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/more-apps");
        // HTML with a head element makes the controller report moreAppsLoaded and show its dialog.
        ReflectionHelpers.callInstanceMethod(shadowOf(webView).getJavascriptInterface("HTMLOUT"), "SetHTML",
                ClassParameter.from(String.class, "<head><title>More apps</title></head>"));
        // A jcallback link goes to the game as the HandleCommand "openStore/app2".
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jcallback://openStore/app2");
        // The close button sends command/close; the Close call that follows sends nothing more.
        ShadowDialog.getLatestDialog().findViewById(R.id.webview_btnClose).performClick();
        moreApps.Close();
    }
}
