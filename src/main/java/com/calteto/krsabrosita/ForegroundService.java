package com.calteto.krsabrosita;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.calteto.krsabrosita.Conf.Constants;
import com.calteto.krsabrosita.Models.MetadataModel;

import java.util.Objects;

import org.json.JSONObject;

public class ForegroundService extends Service {

    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    // Este es el objeto reproductor
    public static ExoPlayer player;
    //Estas son las cadenas que contiene el artista y el titulo de la cancion
    public static String Artist, Track;
    // Este es el objeto notificacion, pendingintent y manager
    public static Notification notification;
    private final IBinder binder = new LocalBinder();
    private ServiceCallbacks serviceCallbacks;
    public static PendingIntent pendingIntent;
    public static NotificationManager manager;
    public String extra;
    private static RequestQueue queue;

    public ForegroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallbacks(ServiceCallbacks callbacks) {
        serviceCallbacks = callbacks;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand expects a non-null intent carrying "inputExtra"; START_NOT_STICKY means
        // the system does not restart the service with a null intent.
        extra = intent.getStringExtra("inputExtra");
        Playerinit();
        return START_NOT_STICKY;
    }

    public void Notification(String inputExtra) {
        // Intent que abre la actividad principal
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an open MainActivity instead of stacking a new one on
        // each tap.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //Aqui se actualiza el pending intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android S a PendingIntent must declare FLAG_MUTABLE or FLAG_IMMUTABLE, or
            // creation throws.
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }
        //Aqui se asigna el canal de notificacion
        createNotificationChannel();
        //Generador de notificaciones
        notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.radio_name))
                .setContentText(inputExtra)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .setSmallIcon(R.drawable.ic_stat_transmission4)
                .setSound(null)
                .setContentIntent(pendingIntent)
                .build();
        // Id 1 is shared with updateNotification, so later updates replace this foreground
        // notification instead of adding another.
        startForeground(1, notification);
    }

    public static void updateNotification(@NonNull Context context, String Artista, String Titulo) {
        // The literal "Sin informacion" is the placeholder the server metadata can carry; it is
        // swapped for the station name so the notification never shows it.
        if (Titulo == null || Titulo.equals("Sin informacion")) {
            Titulo = context.getString(R.string.radio_name);
        }
        String extra;
        // A missing or placeholder artist is replaced by the slogan, giving "Title - Slogan"
        // instead of "Title - Artist".
        if (Artista == null || Artista.equals("Sin informacion")) {
            extra = Titulo + " - " + context.getString(R.string.radio_slogan);
        } else {
            extra = Titulo + " - " + Artista ;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // pendingIntent comes from the last Notification call; it stays null if that has not run,
        // and the notification then has no tap action.
        builder.setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.radio_name))
                .setContentText(extra)
                .setSound(null)
                .setSmallIcon(R.drawable.ic_stat_transmission4);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            manager.notify(1, builder.build());
        }
        // When the SDK is O or newer, manager is only set by createNotificationChannel, so
        // Notification must have run first in this process; below O the notification is posted
        // twice, once in the branch and once here.
        manager.notify(1, builder.build());
        // This logs the static Artist and Track, not the Artista and Titulo arguments, so the two
        // can differ.
        Log.v("updateNotification", "Notificacion :" + Artist + " - " + Track);
    }

    public void Playerinit() {
        // A start that comes again replaces the player, so the one it had is released first.
        if (player != null) player.release();
        // Aqui se asigna el medio
        player = new ExoPlayer
                .Builder(this)
                .setMediaSourceFactory(
                        //Consideracion para transmisiones
                        new DefaultMediaSourceFactory(this)
                                .setLiveTargetOffsetMs(5000))
                .build();
        // Este es el elemento de medio
        MediaItem mediaItem;
        //Estas son las configuraciones generales
        mediaItem = new MediaItem.Builder()
                // Esta propiedad dinamica se abstrae en el metodo SHOUTCAST_URL
                .setUri(Constants.SHOUTCAST_URL(ForegroundService.this))
                //Esta configuracion aguanta menos latencia del buffer
                .setLiveConfiguration(
                        new MediaItem.LiveConfiguration.Builder()
                                .setMaxPlaybackSpeed(1.02f)
                                .build())
                .build();
        // Aqui se pone en cola el reproducor
        player.setMediaItem(mediaItem);
        // Preparar el buffer
        player.prepare();
        //Listener para el estatus del reproductor
        Player.Listener listener = new Player.Listener() {
            //Aqui se comprueba cuando cambia playWhenReady
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Consulta la metadata actual
                GetMetadata(getApplicationContext(), getString(R.string.radio_server), getString(R.string.radio_port), getString(R.string.radio_sid),getString(R.string.isSSL));
                // Metadata is requested on every playWhenReady change, whether playback is
                // starting or pausing.
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }
            //Aqui se detecta si ubo un error
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // Avisa del error a la actividad
                if (serviceCallbacks != null) {
                    // serviceCallbacks is set only while an activity is bound, so the error
                    // reaches the activity only in that window.
                    serviceCallbacks.StopOnError();
                }
            }
            //Aqui se reciben los cambios de estado del reproductor
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                //Registra el estado del reproductor
                Log.v("Estate", String.valueOf(playbackState));
                // STATE_READY can be reported more than once per session, and each time it reposts
                // the notification and restarts the activity timers.
                if(playbackState == Player.STATE_READY){
                    // Muestra la notificacion y activa los controles
                    PlayStop("Start");
                }
                // STATE_IDLE follows stop() or an error, so the controls reset and the static
                // metadata is cleared in both cases.
                if (playbackState == Player.STATE_IDLE){
                    PlayStop("Stop");
                }
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }
            //Aqui se recibe el cambio de estado de carga
            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }
            //Aqui se reciben los eventos del reproductor
            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }
        };
        // Agrega el listener para los estatus
        player.addListener(listener);
        // Arranca el reproductor sin mas
        player.play();

    }
    //Esto va a consultar la metadata de shoutcast al servidor
    public static void GetMetadata(Context context, String Server, String Port, String SID, String HTTPS) {
        // One Volley queue serves every metadata poll, so the polls do not pile up request threads.
        if (queue == null) queue = Volley.newRequestQueue(context);
        String url = Constants.GetShoutcastInfo(context,Server,Port,SID,HTTPS);
        // Aqui se prepara la respuesta y se convierte en un JSONObject
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            //Convierte en JSONOBJECT
            try {
                // Any missing key or invalid JSON lands in the catch, and Artist and Track keep
                // their previous values.
                JSONObject currentTrack = new JSONObject(response);
                //Convierte en el objeto MetadataModel
               MetadataModel metadata = new MetadataModel(currentTrack.getString("track"), currentTrack.getString("artist"), currentTrack.getString("radio_title"), currentTrack.getString("cover"));
                // Aqui se formatea el artista - cancion
                //Establece textos imprimibles
                Artist = MainActivity.capitalizeString(metadata.getArtistName());
                // Artist and Track are static so the activity can read them without binding to the
                // service.
                Track = MainActivity.capitalizeString(metadata.getTrackTitle());
                 Log.v("GetMetadata","Corriendo :"+Artist+ " - " +Track);
            } catch (Exception error) {
                Log.v("LastFMERROR", error.getMessage() + url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("VolleyError", error.toString());
            }
        });
        // The response arrives later on the main thread, so Artist and Track are not yet updated
        // when this returns.
        queue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // A service that was only bound, never started, has no player yet.
        if (player != null) {
            // Paramos el reproductor
            player.stop();
            // Removemos los recursos del reproductor
            player.release();
        }
        //Limpia la metadata estatica
        Artist = null;
        Track = null;
        // The player is stopped and released before the static metadata is cleared.
        super.onDestroy();
    }
    // Esta es la interfaz para conectar el servicio con la actividad
    public interface ServiceCallbacks {
        void StartChronom();
        void StopChronom();
        void SetState(boolean State);
        void SetMetadata(String artist, String track);
        void TimerMetadata();
        void StopTimerMetadata();
        void StopTimerCover();
        void TimerCover();
        void StopOnError();
    }
    //Esto permite a los clientes enlazados obtener la instancia del servicio
    public class LocalBinder extends Binder {
        /**
         * Only callers in the same process can use this binder, since it hands back the service
         * object itself.
         */
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }

    private void createNotificationChannel() {
        // Create Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below O channels do not exist, and the builder's channel id is ignored.
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, "Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            // Canal sin sonido y de importancia baja
            serviceChannel.setSound(null, null);
            // A channel's importance can be changed only before it is registered, so this must
            // come before createNotificationChannel; the system keeps the first settings for an
            // existing channel id.
            serviceChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            // Create notification channel
            manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private void PlayStop(String PlayStop){
        // Any value other than "Start" takes the stop path.
        if (Objects.equals(PlayStop, "Start")) {
            Notification(extra);
            // These touch MainActivity's static views directly, so MainActivity must have set them
            // before playback reaches READY or IDLE.
            MainActivity.BtnPlayStop.setAlpha(1f);
            MainActivity.BtnPlayStop.setImageDrawable(getDrawable(R.drawable.ic_stop));
            MainActivity.BtnPlayStop.setEnabled(true);
            MainActivity.coverImage.setImageDrawable(getDrawable(R.drawable.logo));
            // Avisa a la actividad que la reproduccion inicio
            if (serviceCallbacks != null) {
                serviceCallbacks.StartChronom();
                serviceCallbacks.SetState(true);
                serviceCallbacks.TimerMetadata();
            }
        } else {
            // Reproductor detenido: restablece los controles
            MainActivity.BtnPlayStop.setAlpha(1f);
            MainActivity.BtnPlayStop.setImageDrawable(getDrawable(R.drawable.ic_play));
            MainActivity.BtnPlayStop.setEnabled(true);
            if (serviceCallbacks != null) {
                serviceCallbacks.StopChronom();
                serviceCallbacks.StopTimerMetadata();
                serviceCallbacks.SetState(false);
                // The slogan and name stand in for the cleared track metadata.
                serviceCallbacks.SetMetadata(getString(R.string.radio_slogan), getString(R.string.radio_name));
            }
            Artist = null;
            Track = null;
        }
    }
}
