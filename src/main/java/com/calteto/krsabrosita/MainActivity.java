/*
 * Hosts the radio player screen: it starts, binds and stops ForegroundService, and the service
 * reports playback back through the ServiceCallbacks methods implemented here. Once the connection
 * returns the service, setCallbacks registers this activity, so the service can then drive the
 * chronometer, the isStarted flag and the metadata timer. The metadata timer polls
 * ForegroundService.GetMetadata every five seconds on the UI thread. When the service's static
 * Artist and Track change, it copies them into the shared TituloMain and TrackMain and into the
 * text views. Once the phone state permission is held or granted, calls mute the player and
 * playback starts by itself half a second later.
 */
package com.calteto.krsabrosita;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.calteto.krsabrosita.Utils.Connectivity;
import com.calteto.krsabrosita.Utils.ExitDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The public static views and the static TituloMain, TrackMain and isStarted are shared by every
 * instance and can be read or written from any class in the package.
 */
public class MainActivity extends AppCompatActivity implements ForegroundService.ServiceCallbacks,EasyPermissions.PermissionCallbacks {
    private ForegroundService myService;
    public static ImageButton BtnPlayStop;
    private Chronometer chronometer;
    /**
     * Chooses, in StartChronom and the tick listener, between continuing from elapsedTime and
     * restarting from now; StopChronom sets it back to false.
     */
    Boolean resume = false;
    public static TextView radioTitle;
    public static TextView radioTrack;
    public static CircleImageView coverImage;
    public static ImageView ImageBg;
    public static ImageButton BtnWhatsapp;
    private Connectivity connectivity;
    private  AdView mAdView;
    private TelephonyManager mTelephonyMgr;
    private Timer myTimer;
    private Timer myTimerCover;
    /**
     * The value "init" marks that nothing has been shown since the last start or stop, so the
     * first metadata tick refreshes the display unless the service reports exactly "init".
     */
    public static String TituloMain = "init";
    public static String TrackMain = "init";
    public  static boolean isStarted;
    long elapsedTime;
    int counter = 0;
    /**
     * Passed to EasyPermissions and handed back as requestCode in the permission callbacks.
     */
    private final int RC_PHONE_STATE = 1235;


    /**
     * True only between onServiceConnected and either a disconnect or stopService; it decides
     * whether unbindService may be called.
     */
    private boolean bound = false;

