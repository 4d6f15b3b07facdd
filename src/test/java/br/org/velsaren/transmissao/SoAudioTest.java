/*
 * Drives the audio-only player through Robolectric against a StubServer that is started before
 * each test and stopped after it. Policy acceptance is stored and an MP3 decoder is added before
 * each test. The first test opens the player from the transmission screen and waits for playback,
 * a title from stubs/titles.txt and the listener count. It then stops through the notification's
 * first action, plays again and refreshes. The second test takes a baseline count of Timer- and
 * Volley dispatcher threads, then checks that resuming adds exactly two timers and that leaving
 * restores both counts.
 */
package br.org.velsaren.transmissao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/** The audio-only player, opened from Transmissão's "Só Áudio" button. */
@RunWith(RobolectricTestRunner.class)
public class SoAudioTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so settings changed in one test never reach another.
        stub = AppDriver.startStub();
        AppDriver.acceptPolicy();
        AppDriver.addMp3Decoder();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Returns every notification the shadowed NotificationManager holds; WebRadioTest reuses this
     * and the next helper.
     */
    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The notification channel's importance: none would hide the player's notification. */
    static int channelImportance() {
        // getNotificationChannel returns null for an unknown id, so this throws if no channel
        // named "Transmissao" was created.
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel("Transmissao").getImportance();
    }

    /**
     * Counts live threads across the whole JVM, so results are only meaningful against a baseline
     * taken in the same test.
     */
    static long running(Predicate<Thread> kind) {
        return Thread.getAllStackTraces().keySet().stream().filter(kind).count();
    }

    @Test
    public void playsShowsTitleAndListenersAndStopsOnTheNotificationsParar() throws Exception {
        List<String> titles = Files.readAllLines(Path.of("stubs/titles.txt"));
        TransmissaoActivity transmissao = AppDriver.open(AppDriver.launchSplash());
        AppDriver.click(transmissao.findViewById(R.id.soAudioTransmissaoButton));
        SoAudioActivity player = AppDriver.open(AppDriver.nextScreen());
        VideoView videoView = player.findViewById(R.id.video_view);
        TextView song = player.findViewById(R.id.currentSongTextView);
        TextView listeners = player.findViewById(R.id.listenersTextView);

        // Polls until all three hold at once; the listener text reads like "1 ouvintes\nconectados
        // agora".
        AppDriver.waitFor("the title and the listener count", () ->
                videoView.isPlaying() && titles.contains(song.getText().toString())
                        && listeners.getText().toString().endsWith(" ouvintes\nconectados agora"));
        // The first space-separated token is the count. It is at least 1 because the stub counts
        // open /radio connections and the player holds one.
        assertTrue(Integer.parseInt(listeners.getText().toString().split(" ")[0]) >= 1);
        // While playing, the play/pause button shows the stop icon.
        assertEquals(R.drawable.icon_stop, shadowOf(player.findViewById(R.id.playPauseButton).getBackground()).getCreatedFromResId());
        // Notifications are read only after the started services have run.
        AppDriver.runStartedServices();
        Notification notification = notifications().get(0);
        assertEquals("Parar", notification.actions[0].title);
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, channelImportance());

        // Sending the first action's PendingIntent is the user's tap on "Parar".
        notification.actions[0].actionIntent.send();
        AppDriver.waitFor("the stop", () -> !videoView.isPlaying());
        assertEquals(R.drawable.icon_play, shadowOf(player.findViewById(R.id.playPauseButton).getBackground()).getCreatedFromResId());
        // Services run again, so the check sees the state after the stop; no notification may
        // remain.
        AppDriver.runStartedServices();
        assertTrue(notifications().isEmpty());

        // Playback resumes synchronously on the click, so the next assertion needs no wait.
        AppDriver.click(player.findViewById(R.id.playPauseButton));
        assertTrue(videoView.isPlaying());
        // Refresh stops playback and restarts at Splash.
        AppDriver.click(player.findViewById(R.id.refreshButton));
        assertFalse(videoView.isPlaying());
        assertEquals(Splash.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
    }

    @Test
    public void resumingAgainAndGoingBackLeaveNoPollingBehind() throws Exception {
        // java.util.Timer names its threads "Timer-" followed by a number, which is what this
        // predicate matches.
        Predicate<Thread> timer = thread -> thread.getName().startsWith("Timer-");
        Predicate<Thread> volley = thread -> thread instanceof NetworkDispatcher;
        TransmissaoActivity transmissao = AppDriver.open(AppDriver.launchSplash());
        // Baselines include threads from the transmission screen and earlier tests, so later
        // checks compare against these.
        long timers = running(timer);
        long dispatchers = running(volley);
        AppDriver.click(transmissao.findViewById(R.id.soAudioTransmissaoButton));
        ActivityController<SoAudioActivity> player = Robolectric.buildActivity(SoAudioActivity.class, AppDriver.nextScreen()).setup();
        TextView song = player.get().findViewById(R.id.currentSongTextView);
        AppDriver.waitFor("the title and the listeners' request", () -> song.length() > 0 && running(volley) > dispatchers);

        // One pause/resume cycle. Exactly two timers above baseline afterwards means resume did
        // not leave older timers running beside new ones.
        player.pause().resume();
        AppDriver.waitFor("one timer each for the title and the listeners", () -> running(timer) == timers + 2);

        player.get().onBackPressed();
        player.pause().stop().destroy();
        // After going back and destroying the activity, both counts must return to their
        // baselines.
        AppDriver.waitFor("the polling to end", () -> running(timer) == timers && running(volley) == dispatchers);
    }
}
