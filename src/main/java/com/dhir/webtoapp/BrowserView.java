/*
 * A WebView subclass that reports page progress and error state to one Listener, and sends
 * file-upload requests from the page through an activity chooser. initialize installs the clients,
 * loadFromIntent picks the first URL, and handleActivityResult completes a pending upload. The
 * hosting Activity must forward its results here for an upload to finish.
 */
package com.dhir.webtoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserView extends WebView {
    private static final int REQUEST_FILE = 1;
    /**
     * The clients installed by initialize call this without a null check, so it must be set before
     * any page starts loading.
     */
    private Listener listener;
    /**
     * Pending upload callback, set in onShowFileChooser and cleared in handleActivityResult.
     */
    private ValueCallback<Uri[]> fileCallback;

    public interface Listener {
        void onProgressChanged(WebView view, int progress);

        void onErrorStateChanged(boolean showError);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void initialize() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onErrorStateChanged(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onErrorStateChanged(true);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                listener.onProgressChanged(view, progress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileCallback = callback;
                ((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_FILE);
                // Returning true tells WebView that the callback will be answered.
                return true;
            }
        });
    }

    public void loadFromIntent(Intent intent, String startUrl) {
        String burl = intent.getStringExtra("burl");
        // An intent "burl" extra takes priority over startUrl.
        loadUrl(burl != null ? burl : startUrl);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_FILE && fileCallback != null) {
            Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
            // A cancel or missing data hands null to the page; clearing the field stops a later
            // result from reaching a callback that was already answered.
            fileCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            fileCallback = null;
        }
    }
}