    /**
     * Runs on the UI thread on the cover timer's schedule and only logs the current counter.
     */
    private final Runnable Timer_TickCover = () -> {
        Log.v("TimerCover","Corriendo "+String.valueOf(counter));


    };
    private final Runnable Timer_Tick = () -> {
        // Passes the server, port, stream id and SSL flag from string resources; the comparison
        // below reads the static ForegroundService.Artist and Track.
        ForegroundService.GetMetadata(MainActivity.this,getString(R.string.radio_server),getString(R.string.radio_port),getString(R.string.radio_sid),getString(R.string.isSSL));

        // The display refreshes when the artist or the track differs from the last values shown,
        // which are null while the metadata API has not answered.
        if(!Objects.equals(TituloMain, ForegroundService.Artist)||!Objects.equals(TrackMain, ForegroundService.Track)){
            TituloMain = ForegroundService.Artist;
            TrackMain = ForegroundService.Track;
            SetMetadata(TituloMain,TrackMain);
            // Keeps the notification text in step with the labels on screen.
            ForegroundService.updateNotification(MainActivity.this,TituloMain,TrackMain);
            Log.v("METADATOS","ACTUALIZADOS "+TrackMain);

        }
    };
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener(){

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The player is only touched while isStarted is true, because ForegroundService.player
            // is a static field reached directly from here.
            if(isStarted){
                // The stream is muted with volume 0 rather than paused, so it keeps running
                // through the call; returning to IDLE restores volume 1.
                if (state == TelephonyManager.CALL_STATE_RINGING||state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Toast.makeText(MainActivity.this, "Llamada entrante", Toast.LENGTH_SHORT).show();
                    ForegroundService.player.setVolume(0);
                }
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    ForegroundService.player.setVolume(1);
                    Toast.makeText(MainActivity.this, "Llamada Finalizada", Toast.LENGTH_SHORT).show();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    protected void onStart(){
        super.onStart();
        try {
            Intent intent = new Intent(this, ForegroundService.class);
            // BIND_AUTO_CREATE creates the service if it is not running, so each return to the
            // foreground re-registers this activity as the service's callbacks.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        connectivity = new Connectivity(this);
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        chronometer = findViewById(R.id.cmTimer);
        radioTitle = findViewById(R.id.tv_artist);
        radioTrack = findViewById(R.id.tv_track);



        coverImage = findViewById(R.id.img_cover);
        coverImage.setImageDrawable(getDrawable(R.drawable.logo));

        ImageBg = findViewById(R.id.img_bg);
        ImageBg.setImageDrawable(getDrawable(R.drawable.bg2));

        BtnPlayStop = findViewById(R.id.btn_play_stop);
        BtnWhatsapp = findViewById(R.id.btn_whatsapp);

        BtnWhatsapp.setOnClickListener(view -> OpenWhatsapp());

        // isStarted, which the service sets through SetState, chooses between start and stop; the
        // button is disabled before either call is made.
        BtnPlayStop.setOnClickListener(view -> {
            if(connectivity.isOnline()){
                BtnPlayStop.setEnabled(false);
                if(!isStarted){
                    BtnPlayStop.setAlpha(0.3F);
                    startService();
                }else{
                    stopService();
                }
            }else Toast.makeText(this, "No hay conectividad a internet!", Toast.LENGTH_SHORT).show();
        });

        BtnWhatsapp = findViewById(R.id.btn_whatsapp);


        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if(!resume){
                    // Elapsed time is realtime minus the chronometer base; for example, a base of
                    // 10000 ms and a realtime of 135000 ms give 125 s, which is 2 min 5 s.
                    long minutes = ((SystemClock.elapsedRealtime()-chronometer.getBase())/1000)/60;
                    long seconds = ((SystemClock.elapsedRealtime()-chronometer.getBase())/1000) % 60;
                    // Each normal tick records the current realtime, so a resumed count can
                    // continue from the last tick.
                    elapsedTime = SystemClock.elapsedRealtime();
                }else {
                    long minutes = ((elapsedTime - chronometer.getBase())/1000) / 60;
                    long seconds = ((elapsedTime - chronometer.getBase())/1000) % 60;
                    // In resume mode, the clock advances by a fixed 1000 ms for each tick instead
                    // of reading realtime.
                    elapsedTime = elapsedTime + 1000;
                }
            }
        });
        // Runs before the ad setup, so the call listener and the delayed auto start are queued
        // first.
        CheckPerms();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Shows the ad SDK's failure message to the user as well as logging it.
                Toast.makeText(getApplicationContext(), "Error al obterner ADS: "+adError.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d("ADS_ERROR",adError.getMessage());
            }

            @Override
            public void onAdImpression() {
                Log.d("ADS_EVENT","ADS_IMPRESS");
            }

            @Override
            public void onAdLoaded() {
                Log.d("ADS_EVENT","ADS_LOADED");

            }

            @Override
            public void onAdOpened() {

            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    private void CheckPerms() {
        // If the permission is already held, the call listener is registered here; otherwise the
        // request goes out, and onPermissionsGranted repeats the same steps.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)){
            Log.d("Permiso","Concedido");
            mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            // A Handler built without a looper uses the calling thread's looper, the main thread
            // here, and isStarted is checked again when the 500 ms delay ends.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    if(!isStarted){
                        BtnPlayStop.setEnabled(false);
                        BtnPlayStop.setAlpha(0.3F);
                        startService();
                    }
                }
            },500);
        }else{
            Log.d("Permiso","Denegado");
            EasyPermissions.requestPermissions(this, "Nuestra app utiliza el permiso READ_PHONE_STATE para detectar cuando entra una llamada y así pausar la reproducción automáticamente, si no acepta ese permiso esta característica no estará disponible.", RC_PHONE_STATE,
                    Manifest.permission.READ_PHONE_STATE);

        }
    }
    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so the activity and its
        // bound service stay alive; onKeyDown handles the back key the same way.
        moveTaskToBack(true);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Log.d("DESTROY","DESTRUIDO");
        stopService();
        // LISTEN_NONE unregisters the call listener, so no call events reach a destroyed activity.
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private void TimerMethodCover(){
        // java.util.Timer runs its tasks on its own background thread, and views may only be
        // changed on the UI thread.
        this.runOnUiThread(Timer_TickCover);
    }
    private void TimerMethod(){
        this.runOnUiThread(Timer_Tick);
    }

    public void StartTimerCover(){
        myTimerCover = new Timer();
        // The first run comes after 2000 ms, then one every 3000 ms.
        myTimerCover.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethodCover();
            }
        }, 2000, 3000);
    }
    public void StartTimerMetadata(){
        // READY comes again after buffering, so the timer that an earlier READY started is cancelled.
        StopTimerMetadata();
        myTimer = new Timer();
        // A delay of 0 fetches metadata at once, then every 5000 ms.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 5000);
    }

    public void startService() {
        Log.e("Player","Deberia reproducir");
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        serviceIntent.putExtra("inputExtra", getString(R.string.radio_slogan));
        // With flags 0 the bind does not create the service itself; the startForegroundService
        // call just before it does that, and onServiceConnected then sets bound.
        ContextCompat.startForegroundService(this, serviceIntent);
        bindService(serviceIntent, serviceConnection, 0);
    }

    public void stopService() {
        Log.e("Player","Deberia Parar");
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        stopService(serviceIntent);
        // Resetting to "init" makes the next playback refresh the labels even when the same track
        // is still on air.
        TituloMain = "init";
        TrackMain = "init";
        // Android refuses to unbind a connection twice, as after a stop and then the activity's end.
        if (bound) unbindService(serviceConnection);
        bound = false;
    }

    public static String capitalizeString(String string) {
        try{
            // Uppercases only the first character: "salsa" becomes "Salsa". An empty string makes
            // substring throw, and null fails the same way; the exception is swallowed, so the
            // input comes back unchanged.
            string = string.substring(0, 1).toUpperCase() + string.substring(1);
        }catch (Exception ex){
        }
        return string;

    }
    public void OpenWhatsapp(){
        String phoneNumber = getString(R.string.wsNumber);
        Intent ws = new Intent(Intent.ACTION_VIEW);
        // The wsNumber resource is parsed whole as a URI and opened by whatever app handles
        // ACTION_VIEW for it.
        ws.setData(Uri.parse(phoneNumber));
        startActivity(ws);
    }

    public static void FinishApp(Context context){
        Handler handler = new Handler(Looper.getMainLooper());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK lets the home screen start from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // After 500 ms on the main looper, System.exit ends the whole process, including the
        // service.
        handler.postDelayed(new Runnable(){
            public void run(){
                System.exit(0);
            }
        }, 500);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_exit) {


            ExitDialog exitDialog=new ExitDialog(this);
            exitDialog.showDialog(this);
            return true;
        }
        if(id == R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

            // While playing, the shared text names the current track and artist, then links to the
            // store page built from gplay_base_url plus the package name.
            if(isStarted){
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.listen_now)+"\n"+
                                TrackMain+" - "+TituloMain+" "+"desde"+" "+getString(R.string.app_name)+"\n"+
                                "Descarga gratis la app en:"+"\n "+getString(R.string.gplay_base_url)+getPackageName());
            }else{
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.app_name)+"\n"+
                                getString(R.string.share_radio_off)+"\n"+
                                getString(R.string.gplay_base_url)+getPackageName());
            }
            sendIntent.setType("text/plain");



            startActivity(sendIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void TimerMetadata() {
        // Called by the service through ServiceCallbacks; StartTimerMetadata cancels any running
        // metadata timer first.
        StartTimerMetadata();
    }

    @Override
    public void TimerCover() {
        StartTimerCover();
    }

    @Override
    public void StopTimerMetadata() {
        // myTimer is still null when playback stopped before READY, as after a playback error.
        if (myTimer != null) myTimer.cancel();
    }

    @Override
    public void StopTimerCover() {
        myTimerCover.cancel();
    }

    @Override
    public void StartChronom() {
        // When not resuming, the base is moved to now, so the display counts up from 00:00.
        if(!resume){
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }else{
            chronometer.start();
        }
    }

    @Override
    public void StopChronom() {
        chronometer.stop();
        resume = false;
        // Base 0 and the literal text "00:00" reset the display until the next StartChronom sets a
        // real base.
        chronometer.setBase(0);
        chronometer.setText("00:00");
    }

    @Override
    public void SetState(boolean state) {
        // This callback is the only writer of isStarted in this class, so the service alone
        // decides whether the UI treats playback as running.
        isStarted = state;
    }

    @Override
    public void SetMetadata(String artist, String track) {
        // A null artist or "Sin informacion" shows the radio slogan instead; the same case for the
        // track shows the radio name.
        if(artist != null&&!artist.equals("Sin informacion"))radioTitle.setText(capitalizeString(artist));
        else radioTitle.setText(getString(R.string.radio_slogan));
        if(track != null&&!track.equals("Sin informacion"))radioTrack.setText(capitalizeString(track));
        else radioTrack.setText(getString(R.string.radio_name));
    }

    @Override
    public void StopOnError() {
        Toast.makeText(this, "Ocurrio un error en la reproduccion!", Toast.LENGTH_SHORT).show();
        // Goes through stopService, so the metadata labels reset to "init" and the binding is
        // released as on a normal stop.
        stopService();
    }
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works because the service runs in this process and hands back its
            // LocalBinder.
            ForegroundService.LocalBinder binder = (ForegroundService.LocalBinder) iBinder;
            myService = binder.getService();
            bound = true;
            myService.setCallbacks(MainActivity.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing bound here stops stopService from unbinding a connection the system has
            // already dropped.
            bound = false;
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d("Permiso","Concedido");
        // Does the same as the granted branch of CheckPerms, once the user accepts the request.
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                if(!isStarted){
                    BtnPlayStop.setEnabled(false);
                    BtnPlayStop.setAlpha(0.3F);
                    startService();
                }
            }
        },500);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Without the permission, no call listener is registered and nothing starts by itself; the
        // play button still works.
        Log.d("Permiso","Denegado");
    }
}
