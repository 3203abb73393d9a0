/*
 * Robolectric tests that drive the splash screen, the main web screen, its JavaScript bridge and
 * the push-message service, checking results through Robolectric shadows. start(Intent) rebuilds
 * MainActivity and refreshes the shared web and bridge fields, so a test that needs a different
 * launch intent calls it again. launch runs SplashActivity through its fade and returns the intent
 * it starts next.
 */
package com.dalnezo.com;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String LINK = "https://app-portal.example/offers/3";
    private static final String OTHER = "https://other.example/";
    private MainActivity activity;
    private ShadowWebView web;
    private MainActivity.JsBridge bridge;

    /**
     * Expects a 1000 ms fade that ignores Back: at 400 ms the splash is still open, and after 1600
     * ms in total the image is fully opaque and the activity is finishing.
     */
    private Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        View image = splash.findViewById(R.id.splashimage);
        assertEquals(1000, image.animate().getDuration());
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(1f, image.getAlpha(), 0f);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Before
    public void start() {
        start(new Intent());
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        web = shadowOf((WebView) activity.findViewById(R.id.browserview));
        // The bridge is the object MainActivity registers as the JavaScript interface named
        // "android".
        bridge = (MainActivity.JsBridge) web.getJavascriptInterface("android");
    }

    @Test
    public void launchFadesInThenOpensMain() {
        assertEquals(MainActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
    }

    @Test
    public void notificationUrlOpensAsDeepLink() {
        Intent main = launch(new Intent().putExtra("url", LINK));
        // The splash is expected to turn a "url" extra into a launch with action "deeplink", which
        // MainActivity then loads.
        assertEquals("deeplink", main.getAction());
        start(main);
        assertEquals(LINK, web.getLastLoadedUrl());
    }

    @Test
    public void showsPortalWithProgress() {
        assertEquals(activity.startUrl, web.getLastLoadedUrl());
        ProgressBar bar = activity.findViewById(R.id.progressBar2);
        // Mid-load progress should show the top bar at that value and hide the centre spinner;
        // progress of 100 hides the bar.
        web.getWebChromeClient().onProgressChanged(null, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(VISIBLE, bar.getVisibility());
        assertEquals(GONE, activity.findViewById(R.id.centerpb).getVisibility());
        web.getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(GONE, bar.getVisibility());
    }

    @Test
    public void loadErrorShowsTryAgain() {
        ViewGroup error = activity.findViewById(R.id.errorlayout);
        web.getWebViewClient().onReceivedError(null, -2, "offline", LINK);
        assertEquals(VISIBLE, error.getVisibility());
        // The error layout's second child is expected to be the retry control, which reloads the
        // page.
        error.getChildAt(1).performClick();
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageStarted(null, LINK, null);
        assertEquals(GONE, error.getVisibility());
    }

    @Test
    public void appLinkOpensItsPath() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-portal.example/jobs")));
        // The expected URL keeps a double slash: the host, then "/", then the path "/jobs", which
        // already starts with a slash. onNewIntent follows the same rule for /offers/3.
        assertEquals("https://app-portal.example//jobs", web.getLastLoadedUrl());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals("https://app-portal.example//offers/3", web.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackThenAsksToExit() {
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // The negative button comes first, because choosing the positive one finishes the activity
        // and no further check could run.
        for (int button : new int[]{android.R.id.button2, android.R.id.button1}) {
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Exit Dalnezo", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
            dialog.findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
            // Only button1, the positive choice, should finish the activity.
            assertEquals(button == android.R.id.button1, activity.isFinishing());
        }
    }

    @Test
    public void bridgePostsPushTokenWithUid() throws Exception {
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port for the local server.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/fcm/token_update", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
        });
        server.start();
        // Sends every https URL to the local server, keeping path and query through getFile; the
        // JVM accepts this factory only once per run.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws java.io.IOException {
                return new URL("http://localhost:" + server.getAddress().getPort() + url.getFile()).openConnection();
            }
        });
        FirebaseApp.initializeApp(activity);
        // This call is expected to POST to /fcm/token_update with the uid, with the token part
        // reading null in this run.
        bridge.showToast("u42");
        // The post runs on a background thread, so the test waits up to 10 seconds for the body.
        assertEquals("fcm_token_update=null&uid=u42", bodies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void bridgeOpensLinkOutsideOrToastsWhy() {
        bridge.showToast1(LINK);
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        // With checkActivities on, starting an intent that no activity resolves fails, so the
        // mailto link must end in the "Invalid url, " toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.showToast1("mailto:a");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid url, "));
    }

    @Test
    public void bridgeOpensLinkInside() {
        bridge.showToastMessage(OTHER);
        // Unlike OTHER, the LINK call is expected to change neither the loaded page nor the latest
        // toast.
        bridge.showToastMessage(LINK);
        assertEquals(OTHER, web.getLastLoadedUrl());
        assertEquals(OTHER, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserHandsPickOrCancelToPage() {
        Uri[][] received = new Uri[1][];
        web.getWebChromeClient().onShowFileChooser(null, value -> received[0] = value, null);
        // The captured picker intent is reused to deliver both the picked result and the later
        // cancel.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(LINK)));
        assertEquals(LINK, received[0][0].toString());
        web.getWebChromeClient().onShowFileChooser(null, value -> received[0] = value, null);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancel must hand the page null, not an empty array.
        assertNull(received[0]);
    }

    @Test
    public void pushMessagePostsNotificationOpeningSplash() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString("offer", "3");
        service.onMessageReceived(new RemoteMessage(data));
        // The gcm.n.* keys make RemoteMessage expose a notification part with this title and body;
        // "gcm.n.e" set to "1" marks it as a notification message.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Sale");
        data.putString("gcm.n.body", "Half price");
        for (String url : new String[]{null, LINK}) {
            data.putString("url", url);
            service.onMessageReceived(new RemoteMessage(data));
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("promo_notices", notification.getChannelId());
            assertEquals("Sale", shadowOf(notification).getContentTitle());
            assertEquals("Half price", shadowOf(notification).getContentText());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
            // On the null pass, the tap intent must carry no url extra, so getStringExtra returns
            // null.
            assertEquals(url, tap.getStringExtra("url"));
        }
        assertNotNull(manager.getNotificationChannel("promo_notices"));
    }
}
