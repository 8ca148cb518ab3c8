/*
 * Runs the player from a launcher start against a radio server on port 8000 in this process,
 * checking the screen's artist and track lines, the chronometer, the play button, the foreground
 * notification and ForegroundService's static player. Host plays Android's part: the permission
 * answer given before start decides whether playback begins without a tap, and runUntil waits on
 * the app's clock for states that network threads bring. Some tests change the radio server before
 * or during start, so that the stream or the metadata API fails. Statics such as
 * MainActivity.isStarted are read directly, because each new Host resets them.
 */
package com.calteto.krsabrosita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import radio.RadioServer;

/** Start, phone permission, play, now playing, stop, calls, back and playback errors, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {

    /**
     * The artist and track lines joined by a slash, the form most assertions compare against.
     */
    private String lines() {
        return ((TextView) main.findViewById(R.id.tv_artist)).getText() + " / " + ((TextView) main.findViewById(R.id.tv_track)).getText();
    }

    /**
     * The chronometer's text, "00:00" while stopped.
     */
    private String chronometer() {
        return ((TextView) main.findViewById(R.id.cmTimer)).getText().toString();
    }

    /**
     * The activity's TelephonyManager; its shadow holds the app's call listener and sets call
     * states.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void startOpensTheMainScreenThroughTheLogo() {
        // Denied, so nothing starts playing while the start screens are checked.
        host.allowPermissions = false;
        // The launcher opens SplashActivity, which after a second gives way to LogoActivity, whose
        // two-second delay leads to MainActivity.
        assertTrue(host.launch() instanceof SplashActivity);
        host.run(1);
        assertTrue(host.top() instanceof LogoActivity);
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 2));
        main = (MainActivity) host.top();
        assertEquals("Radio Ejemplo", main.getSupportActionBar().getTitle());
        // The idle screen shows the slogan above the station name.
        assertEquals("La radio que te acompaña / Radio Ejemplo", lines());
        assertEquals("00:00", chronometer());
        assertEquals("play", host.button());
        assertTrue(main.findViewById(R.id.btn_whatsapp).isShown());
        assertTrue(main.findViewById(R.id.adView).isShown());
    }

    @Test
    public void allowingThePhonePermissionListensForCallsAndPlays() {
        start(true);
        // Allowing the permission registers the call listener within a second.
        assertTrue(host.runUntil(() -> shadowOf(telephony()).getListener() != null, 1));
        // Granted, playback starts with no tap, and 15 seconds leaves room for buffering.
        assertTrue(host.runUntil(() -> MainActivity.isStarted, 15));
    }

    @Test
    public void denyingThePhonePermissionStartsNothing() {
        start(false);
        // Three seconds outlasts the delayed start that a granted permission sets, so nothing
        // starts later either.
        host.run(3);
        assertNull(shadowOf(telephony()).getListener());
        assertFalse(MainActivity.isStarted);
        assertEquals("play", host.button());
        // Leaving the screen unbinds the service, which was never started, so Android ends it.
        main.finish();
        // Host ends the unstarted service on unbind, and this run must pass without an error.
        host.run(1);
    }

    @Test
    public void playButtonPlaysTheStationInTheForeground() {
        start(false);
        main.findViewById(R.id.btn_play_stop).performClick();
        // Right after the tap the button is disabled and dimmed to 0.3 until playback starts.
        assertEquals("play disabled", host.button());
        assertEquals(0.3f, MainActivity.BtnPlayStop.getAlpha(), 0);
        assertTrue(host.runUntil(() -> MainActivity.isStarted, 15));
        // Constants.SHOUTCAST_URL with isSSL not true gives http, then radio_server localhost,
        // radio_port 8000 and radio_sid 1.
        assertEquals("http://localhost:8000/stream/1/",
                ForegroundService.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("stop", host.button());
        Notification notification = host.notification();
        assertEquals("Radio Ejemplo", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        // Tapping the notification reopens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        host.run(2.5);
        assertNotEquals("00:00", chronometer());
    }

    @Test
    public void playTappedBeforeTheAutomaticStartLeavesOnePlayer() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start(true);
        // The tap comes first, and the start that the held permission sets comes 500 ms later, before READY.
        main.findViewById(R.id.btn_play_stop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(host.runUntil(() -> MainActivity.isStarted, 15));
        // ExoPlayer's playback thread is named "ExoPlayer:Playback", so a second player built by
        // the two starts would leave two such threads.
        assertTrue(host.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("ExoPlayer:Playback")).count() == 1, 3));
    }

    @Test
    public void playWhileOfflineOnlySaysSo() {
        start(false);
        // A null active network is what Connectivity.isOnline reads as offline.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_play_stop).performClick();
        host.run(1);
        // Offline, the tap only shows a toast, and the button stays enabled and reads play.
        assertEquals("No hay conectividad a internet!", ShadowToast.getTextOfLatestToast());
        assertEquals("play", host.button());
        assertFalse(MainActivity.isStarted);
    }

    @Test
    public void nowPlayingFollowsTheStationsSongs() {
        start(true);
        // The server's "artista uno - cancion uno" appears as artist "Artista uno" and track
        // "Cancion uno", each capitalized.
        assertTrue(lines(), host.runUntil(() -> lines().equals("Artista uno / Cancion uno"), 20));
        // The notification shows the track first, then the artist.
        assertEquals("Cancion uno - Artista uno", host.notificationText());
        // The thread count between the two songs is the baseline for the check after the next
        // poll.
        int threads = Thread.activeCount();
        assertTrue(lines(), host.runUntil(() -> lines().equals("Artista uno / Cancion dos"), 20));
        assertEquals("Cancion dos - Artista uno", host.notificationText());
        // The polls share their request threads.
        assertTrue(Thread.activeCount() < threads + 5);
    }

    @Test
    public void badMetadataKeepsTheLastSong() {
        start(true);
        assertTrue(lines(), host.runUntil(() -> lines().equals("Artista uno / Cancion uno"), 20));
        // The metadata route is swapped for one that answers 200 with a body that is not JSON.
        radio.http.removeContext("/api/shoutcast");
        radio.http.createContext("/api/shoutcast", exchange -> {
            byte[] body = "not json".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // However many polls fall in these eleven seconds, an unparsable answer must leave the
        // last song on screen.
        host.run(11);
        assertEquals("Artista uno / Cancion uno", lines());
    }

    @Test
    public void metadataApiDownShowsTheStationAndPlaysOn() {
        // Removed before start, so the metadata API never answers a song.
        radio.http.removeContext("/api/shoutcast");
        start(true);
        assertTrue(host.runUntil(() -> MainActivity.isStarted, 15));
        host.run(11);
        // The idle slogan and station name stay while the stream keeps playing.
        assertEquals("La radio que te acompaña / Radio Ejemplo", lines());
        assertTrue(MainActivity.isStarted);
    }

    @Test
    public void titleWithoutArtistFallsBackToTheSlogan() throws IOException {
        // The server restarts on the same port with one title that has no artist part, so the
        // track line shows it capitalized and the artist line falls back to the slogan.
        radio.stop();
        radio = new RadioServer(8000, List.of("identificacion de la estacion"), 60);
        start(true);
        assertTrue(lines(), host.runUntil(() -> lines().equals("La radio que te acompaña / Identificacion de la estacion"), 20));
        assertEquals("Identificacion de la estacion - La radio que te acompaña", host.notificationText());
    }

    @Test
    public void stopButtonEndsPlayback() {
        start(true);
        assertTrue(lines(), host.runUntil(() -> lines().equals("Artista uno / Cancion uno"), 20));
        main.findViewById(R.id.btn_play_stop).performClick();
        assertTrue(host.runUntil(() -> !MainActivity.isStarted, 3));
        // The player stays in ForegroundService.player after a stop, idle rather than gone.
        assertEquals(Player.STATE_IDLE, ForegroundService.player.getPlaybackState());
        assertEquals("play", host.button());
        assertEquals("00:00", chronometer());
        // Stopping returns the lines, chronometer and button to the idle screen of the start.
        assertEquals("La radio que te acompaña / Radio Ejemplo", lines());
        // Android refuses to unbind a connection that it no longer holds, so the screen's end must not unbind again.
        shadowOf(host.app).setUnbindServiceShouldThrowIllegalArgument(true);
        // Had the screen's end unbound a second time, unbindService would throw inside Host's
        // step.
        main.finish();
        host.run(1);
    }

    @Test
    public void callsMuteOnlyWhilePlaying() {
        start(true);
        assertTrue(host.runUntil(() -> shadowOf(telephony()).getListener() != null, 1));
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing before playback has begun shows no call toast.
        assertFalse(ShadowToast.showedToast("Llamada entrante"));
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(host.runUntil(() -> MainActivity.isStarted, 15));
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // While playing, a ringing call toasts and mutes the player to 0, and the call's end
        // restores volume 1.
        assertEquals("Llamada entrante", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, ForegroundService.player.getVolume(), 0);
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("Llamada Finalizada", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, ForegroundService.player.getVolume(), 0);
    }

    @Test
    public void backKeepsPlayingInTheBackground() {
        start(true);
        assertTrue(host.runUntil(() -> MainActivity.isStarted, 15));
        // Back moves the task behind other apps instead of finishing it, so playback goes on in
        // the service.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(3);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        assertTrue(MainActivity.isStarted);
        assertTrue(ForegroundService.player.isPlaying());
    }

    @Test
    public void unreachableStreamStopsWithAMessage() {
        // Stopped before start, the stream cannot be reached, and playback must end with an error
        // toast.
        radio.stop();
        start(true);
        assertTrue(host.runUntil(() -> "Ocurrio un error en la reproduccion!".equals(ShadowToast.getTextOfLatestToast()), 15));
        host.run(1);
        assertEquals("play", host.button());
        // Alpha back at 1 undoes the 0.3 dimming set while loading.
        assertEquals(1f, MainActivity.BtnPlayStop.getAlpha(), 0);
        assertFalse(MainActivity.isStarted);
        assertFalse(main.isFinishing());
    }
}
