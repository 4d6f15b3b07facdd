/*
 * Plays an audio-only stream and shows the current song and the listener count. onCreate reads the
 * stream URL and a start delay from the "serverData" preferences and prepares the player. Each
 * start of playback builds two Timers that, after that delay and then every 10 seconds, read the
 * song title from the stream and request the listener count. Starting and stopping also switch the
 * button and wave images and send start or stop actions to the notification service. The timers
 * are static, so each start cancels the ones an earlier instance left running, and a local
 * "PLAYER" broadcast with value 1 stops playback.
 */
package br.org.velsaren.transmissao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.org.velsaren.transmissao.helpers.SoAudioNotifyForegroundService;
import br.org.velsaren.transmissao.helpers.SongInfoReader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SoAudioActivity extends AppCompatActivity implements OnPreparedListener {
    /**
     * Static, so they outlive the activity instance that created them and are seen by the next
     * one.
     */
    private static Timer metadataTimer;
    private static Timer listenersTimer;
    private VideoView videoView;
    private AnimationDrawable waveAnimation;
    private ArtistTitleTask metadataTask;
    private ListenersTask listenersTask;
    private int delayMillis;
    private TextView songTextView;
    private TextView listenersTextView;
    private String streamUrl;
    private ImageView waveImageView;
    private Button playPauseButton;
    private SongInfoReader streamMetadataReader;
    private RequestQueue requestQueue;
    /**
     * Written by the Volley callbacks, which Volley delivers on the main thread, and read on the
     * listeners timer thread, hence volatile.
     */
    private volatile int listenerCount = 0;
    public BroadcastReceiver playerReceiver;

    private void startPlayback() {
        videoView.restart();
        showPlayingState();
        // The timers of an earlier start, by this screen or another, stop before new ones take
        // their place.
        if (metadataTimer != null) {
            metadataTimer.cancel();
            // The listeners timer is always created right after the metadata timer, so it is taken
            // to be non-null as well.
            listenersTimer.cancel();
        }
        metadataTimer = new Timer();
        metadataTask = new ArtistTitleTask();
        // First run after delayMillis ms, then every 10000 ms. Fresh Timers are built on each
        // start because a cancelled Timer cannot be scheduled again.
        metadataTimer.schedule(metadataTask, delayMillis, 10000);
        listenersTimer = new Timer();
        listenersTask = new ListenersTask();
        listenersTimer.schedule(listenersTask, delayMillis, 10000);
        Log.d("SO_AUDIO", "Play");
    }

    private void stopPlayback() {
        videoView.stop();
        showStoppedState();
        // Expects startPlayback to have run, because it dereferences the timers and tasks created
        // there. Cancelling a timer drops its pending runs, and purge removes the cancelled tasks
        // from its queue.
        metadataTimer.cancel();
        metadataTimer.purge();
        metadataTask.cancel();
        listenersTimer.cancel();
        listenersTimer.purge();
        listenersTask.cancel();
        // Clearing both labels keeps old song and listener text from showing while stopped.
        songTextView.setText("");
        listenersTextView.setText("");
        Log.d("SO_AUDIO", "Stop");
    }

    private void showPlayingState() {
        playPauseButton.setBackgroundResource(R.drawable.icon_stop);
        waveImageView.setImageResource(R.drawable.img_wave_freq);
        // The cast holds only if that drawable resource is an AnimationDrawable.
        waveAnimation = (AnimationDrawable) waveImageView.getDrawable();
        waveAnimation.start();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // With the music volume at zero, the volume keys are bound to the music stream and the
        // user is asked to raise the volume.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            showToast("Por favor, aumente o volume.");
        }
        startNotificationService();
    }

    private void showStoppedState() {
        playPauseButton.setBackgroundResource(R.drawable.icon_play);
        waveImageView.setImageResource(R.drawable.audiowaves0);
        // Null until showPlayingState has run once.
        if (waveAnimation != null) {
            waveAnimation.stop();
        }
        stopNotificationService();
    }

    /**
     * Binds the player, sets this activity as its prepared listener and loads the URL. Preparation
     * finishes later, so onPrepared is what normally starts the sound and the playing state.
     */
    private void prepareStream(String streamUrl) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        videoView = findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        Uri soAudioUrl = Uri.parse(streamUrl);
        videoView.setMedia(soAudioUrl);
        videoView.restart();

        // Right after restart the player may still be preparing; in that case the stopped state is
        // shown until onPrepared.
        if (videoView.isPlaying()) {
            showPlayingState();
        } else {
            showStoppedState();
        }
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void startNotificationService() {
        // Start and stop both reach the service through startService and differ only in the action
        // string; the start intent also names the player.
        Intent notificationIntent = new Intent(this, SoAudioNotifyForegroundService.class);
        notificationIntent.putExtra("PLAYER", "Só Áudio");
        notificationIntent.setAction("br.org.velsaren.transmissao.action.startforeground");
        startService(notificationIntent);
    }

    private void stopNotificationService() {
        Intent notificationIntent = new Intent(this, SoAudioNotifyForegroundService.class);
        notificationIntent.setAction("br.org.velsaren.transmissao.action.stopforeground");
        startService(notificationIntent);
    }

    public void goToSplash() {
        // The player is released first, then the timers and notification are stopped, before
        // Splash opens and this screen finishes.
        videoView.release();
        stopPlayback();
        Intent splash = new Intent(this, Splash.class);
        startActivity(splash);
        finish();
    }

    public void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        int uiOptions;
        // Sticky immersive mode is added only above API 26; lower versions get the same layout
        // flags without it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onPrepared() {
        // Called by ExoMedia once the media is ready; playback starts here rather than in
        // prepareStream.
        videoView.start();
        showPlayingState();
        Log.i("SO_AUDIO", "onPrepared");
    }

    @Override
    public void onBackPressed() {
        videoView.stop();
        showStoppedState();
        // Only the timers are cancelled here. onDestroy then stops the request queue, unregisters
        // the receiver and stops the notification service.
        metadataTimer.cancel();
        listenersTimer.cancel();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_soaudio);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        waveImageView = findViewById(R.id.waveFreqImageView);
        playPauseButton = findViewById(R.id.playPauseButton);
        songTextView = findViewById(R.id.currentSongTextView);
        listenersTextView = findViewById(R.id.listenersTextView);
        final Button refreshButton = findViewById(R.id.refreshButton);
        // The stopped look is set before prepareStream, which may change it.
        playPauseButton.setBackgroundResource(R.drawable.icon_play);
        waveImageView.setImageResource(R.drawable.audiowaves0);
        final SharedPreferences sPref = getSharedPreferences("serverData", Context.MODE_PRIVATE);
        streamUrl = sPref.getString("streamAudioUrl", "");
        // Integer.parseInt throws NumberFormatException when the delay is missing, because the
        // default is the empty string.
        delayMillis = Integer.parseInt(Objects.requireNonNull(sPref.getString("delayOnlyAudio", "")));
        prepareStream(streamUrl);
        streamMetadataReader = new SongInfoReader();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        try {
            // The song reader polls the same URL as the player. On a malformed URL the stack trace
            // is printed and the reader is left without a URL.
            streamMetadataReader.setUrl(new URL(streamUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        playPauseButton.setOnClickListener(view -> {
            // Toggles on the player's own state rather than on a flag kept in this activity.
            if (!videoView.isPlaying()) {
                startPlayback();
            } else {
                stopPlayback();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("SO_AUDIO", "PlayPause");
                goToSplash();
            }
        });

        // stops playback when another player announces itself
        playerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extras without PLAYER give -1 and are ignored; only the value 1 stops a playing
                // stream.
                if (intent.getIntExtra("PLAYER", -1) == 1 && videoView.isPlaying()) {
                    videoView.stop();
                    showStoppedState();
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver,
                new IntentFilter("PLAYER"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads.
        requestQueue.stop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        // Sent even if playback is already stopped, so the notification does not outlive the
        // screen.
        stopNotificationService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getIntent() != null) {
            Log.d("SO_AUDIO", "onNewIntent");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("SO_AUDIO", "onResume");
        // streamUrl is set in onCreate and is not null afterwards, so every resume prepares the
        // stream again and starts playback. On first launch the stream is therefore prepared in
        // onCreate and again here.
        if (streamUrl != null) {
            prepareStream(streamUrl);
            videoView.restart();
            startPlayback();
        }
        hideSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        View decorView = window.getDecorView();
        if (hasFocus) {
            int uiOptions;
            // Reapplies the full-screen flags each time the window regains focus, so the bars are
            // hidden again after a dialog or another app.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Runs on the metadata timer thread. The reader's refresh and read happen there, and only the
     * label update is posted to the UI thread.
     */
    class ArtistTitleTask extends TimerTask {

        @Override
        public void run() {
            try {
                // A failed refresh is only logged, and the title read below still runs.
                streamMetadataReader.refresh();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String songTitle = streamMetadataReader.getArtistTitle();
                // Encodes the title with the platform default charset and decodes those bytes as
                // UTF-8.
                byte[] latinSong = songTitle.getBytes();
                final String newSong = new String(latinSong, StandardCharsets.UTF_8);
                runOnUiThread(() -> songTextView.setText(newSong));
                Log.i("ARTIST TITLE", newSong);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class ListenersTask extends TimerTask {
        @Override
        public void run() {
            // The URL is read from preferences on every run, so a changed "listenersUrl" takes
            // effect on the next run; the built-in default is used when none is stored.
            String url = getSharedPreferences("serverData", MODE_PRIVATE).getString("listenersUrl", "https://d36nr0u3xmc4mm.cloudfront.net/index.php/api/streaming/summary/YOUR_STREAM_ID/YOUR_API_TOKEN/servidor23.brlogic.com");
            // the request is asynchronous, so the label shows the count from an earlier run
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                    response -> {
                        if (response.has("listeners")) {
                            try {
                                listenerCount = response.getInt("listeners");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, error -> {
                // -1 marks a failed request; with the check below, the last shown count stays in
                // place.
                listenerCount = -1;
                Log.d("Error.Response", String.valueOf(error.getMessage()));
            });
            // Every 10-second run adds its request to the screen's one queue.
            requestQueue.add(jsonObjReq);
            // Only a positive count updates the label. A count of 0 or a failure (-1) keeps the
            // previous text, so "12 ouvintes" stays on screen after an error.
            if (listenerCount > 0) {
                runOnUiThread(() -> listenersTextView.setText(listenerCount + " ouvintes\nconectados agora"));
            }
            Log.i("LISTENERS", String.valueOf(listenerCount));
        }
    }
}
