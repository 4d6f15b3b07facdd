/*
 * Plays an internet radio stream whose address, schedule address and first-poll delay are read
 * from the "serverData" preferences in onCreate. Each start of playback creates a Timer that reads
 * the song title through SongInfoReader on a background thread and posts it to the text view. Each
 * stop cancels that Timer, clears the title and tells the notification service to leave the
 * foreground. The notification's stop action comes back as a local "PLAYER" broadcast, and the
 * schedule button downloads and parses an XML list on an AsyncTask before showing it in a dialog.
 */
package br.org.velsaren.transmissao;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.org.velsaren.transmissao.helpers.SongInfoReader;
import br.org.velsaren.transmissao.helpers.WebRadioNotifyForegroundService;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Web radio player for the stream URL stored in "serverData", after SoAudioActivity: while playing
 * it polls the song title every 10 s and drives the web radio's foreground notification. It also
 * lists the web radio's schedule and opens the alarms.
 */
public class WebRadioActivity extends AppCompatActivity implements OnPreparedListener {
    /**
     * Created anew on each startPlayback because a cancelled java.util.Timer cannot schedule
     * again. onCreate always starts playback, so stopPlayback and onDestroy find it set.
     */
    private Timer metadataTimer;
    private VideoView videoView;
    /**
     * Held so showStoppedState can stop the wave; it stays null until the first showPlayingState.
     */
    private AnimationDrawable waveAnimation;
    /**
     * Passed to Timer.schedule, which reads the delay in milliseconds.
     */
    private int delayMillis;
    private TextView songTextView;
    private ImageView waveImageView;
    private Button playPauseButton;
    private ProgressBar progressBar;
    private String scheduleUrl;
    private SongInfoReader streamMetadataReader;
    public BroadcastReceiver playerReceiver;

    /**
     * Called from onCreate, and from the play button when the player is not playing.
     */
    private void startPlayback() {
        videoView.restart();
        showPlayingState();
        metadataTimer = new Timer();
        // The first read comes after delayMillis, then one every 10000 ms: with a delay of 3000
        // the title is fetched 3 s, 13 s and 23 s after play.
        metadataTimer.schedule(new ArtistTitleTask(), delayMillis, 10000);
        Log.d("WEB_RADIO", "Play");
    }

    private void stopPlayback() {
        videoView.stop();
        showStoppedState();
        metadataTimer.cancel();
        songTextView.setText("");
        Log.d("WEB_RADIO", "Stop");
    }

    private void showPlayingState() {
        playPauseButton.setBackgroundResource(R.drawable.icon_stop);
        waveImageView.setImageResource(R.drawable.img_wave_freq);
        // The drawable set by the line before is an animation list, so it is cast and started.
        waveAnimation = (AnimationDrawable) waveImageView.getDrawable();
        waveAnimation.start();
        // onPrepared also calls this method, so the service can receive startforeground more than
        // once for one play.
        startNotificationService("br.org.velsaren.transmissao.action.startforeground");
    }

    private void showStoppedState() {
        playPauseButton.setBackgroundResource(R.drawable.icon_play);
        waveImageView.setImageResource(R.drawable.audiowaves0);
        if (waveAnimation != null) {
            waveAnimation.stop();
        }
        startNotificationService("br.org.velsaren.transmissao.action.stopforeground");
    }

    /**
     * Start and stop both use startService, told apart by the action string.
     */
    private void startNotificationService(String action) {
        Intent notificationIntent = new Intent(this, WebRadioNotifyForegroundService.class);
        notificationIntent.setAction(action);
        startService(notificationIntent);
    }

    /**
     * Replays the launch flow. The player is released and playback stopped before Splash opens,
     * and finish takes this screen off the back stack.
     */
    public void goToSplash() {
        videoView.release();
        stopPlayback();
        startActivity(new Intent(this, Splash.class));
        finish();
    }

