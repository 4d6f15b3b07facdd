package br.org.velsaren.transmissao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import stubs.StubServer;

/** Opens the app the way a user does, against the stand-in server, and waits on it. */
final class AppDriver {
    /** One running instance of each service, as the system keeps them. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private AppDriver() {
    }

    /** Starts the stand-in on a free port and points the app's two settings at it. */
    static StubServer startStub() throws IOException {
        StubServer stub = new StubServer(0);
        services.clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("serverData", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", stub.url("/server.php"))
                .putString("listenersUrl", stub.url("/listeners"))
                .commit();
        return stub;
    }

    static void acceptPolicy() {
        RuntimeEnvironment.getApplication().getSharedPreferences("politicPrivacy", Context.MODE_PRIVATE)
                .edit().putBoolean("agreePoliticPrivacy", true).commit();
    }

    /** The phone's MP3 decoder: Robolectric's MediaCodec shadow, listed for audio/mpeg. */
    static void addMp3Decoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("shadow.mp3.decoder").setCapabilities(capabilities).build());
    }

    /**
     * Runs the main looper, moving the clock on in small steps while the network and the player's
     * threads work in real time, until the condition holds; fails after about 30 s.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** Hands each service intent that the app has sent to that service's one instance. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Intent started = intent;
            services.computeIfAbsent(intent.getComponent().getClassName(), name -> {
                try {
                    return Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }).withIntent(started).startCommand(0, 1);
        }
    }

    /** Clicks a view and runs what the click posts. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen that the app has started, or null. */
    static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens Splash and waits for the screen it starts. */
    static Intent launchSplash() {
        Robolectric.buildActivity(Splash.class).setup();
        Intent[] next = new Intent[1];
        waitFor("Splash to open a screen", () -> (next[0] = nextScreen()) != null);
        return next[0];
    }

    /** Opens the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of every TextView (buttons included) under a view. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : text + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
