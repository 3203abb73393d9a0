/*
 * Hosts the app's web portal in a BrowserView and keeps a progress bar and an error layout in step
 * with the view's listener callbacks. Both the launch intent and later intents go through
 * loadFromIntent and then handleIntent, so a VIEW link with data can replace the first load with a
 * portal path. Page scripts reach the JsBridge object under the name "android". Each bridge method
 * moves to the UI thread and acts only while the current page is on the portal host. Back
 * navigation walks the web history before it asks to exit.
 */
package com.dalnezo.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dhir.webtoapp.BrowserView;
import com.dhir.webtoapp.HttpHelper;
import com.google.firebase.iid.FirebaseInstanceId;

public class MainActivity extends AppCompatActivity {
    /**
     * Passed to loadFromIntent with each incoming intent, in both onCreate and onNewIntent.
     */
    public String startUrl = "https://app-portal.example/mobile_app/walkthrough";
    private BrowserView browserView;
    private RelativeLayout errorLayout;
    private String appName;
    SharedPreferences prefs;

    private void handleIntent(Intent intent) {
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        // Only VIEW intents that carry a data URI are handled, and only the URI's path is kept. It
        // is appended to the portal base, so the host is always the portal's whatever host the
        // link named; a link with path "/offers" loads the base string followed by "/offers".
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
            String path = appLinkData.getPath();
            this.browserView.loadUrl("https://app-portal.example/" + path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded after the superclass call so the browser view sees every activity result with
        // its request and result codes.
        browserView.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Web history is used up first; the exit prompt appears only when the view has no earlier
        // page to return to.
        if (browserView.canGoBack()) {
            browserView.goBack();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle("Exit " + appName);

            // Setting Dialog Message
            alertDialog.setMessage("Are you sure you want to exit?");

            // on pressing Yes button
            alertDialog.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int which) {
                    // Calls the superclass back handling directly, which bypasses this override so
                    // the prompt is not shown again.
                    MainActivity.super.onBackPressed();
                }
            });

            // on pressing No button
            alertDialog.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
                // Left empty: the dialog closes by itself and the activity stays open.
                public void onClick(android.content.DialogInterface dialog, int which) {
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("firstlaunch", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        appName = getResources().getString(R.string.app_name);
        errorLayout = findViewById(R.id.errorlayout);

        browserView = findViewById(R.id.browserview);

        // Registered before initialize and before any page loads, so the first page can already
        // call the bridge.
        browserView.addJavascriptInterface(new JsBridge(this), "android");


        final ProgressBar progressBar = findViewById(R.id.progressBar2);
        final ProgressBar centerProgress = findViewById(R.id.centerpb);

        browserView.initialize();
        browserView.setListener(new BrowserView.Listener() {
            public void onProgressChanged(WebView view, int progress) {
                // Any progress event hides the centre spinner. Below 100 the top bar shows the
                // value, so 40 shows a bar at 40, and 100 hides both indicators.
                if (progress < 100) {
                    centerProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {

                    centerProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                }

            }

            public void onErrorStateChanged(boolean showError) {
                errorLayout.setVisibility(showError ? View.VISIBLE : View.GONE);
            }
        });
        browserView.loadFromIntent(getIntent(), startUrl);
        // Runs after loadFromIntent, so a VIEW link with data issues a second load that supersedes
        // the first.
        handleIntent(getIntent());


    }

    @Override
    protected void onNewIntent(Intent intent) {
        browserView.loadFromIntent(intent, startUrl);
        // Keeps the same order as onCreate: loadFromIntent first, then the VIEW-link check.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Reloads the current page; the View argument lets this serve as a view click handler.
     */
    public void tryagain(View v) {
        browserView.reload();
    }

    // Methods exposed to the page's JavaScript as "android"
    public class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        /**
         * String.valueOf turns a null URL into "null", so before any page loads this returns false
         * instead of throwing.
         */
        boolean onPortal() {
            return String.valueOf(browserView.getUrl()).startsWith("https://app-portal.example/");
        }

        @JavascriptInterface
        public void showToast(final String uid) {
            // Bridge calls arrive off the UI thread, and WebView methods such as getUrl must run
            // on it. For that reason the portal check and the work are posted there.
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!onPortal()) return;
                    String fcm_token = FirebaseInstanceId.getInstance().getToken();
                    // The token comes first and the uid field follows it, so token "abc" and uid
                    // "42" give "abc&uid=42"; a null token becomes the text "null".
                    String post_data = fcm_token + "&uid=" + uid;
                    HttpHelper.post("https://app-portal.example/fcm/token_update", "fcm_token_update", post_data);
                }
            });
        }


        @JavascriptInterface
        public void showToast1(final String url) {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!onPortal()) return;
                    try {
                        Intent openBrowse = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(url));
                        startActivity(openBrowse);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(context, "Invalid url, " + e.getMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToastMessage(final String url) {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (!onPortal()) return;
                    // Unlike showToast1, this opens the URL inside this view, and the toast then
                    // echoes it.
                    browserView.loadUrl(url);
                    Toast toast = Toast.makeText(context, url, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }

    }

}
