package stubs.host;

import android.app.Activity;
import android.content.Intent;

import com.velvirix.musicplayer.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app in Robolectric from SplashActivity with the sample library and
 * storage access granted, follows each screen that it opens and prints what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host(true);
        Activity screen = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        while (screen != null) {
            host.run(2000);
            System.out.println("== " + screen.getClass().getSimpleName() + " ==");
            for (String text : Host.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
            screen = host.follow(screen);
        }
    }
}