    @Override
    public void onPrepared() {
        // The player calls this once the stream is ready; it begins output and refreshes the
        // play-state views and the notification.
        videoView.start();
        showPlayingState();
        Log.i("WEB_RADIO", "onPrepared");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webradio);
        waveImageView = findViewById(R.id.waveFreqImageView);
        playPauseButton = findViewById(R.id.playPauseButton);
        songTextView = findViewById(R.id.currentSongTextView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        final SharedPreferences sPref = getSharedPreferences("serverData", Context.MODE_PRIVATE);
        String streamUrl = sPref.getString("streamAudioUrl", "");
        scheduleUrl = sPref.getString("urlWebRadioGrade", "");
        // The setting must hold a whole number of milliseconds, since Integer.parseInt throws
        // NumberFormatException on anything else, the empty default included.
        delayMillis = Integer.parseInt(sPref.getString("delayWebRadio", ""));
        streamMetadataReader = new SongInfoReader();
        try {
            // The reader and the player use the same stream address.
            streamMetadataReader.setUrl(new URL(streamUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        videoView = findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setMedia(Uri.parse(streamUrl));
        // Playback starts as soon as the screen opens, and this also creates metadataTimer.
        startPlayback();

        playPauseButton.setOnClickListener(view -> {
            // The button toggles on the player's own state, not on a flag of this class.
            if (!videoView.isPlaying()) {
                startPlayback();
            } else {
                stopPlayback();
            }
        });
        findViewById(R.id.refreshButton).setOnClickListener(view -> goToSplash());
        findViewById(R.id.scheduleButton).setOnClickListener(view -> new ScheduleLoader().execute());
        findViewById(R.id.alarmButton).setOnClickListener(view ->
                startActivity(new Intent(this, AlarmActivity.class)));

        // The notification's "Parar" reaches here as a local "PLAYER" broadcast with PLAYER 1.
        playerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other value, or a missing extra (-1), is ignored, as is the broadcast while
                // nothing plays.
                if (intent.getIntExtra("PLAYER", -1) == 1 && videoView.isPlaying()) {
                    stopPlayback();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver,
                new IntentFilter("PLAYER"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so that no task posts to the views of a destroyed screen.
        metadataTimer.cancel();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        startNotificationService("br.org.velsaren.transmissao.action.stopforeground");
    }

    class ArtistTitleTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's thread, so the network reads in refresh stay off the main
            // thread.
            try {
                streamMetadataReader.refresh();
                final String songTitle = streamMetadataReader.getArtistTitle();
                // Views may only be changed on the UI thread.
                runOnUiThread(() -> songTextView.setText(songTitle));
            } catch (IOException e) {
                // A failed read is only logged; the timer keeps its schedule and the next tick
                // tries again.
                Log.d("WEB_RADIO", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Downloads the web radio's schedule, an XML of "programacao" elements each with a "texto",
     * and lists the texts in a dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class ScheduleLoader extends AsyncTask<Void, Void, NodeList> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected NodeList doInBackground(Void... voids) {
            // try-with-resources closes the stream whether parsing succeeds or throws.
            try (InputStream in = new URL(scheduleUrl).openStream()) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(in))
                        .getElementsByTagName("programacao");
            } catch (Exception e) {
                // Any failure, network or XML, becomes null, which onPostExecute turns into a
                // toast.
                Log.d("WEB_RADIO", String.valueOf(e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(NodeList programNodes) {
            progressBar.setVisibility(View.INVISIBLE);
            if (programNodes == null) {
                Toast.makeText(getApplicationContext(), "Não foi possível carregar a grade da WebRádio!", Toast.LENGTH_LONG).show();
                return;
            }
            // One entry per programacao element, in document order; an empty list gives a dialog
            // with no items.
            String[] scheduleTexts = new String[programNodes.getLength()];
            for (int i = 0; i < scheduleTexts.length; i++) {
                scheduleTexts[i] = TransmissaoActivity.getElementText("texto", (Element) programNodes.item(i));
            }
            // The null item listener makes the entries display-only.
            new AlertDialog.Builder(WebRadioActivity.this)
                    .setTitle("Programação da WebRádio")
                    .setItems(scheduleTexts, null)
                    .setNeutralButton("Fechar", null)
                    .show();
        }
    }
}
