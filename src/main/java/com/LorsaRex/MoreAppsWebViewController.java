package com.LorsaRex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.unity3d.player.UnityPlayer;

public class MoreAppsWebViewController implements Runnable {

    /**
     * Only Close sets this, just before dismissing, so the dismiss listener can tell an explicit
     * close from any other dismissal.
     */
    private    boolean                m_DidCloseManually = false;
    private    String                m_CallbackObjectName;
    private    String                m_URL;
    private    boolean                m_WebViewCaching;

    private    Dialog                m_Dialog;
    private    WebView               m_WebView;

    /**
     * Links starting with this prefix are treated as commands for Unity instead of navigation.
     */
    private    static final String   CALLBACK_KEY = "jcallback://";

    private    JavaScriptGetHTML m_JavaScriptGetHTML;

    class    JavaScriptGetHTML {
        private    String                m_Html;
        private    MoreAppsWebViewController m_MoreApps;

        public JavaScriptGetHTML(MoreAppsWebViewController moreApps) {
            m_MoreApps = moreApps;
        }

        public String    GetHTML() {
            return m_Html;
        }

        /**
         * The injected page script calls this on a WebView background thread, not the UI thread;
         * after storing the markup it hands off to ContinueOnPageFinished to choose between loaded
         * and error.
         */
        @JavascriptInterface
        public void SetHTML(String html) {
            m_Html = html;

            if (m_MoreApps != null) {
                m_MoreApps.ContinueOnPageFinished();
            }
        }
    }

    /**
     * The dialog teardown is posted to the UI thread, but the references below are cleared at once
     * on the calling thread, so a later ContinueOnPageFinished sees a null m_JavaScriptGetHTML and
     * reports an error.
     */
    public void Close() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_Dialog != null) {
                    // Set before dismissing so the dismiss listener does not also send
                    // "command/close".
                    m_DidCloseManually = true;
                    m_Dialog.hide();
                    m_Dialog.dismiss();
                    m_Dialog = null;
                }
            }
        });

        m_WebView = null;
        m_CallbackObjectName = null;
        m_URL = null;
        m_JavaScriptGetHTML = null;
    }

    public void ContinueOnPageFinished() {
        // m_JavaScriptGetHTML is null after Close; otherwise missing markup counts as a failed
        // load. The dialog is shown only on the success branch.
        if ((m_JavaScriptGetHTML == null) || (m_JavaScriptGetHTML.GetHTML() == null)) {
            HandleCommand("command/moreAppsError");
        } else {
            HandleCommand("command/moreAppsLoaded");

            Show();
        }
    }

    public void HandleCommand(String command) {
        // Every command reaches Unity as a HandleCommand message on the object named in Open.
        UnityPlayer.UnitySendMessage(m_CallbackObjectName, "HandleCommand", command);
    }

    public boolean HandleCommand(WebView webView, String url) {
        // remove call back key prefix
        if (url.startsWith(CALLBACK_KEY)) {
            HandleCommand(url.substring(CALLBACK_KEY.length(), url.length()));

            return true;
        }

        return false;
    }

    /**
     * Hide keeps the dialog and WebView for a later Show; when no dialog exists, both Hide and
     * Show fall back to Close to clear the remaining state.
     */
    public void Hide() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_Dialog != null) {
                    m_Dialog.hide();
                } else {
                    Close();
                }
            }
        });
    }

    public void OnPageFinished(WebView view, String url) {
        if (m_WebView != null) {
            // This runs only for pages that finished without a reported error. The script passes
            // the document markup, wrapped in head tags, to SetHTML, which continues the flow.
            m_WebView.loadUrl("javascript:HTMLOUT.SetHTML('<head>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+" +
                    "'</head>');");
        }
    }

    /**
     * This only stores the settings; run builds the dialog later on the UI thread, so m_Dialog can
     * still be null right after this returns.
     */
    public void Open(String callbackObjectName, String url, boolean webViewCaching) {
        m_URL = url;
        m_CallbackObjectName = callbackObjectName;
        m_WebViewCaching = webViewCaching;

        //  Build the dialog on the UI thread:
        UnityPlayer.currentActivity.runOnUiThread(this);
    }

    public void SendToAnalytics() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_WebView != null) {
                    // Calls a sendToAnalytics function that the loaded page must define; the call
                    // is posted to the UI thread like the other WebView calls.
                    m_WebView.loadUrl("javascript:sendToAnalytics();");
                }
            }
        });
    }

    public void Show() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_Dialog != null) {
                    m_Dialog.show();
                } else {
                    Close();
                }
            }
        });
    }

    @Override
    public void run() {
        m_Dialog = new Dialog(UnityPlayer.currentActivity);
        // Reset so that a dialog created by a new Open reports dismissals again after an earlier
        // Close.
        m_DidCloseManually = false;

        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_Dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(m_Dialog.getWindow().getAttributes());
        // These full-size attributes are applied after the content view is set and loading has
        // begun.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Hide the navigation buttons
        m_Dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );


        // Load layout

        int layout = UnityPlayer.currentActivity.getResources().getIdentifier("webviewtheme",
                "layout", UnityPlayer.currentActivity.getPackageName());
        // The layout and view ids are looked up by resource name at runtime, so the layout must
        // contain views named webview and webview_btnClose.
        m_Dialog.setContentView(layout);

        int webView_ID = UnityPlayer.currentActivity.getResources().getIdentifier("webview", "id", UnityPlayer.currentActivity.getPackageName());
        m_WebView = m_Dialog.findViewById(webView_ID);
        m_WebView.getSettings().setJavaScriptEnabled(true);

        // With caching off, every load skips the cache; otherwise the WebView's default cache
        // rules apply.
        if (!m_WebViewCaching) {
            m_WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            m_WebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        m_JavaScriptGetHTML = new JavaScriptGetHTML(this);

        // The name HTMLOUT must match the one used in the script injected by OnPageFinished.
        m_WebView.addJavascriptInterface(m_JavaScriptGetHTML, "HTMLOUT");

        m_WebView.setWebViewClient(new WebViewClient() {
            // This flag belongs to this client, so once an error is reported, later page finishes
            // for this dialog are ignored.
            private boolean m_LoadFailed = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!m_LoadFailed) {
                    OnPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors only report "command/moreAppsError"; the error page that then
                // finishes loading is not reported as loaded, so the dialog is not shown.
                m_LoadFailed = true;
                HandleCommand("command/moreAppsError");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return HandleCommand(webView, url);
            }
        });



        // manage close button selector state

        // get close button
        int btnClose_ID = UnityPlayer.currentActivity.getResources().getIdentifier("webview_btnClose", "id", UnityPlayer.currentActivity.getPackageName());
        ImageButton btnClose = m_Dialog.findViewById(btnClose_ID);

        // set selector as image of button
        int buttonImageSelector = UnityPlayer.currentActivity.getResources().getIdentifier("webview_image_button_selector", "layout", UnityPlayer.currentActivity.getPackageName());
        btnClose.setImageDrawable(UnityPlayer.currentActivity.getResources().getDrawable(buttonImageSelector));


        // commands
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not dismiss anything itself; it only reports "command/close" to
                // Unity.
                HandleCommand("command/close");
            }
        });

        m_WebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the back key stops the WebView from navigating back and routes closing
                // through the same command.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    HandleCommand("command/close");

                    return true;
                }

                return false;
            }
        });

        m_WebView.loadUrl(m_URL);
        m_Dialog.getWindow().setAttributes(params);

        m_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissals that do not go through Close still notify Unity with "command/close".
                if (!m_DidCloseManually) {
                    HandleCommand("command/close");
                }
            }
        });
    }


}
