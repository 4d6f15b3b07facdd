/*
 * Tests the web radio screen, which setUp reaches by setting status "0" before launching Splash.
 * The screen is kept in radio for every test. The first test checks playback, the title and the
 * notification, the stop through "Parar", and that playing again posts a single notification. The
 * others check the schedule dialog built from webradio.xml and that the alarm button opens
 * AlarmActivity.
 */
package br.org.velsaren.transmissao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** The web radio, which Splash opens when the server's status isn't 1. */
@RunWith(RobolectricTestRunner.class)
public class WebRadioTest {
    private StubServer stub;
    private WebRadioActivity radio;

    @Before
    public void setUp() throws Exception {
        stub = AppDriver.startStub();
        // Any status other than 1 sends Splash to WebRadioActivity.
        stub.settings.setProperty("status", "0");
        AppDriver.acceptPolicy();
        AppDriver.addMp3Decoder();
        radio = AppDriver.open(AppDriver.launchSplash());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void playsShowsTheTitleStopsOnPararAndPlaysAgain() throws Exception {
        List<String> titles = Files.readAllLines(Path.of("stubs/titles.txt"));
        VideoView videoView = radio.findViewById(R.id.video_view);
        TextView song = radio.findViewById(R.id.currentSongTextView);
        AppDriver.waitFor("the title", () -> videoView.isPlaying() && titles.contains(song.getText().toString()));
        AppDriver.runStartedServices();
        // Uses SoAudioTest's helpers, so both players are checked against the same channel and
        // manager.
        Notification notification = SoAudioTest.notifications().get(0);
        assertEquals("WebRádio Luz e Esperança", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, SoAudioTest.channelImportance());

        notification.actions[0].actionIntent.send();
        AppDriver.waitFor("the stop", () -> !videoView.isPlaying());
        // Stopping clears the shown title to an empty string.
        assertEquals("", song.getText().toString());
        assertEquals(R.drawable.icon_play, shadowOf(radio.findViewById(R.id.playPauseButton).getBackground()).getCreatedFromResId());
        AppDriver.runStartedServices();
        assertTrue(SoAudioTest.notifications().isEmpty());

        AppDriver.click(radio.findViewById(R.id.playPauseButton));
        assertTrue(videoView.isPlaying());
        // After playing again exactly one notification must exist, not a leftover plus a new one.
        AppDriver.runStartedServices();
        assertEquals(1, SoAudioTest.notifications().size());
    }

    @Test
    public void scheduleButtonListsTheWebRadiosSchedule() {
        AppDriver.click(radio.findViewById(R.id.scheduleButton));
        // instanceof is false for null, so this waits for a dialog to exist and to have the
        // androidx type.
        AppDriver.waitFor("the schedule", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("06:00 - Bom Dia com Louvor", list.getAdapter().getItem(0));
    }

    @Test
    public void alarmsButtonOpensTheAlarms() {
        AppDriver.click(radio.findViewById(R.id.alarmButton));
        assertEquals(AlarmActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
    }
}
