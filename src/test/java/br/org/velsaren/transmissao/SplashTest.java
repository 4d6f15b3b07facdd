/*
 * Checks where Splash routes and which error dialog it shows. The routing follows StubServer's
 * settings, which are exactly what /server.php answers. Without stored policy acceptance Splash
 * opens PoliticPrivacy. After acceptance it opens TransmissaoActivity with the loaded settings and
 * WebRadioActivity with status "0". A missing status, a missing radio key, an unreachable server
 * and no active network each give a dialog with its own message. Each test edits stub.settings
 * before building Splash, because the answer is fetched when Splash starts.
 */
package br.org.velsaren.transmissao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** The start (Splash) and the privacy policy, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = AppDriver.startStub();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Waits for the error dialog that Splash shows. */
    private static AlertDialog errorDialog() {
        // Polls until any dialog is recorded. Callers run ShadowDialog.reset between cases, so an
        // older dialog is not returned instead.
        AppDriver.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void routesToThePolicyFirstThenByTheServersStatus() {
        // No acceptance stored yet, so the first screen is the policy.
        assertEquals(PoliticPrivacy.class.getName(), screen(AppDriver.launchSplash()));
        AppDriver.acceptPolicy();
        assertEquals(TransmissaoActivity.class.getName(), screen(AppDriver.launchSplash()));
        // Splash stores the server's video id under "youtubeId" in the serverData preferences.
        assertEquals("videoAoVivo1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("serverData", Context.MODE_PRIVATE).getString("youtubeId", null));
        // With status 0 Splash routes to the web radio instead of the transmission screen.
        stub.settings.setProperty("status", "0");
        assertEquals(WebRadioActivity.class.getName(), screen(AppDriver.launchSplash()));
    }

    @Test
    public void eachServerFaultShowsItsDialogWhoseButtonsRestartOrClose() {
        // With the key removed, serverJson leaves "status" out of the JSON, which gives the
        // "#Status1" message.
        stub.settings.remove("status");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog dialog = errorDialog();
        assertTrue(message(dialog).endsWith("#Status1"));
        // The positive button starts Splash again and finishes the current one.
        AppDriver.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Splash.class.getName(), screen(AppDriver.nextScreen()));
        assertTrue(splash.isFinishing());

        stub.settings.setProperty("status", "1");
        // With status 1 but no radio key the message ends "#Status2"; the negative button only
        // finishes Splash.
        stub.settings.remove("radio");
        ShadowDialog.reset();
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        dialog = errorDialog();
        assertTrue(message(dialog).endsWith("#Status2"));
        AppDriver.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(splash.isFinishing());

        // Once the server is stopped the request fails, and the dialog names server.php.
        stub.stop();
        ShadowDialog.reset();
        Robolectric.buildActivity(Splash.class).setup();
        assertTrue(message(errorDialog()).endsWith("#Server.php"));
    }

    @Test
    public void withoutNetworkSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how "no connection" is simulated.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals("Não há conexão com a internet!", message(errorDialog()));
    }

    @Test
    public void agreeingToThePolicyStoresItAndReopensSplash() throws Exception {
        PoliticPrivacy policy = AppDriver.open(AppDriver.launchSplash());
        assertTrue(((TextView) policy.findViewById(R.id.textViewPoliticPrivacity)).getText().toString()
                .startsWith("POLÍTICA DE PRIVACIDADE"));
        AppDriver.click(policy.findViewById(R.id.btnAgreePoliticPrivacy));
        // Agreement is kept in the politicPrivacy preferences; false is the default when nothing
        // is stored.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("politicPrivacy", Context.MODE_PRIVATE)
                .getBoolean("agreePoliticPrivacy", false));
        assertEquals(Splash.class.getName(), screen(AppDriver.nextScreen()));
        assertTrue(policy.isFinishing());
    }
}
