package br.org.velsaren.transmissao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** The audio-only player, opened from Transmissão's "Só Áudio" button. */
@RunWith(RobolectricTestRunner.class)
public class SoAudioTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = AppDriver.startStub();
        AppDriver.acceptPolicy();
        AppDriver.addMp3Decoder();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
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

        AppDriver.waitFor("the title and the listener count", () ->
                videoView.isPlaying() && titles.contains(song.getText().toString())
                        && listeners.getText().toString().endsWith(" ouvintes\nconectados agora"));
        assertTrue(Integer.parseInt(listeners.getText().toString().split(" ")[0]) >= 1);
        assertEquals(R.drawable.icon_stop, shadowOf(player.findViewById(R.id.playPauseButton).getBackground()).getCreatedFromResId());
        AppDriver.runStartedServices();
        Notification notification = notifications().get(0);
        assertEquals("Parar", notification.actions[0].title);

        notification.actions[0].actionIntent.send();
        AppDriver.waitFor("the stop", () -> !videoView.isPlaying());
        assertEquals(R.drawable.icon_play, shadowOf(player.findViewById(R.id.playPauseButton).getBackground()).getCreatedFromResId());
        AppDriver.runStartedServices();
        assertTrue(notifications().isEmpty());

        AppDriver.click(player.findViewById(R.id.playPauseButton));
        assertTrue(videoView.isPlaying());
        AppDriver.click(player.findViewById(R.id.refreshButton));
        assertFalse(videoView.isPlaying());
        assertEquals(Splash.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
    }
}
