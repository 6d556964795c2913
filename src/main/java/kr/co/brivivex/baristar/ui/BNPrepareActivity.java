/*
 * Splash-screen base activity: showSplashView waits on a background thread and then calls the
 * preparingDone hook, which subclasses override.
 */
package kr.co.brivivex.baristar.ui;

import android.os.Bundle;

public class BNPrepareActivity extends BNActivity {
    /**
     * The value is in milliseconds. At 100 ms per step, the full wait takes 20 sleeps.
     */
    protected static long splashTime = 2000;
    protected boolean active = true;

    private final String TAG = BNPrepareActivity.class.getSimpleName();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showSplashView(){
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Setting active to false ends the wait after the current 100 ms sleep.
                    while (active && (waited < splashTime)) {
                        sleep(100);
                        if (active) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // This runs even after an interrupt, and it runs on the background thread, not
                    // the UI thread.
                    preparingDone();
                }
            }
        };
        splashTread.start();
    }

    public void preparingDone(){
    }

    public void preparingFailed(){
    }
}
