/*
 * Fades the splash image to full opacity over one second, waits half a second more, then opens
 * MainActivity and finishes itself. When the launch extras hold a "url" key, MainActivity starts
 * with action "deeplink" and the value under "burl" instead of the plain start. The
 * startnotification flag keeps the two starts exclusive. Back presses are ignored while the splash
 * shows.
 */
package com.dalnezo.com;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    /**
     * Empty, so back presses neither close the splash nor interrupt the hand-off.
     */
    @Override
    public void onBackPressed() {

    }

    public void startMainActivity() {
        startActivity(new Intent(getApplication(), com.dalnezo.com.MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final ImageView image = findViewById(R.id.splashimage);
        // Created on the main thread during onCreate, so the delayed runnable runs there as well.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Bundle extras = getIntent().getExtras();
                boolean startnotification = false;
                if (extras != null) {
                    // A "url" extra comes from a tapped notification: pass it on as a deep link
                    for (String key : getIntent().getExtras().keySet()) {
                        // Bundle keys are unique, so this matches at most once and starts at most
                        // one deep link.
                        if (key.equals("url")) {
                            startnotification = true;
                            String value = getIntent().getExtras().getString(key);
                            Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
                            myIntent.setAction("deeplink");
                            myIntent.putExtra("burl", value);
                            startActivity(myIntent);
                            finish();

                        }
                    }

                }
                // Skipped when the deep-link branch has already started MainActivity, which
                // prevents a second start.
                if (!startnotification) {
                    startMainActivity();
                }

            }
        };

        image.animate()
                .setDuration(1000)
                .alpha(1.0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Runs the routing 500 ms after the 1000 ms fade ends, about 1.5 s after
                        // onCreate.
                        handler.postDelayed(r, 500);


                    }
                });

    }
}
