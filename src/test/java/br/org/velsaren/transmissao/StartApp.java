package br.org.velsaren.transmissao;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * The README's start: the stand-in server on a free local port, then Splash opened as a user
 * opens it; prints each screen that opens and the text it shows. Not one of the tests (its name
 * keeps it out of `mvn test`): run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer stub = AppDriver.startStub();
        AppDriver.addMp3Decoder();
        System.out.println("Stand-in server at " + stub.url("/server.php"));
        Activity screen = show(AppDriver.launchSplash());
        if (screen instanceof PoliticPrivacy) {
            // the first start: the user agrees to the policy, and Splash opens again
            AppDriver.click(screen.findViewById(R.id.btnAgreePoliticPrivacy));
            System.out.println("Agreed; Splash opens " + AppDriver.nextScreen().getComponent().getShortClassName());
            show(AppDriver.launchSplash());
        }
        stub.stop();
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Activity screen = AppDriver.open(intent);
        TextView song = screen.findViewById(R.id.currentSongTextView);
        if (song != null) {
            AppDriver.waitFor("the song's title", () -> song.length() > 0);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        AppDriver.texts(screen.getWindow().getDecorView()).lines().limit(12).forEach(line ->
                System.out.println("  " + (line.length() > 100 ? line.substring(0, 100) + "…" : line)));
        return screen;
    }
}
