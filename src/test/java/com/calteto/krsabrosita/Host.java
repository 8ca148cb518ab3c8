package com.calteto.krsabrosita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Android's part, which Robolectric leaves undone, for Launch and the tests: it starts the activities
 * that the app starts, answers the permission prompt, runs ForegroundService as the app starts, binds
 * and stops it, gives the device's MP3 decoder, and keeps the main looper in step with the clock.
 */
class Host implements AutoCloseable {
    /**
     * Only ties the codec list entry to the decoder below, so both must use the same name.
     */
    private static final String MP3_DECODER = "host.mp3.decoder";

    final Application app = RuntimeEnvironment.getApplication();
    // Allow or Deny, as the user answers the permission prompt.
    boolean allowPermissions = true;
    // What the app asked the system to open in other apps (share, WhatsApp, home screen).
    final List<Intent> outside = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Compared by identity, so each request and Intent object is handled once, even when it equals
     * another.
     */
    private final Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    private ServiceController<ForegroundService> service;
    private boolean serviceStarted;
    /**
     * Grows by one for each start, from 1.
     */
    private int startId;

    Host() {
        // The device's MP3 decoder, giving silence for every frame.
        MediaCodecUtil.clearDecoderInfoCache();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MP3_DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MimeTypes.AUDIO_MPEG, 44100, 1)).build())
                .build());
        // Each call takes the whole input and writes up to 2304 zero bytes, never more than the
        // output holds.
        ShadowMediaCodec.addDecoder(MP3_DECODER, new ShadowMediaCodec.CodecConfig(8192, 2304, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[Math.min(2304, out.remaining())]);
        }));
        // The statics that the app's last run in this process left.
        MainActivity.isStarted = false;
        MainActivity.TituloMain = "init";
        MainActivity.TrackMain = "init";
        ForegroundService.player = null;
        // Created before launch, so the app's first bindService finds it.
        newService();
    }

    /** Opens the activity that the manifest names as launcher, as the home screen does. */
    Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return top();
    }

    Activity top() {
        // Controllers are never removed, so the top can be a finished or destroyed activity.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Runs for the given seconds of the app's clock, kept in step with real time. */
    void run(double seconds) {
        runUntil(() -> false, seconds);
    }

    /** Runs until done holds, for at most the given seconds; tells whether it came to hold. */
    boolean runUntil(BooleanSupplier done, double seconds) {
        // Each step adds 10 ms to this clock and sleeps 8 ms, so 3 seconds is about 300 steps.
        long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            step();
        }
        // Checked once more, so a condition that holds at the deadline still counts.
        return done.getAsBoolean();
    }

    void step() {
        // Runs the main-thread tasks that fall due in the next 10 ms of the app's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            // Gives player and HTTP threads real time to work between ticks.
            Thread.sleep(8);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            ShadowActivity shadow = shadowOf(activity);
            Lifecycle.State state = ((AppCompatActivity) activity).getLifecycle().getCurrentState();
            // The state check destroys a finished activity only once.
            if (activity.isFinishing() && state != Lifecycle.State.DESTROYED) {
                controller.pause().stop().destroy();
            } else if (shadow.isTaskMovedToBack() && state == Lifecycle.State.RESUMED) {
                controller.pause().stop();
            }
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // The last request stays in the shadow after it is answered, so this keeps it from
            // being answered twice.
            if (request != null && handled.add(request)) {
                answer(activity, request);
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            // Intents without a component, such as share or home, always go to outside.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                start(intent);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) { // the prompt is answered above
                outside.add(intent);
            }
        }
        // Robolectric lists bindService beside startService: the app binds with the very Intent it
        // started the service with, or with one without extras, so a start is a new Intent with extras.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getExtras() != null && handled.add(intent)) {
                serviceStarted = true;
                // Flags are 0: no redelivery or retry.
                service.get().onStartCommand(intent, 0, ++startId);
            }
        }
        // Android ends a service that was never started once the app unbinds it.
        List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
        // Any unbind counts; connections are not matched to a service.
        if (!unbound.isEmpty()) {
            unbound.clear();
            // A started service outlives its unbind.
            if (!serviceStarted) {
                destroyService();
            }
        }
        // Drains every stop request, even when one destroy was enough.
        while (shadowOf(app).getNextStoppedService() != null) {
            if (serviceStarted) {
                destroyService();
            }
        }
    }

    private void answer(Activity activity, ShadowActivity.PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allowPermissions) {
            // Granted before the callback, so a permission check inside it already passes.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void start(Intent intent) {
        try {
            // The Intent must name a component that is an Activity class.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives create, start, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            // Robolectric's window manager leaves the app's window hidden; Android shows it.
            controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void newService() {
        service = Robolectric.buildService(ForegroundService.class).create();
        serviceStarted = false;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ForegroundService.class),
                service.get().onBind(null));
    }

    private void destroyService() {
        // A fresh instance follows, since Android creates the service again for the next bind or
        // start.
        service.destroy();
        newService();
    }

    /** The foreground notification, or null when there is none. */
    Notification notification() {
        // Reads id 1 only, so a notification under another id reads as none.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The foreground notification's text, or null when there is none. */
    String notificationText() {
        Notification notification = notification();
        // Text left unset reads as the string "null" here, not as null.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** What the main screen shows, on one line. */
    String screen() {
        Activity main = top();
        if (!(main instanceof MainActivity)) {
            return "screen: " + (main == null ? "none" : main.getClass().getSimpleName());
        }
        TextView artist = main.findViewById(R.id.tv_artist);
        TextView track = main.findViewById(R.id.tv_track);
        TextView chronometer = main.findViewById(R.id.cmTimer);
        return String.format("%s | %s | %s | %s | button %s | notification: %s | volume %s",
                ((AppCompatActivity) main).getSupportActionBar().getTitle(), artist.getText(), track.getText(),
                chronometer.getText(), button(), notificationText(),
                ForegroundService.player == null ? "-" : ForegroundService.player.getVolume());
    }

    /** The play button's icon and state: "play", "stop", with "disabled" when it is. */
    String button() {
        // An icon not made from one of the two resources reads as "?".
        int icon = shadowOf(MainActivity.BtnPlayStop.getDrawable()).getCreatedFromResId();
        return (icon == R.drawable.ic_stop ? "stop" : icon == R.drawable.ic_play ? "play" : "?")
                + (MainActivity.BtnPlayStop.isEnabled() ? "" : " disabled");
    }

    /** Stops what the app left running, as the system does when the process ends. */
    @Override
    public void close() {
        // A service that was only bound is left as it is, and activities are not destroyed.
        if (serviceStarted) {
            service.destroy();
        }
    }
}
