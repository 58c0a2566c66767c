/*
 * Tests the more-apps controller through Robolectric's WebView shadow. The shadow loads nothing,
 * so each test reads the private m_WebView and m_Dialog by reflection and fires the WebViewClient
 * callbacks by hand. The tests play the page finishing, its HTML arriving, load errors, link taps,
 * key presses and dismissals. They then compare the HandleCommand messages sent to "MoreApps" with
 * what GameBridge captured. The dialog stays hidden until the page's HTML comes back.
 */
package com.LorsaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lanbenex.nativeutilitiesresources.R;
import com.unity3d.player.GameBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsWebViewControllerTest extends GameBridge {

    private static final String URL = "https://example.com/more";

    /**
     * JUnit builds a new test instance for each test, so each test gets its own controller.
     */
    private final MoreAppsWebViewController m_MoreApps = new MoreAppsWebViewController();

    /**
     * Reads m_WebView after every Open, so a second call returns whatever that call left in the
     * field.
     */
    private WebView open(boolean caching) {
        m_MoreApps.Open("MoreApps", URL, caching);
        return ReflectionHelpers.getField(m_MoreApps, "m_WebView");
    }

    private Dialog dialog() {
        return ReflectionHelpers.getField(m_MoreApps, "m_Dialog");
    }

    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /** Plays the page: it finishes loading and its script hands the HTML to HTMLOUT. */
    private static void finishPage(WebView webView, String html) {
        client(webView).onPageFinished(webView, URL);
        ((MoreAppsWebViewController.JavaScriptGetHTML) shadowOf(webView).getJavascriptInterface("HTMLOUT")).SetHTML(html);
    }

    /**
     * Commands reach the game as HandleCommand on the object name given to Open.
     */
    private String command(String command) {
        return message("MoreApps", "HandleCommand", command);
    }

    @Test
    public void openLoadsTheUrlWithJavaScriptAndTheCacheModeAsked() {
        WebView webView = open(false);

        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Open with caching false gives LOAD_NO_CACHE; with true it gives LOAD_DEFAULT, as the
        // last assertion checks.
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());
        // The close button gets a state-list drawable rather than a single image.
        assertTrue(((ImageButton) dialog().findViewById(R.id.webview_btnClose)).getDrawable() instanceof StateListDrawable);

        assertEquals(WebSettings.LOAD_DEFAULT, open(true).getSettings().getCacheMode());
    }

    @Test
    public void pageHtmlReportsLoadedAndShowsTheDialog() {
        WebView webView = open(false);
        client(webView).onPageFinished(webView, URL);
        // Finishing the page loads a javascript: URL that passes the HTML to HTMLOUT.SetHTML;
        // until that HTML comes back, no message is sent and the dialog stays hidden.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:HTMLOUT.SetHTML("));
        assertFalse(dialog().isShowing());

        finishPage(webView, "<head></head>");

        assertEquals(command("command/moreAppsLoaded") + "\n", sent());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void noHtmlOrALoadErrorReportsAnError() {
        // Null HTML counts as a failed load.
        finishPage(open(false), null);
        // A failed load shows an error page, which then finishes loading too.
        WebView webView = open(false);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        client(webView).onReceivedError(webView, -2, "offline", URL);
        client(webView).onPageFinished(webView, URL);

        // After an error, finishing the page injects no HTML script, so the last URL stays the
        // page itself.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // One error for the null HTML and one for the failed load; neither shows the dialog.
        assertEquals(command("command/moreAppsError") + "\n" + command("command/moreAppsError") + "\n", sent());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void callbackLinksReachTheGameAndOtherLinksNavigate() {
        WebView webView = open(false);

        // A jcallback link is consumed, and its path, here "buy/app1", goes to the game. Other
        // links return false, so the WebView navigates itself and nothing is sent.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, "jcallback://buy/app1"));
        assertFalse(client(webView).shouldOverrideUrlLoading(webView, "https://example.com/app1"));
        assertEquals(command("buy/app1") + "\n", sent());
    }

    @Test
    public void closeButtonBackKeyAndDismissalSendClose() {
        WebView webView = open(false);
        finishPage(webView, "<head></head>");
        // View offers no getter for its key listener, so it is read from the private
        // mListenerInfo.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");

        dialog().findViewById(R.id.webview_btnClose).performClick();
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // Back is consumed and sends close; other keys are not consumed and send nothing.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        dialog().dismiss();
        // Dialog dispatches its dismiss listener through the main looper, so the looper is idled
        // before sent() is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The three closes come from the button, the back key and the dismissal.
        assertEquals(command("command/moreAppsLoaded") + "\n" + (command("command/close") + "\n").repeat(3), sent());
    }

    @Test
    public void hideHidesAndCloseDismissesWithoutSendingClose() {
        WebView webView = open(false);
        finishPage(webView, "<head></head>");
        Dialog dialog = dialog();

        // Hide and Show toggle the same dialog and send nothing.
        m_MoreApps.Hide();
        assertFalse(dialog.isShowing());
        m_MoreApps.Show();
        assertTrue(dialog.isShowing());
        m_MoreApps.Close();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Close dismisses the dialog and clears m_Dialog. Unlike the dismissal in the previous
        // test, it sends no close.
        assertNull(dialog());
        assertEquals(command("command/moreAppsLoaded") + "\n", sent());
    }

    @Test
    public void sendToAnalyticsRunsThePageFunction() {
        WebView webView = open(false);
        m_MoreApps.SendToAnalytics();

        // SendToAnalytics calls the page's sendToAnalytics function through a javascript: URL.
        assertEquals("javascript:sendToAnalytics();", shadowOf(webView).getLastLoadedUrl());
    }
}
