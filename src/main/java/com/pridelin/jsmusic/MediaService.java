/*
 * Plays songs packed as app assets through one MediaPlayer in the background. Control reaches it
 * from several directions: the MusicBinder given to a bound view, EventBus MediaEvent and
 * HeadsetUnpluggedEvent messages, notification button intents dispatched in onStartCommand, and
 * audio-focus and call-state callbacks. onStartCommand is the only place here that calls
 * initMusicPlayer, and it also makes the EventBus registration, so playSong does nothing until it
 * has run. Every play goes through playSong. It loads the asset at currentSongIndex, starts it,
 * restarts the one-second progress task, updates the bound view and, if the notification is shown,
 * rebuilds it. Shared flags for shuffle, mute, first play and focus-loss pause decide how later
 * toggles and callbacks behave.
 */
package com.pridelin.jsmusic;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pridelin.jsmusic.events.ChangeAlbumArtEvent;
import com.pridelin.jsmusic.events.HeadsetUnpluggedEvent;
import com.pridelin.jsmusic.events.MediaEvent;
import com.pridelin.jsmusic.events.ServiceClosedEvent;
import com.pridelin.jsmusic.model.Song;
import com.pridelin.jsmusic.model.SongsManager;
import com.pridelin.jsmusic.ui.MainActivity;
import com.pridelin.jsmusic.utils.HeadsetStateReceiver;
import com.pridelin.jsmusic.utils.MediaViewControlInterface;
import com.pridelin.jsmusic.utils.Utilities;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * initMusicPlayer registers this instance as the player's prepared, error and completion listener,
 * and onStartCommand registers it for audio focus, so all of these callbacks arrive on this one
 * object.
 */
public class MediaService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Every initNotification call reposts the notification under this same id, so the visible
     * notification is replaced rather than duplicated.
     */
    public static final int NOTIFICATION_ID = 4815;
    /**
     * All four button PendingIntents share this request code. They stay distinct because their
     * intents carry different actions, and PendingIntent matching compares the action.
     */
    public static final int REQUEST_CODE_ACTION = 123;
    /**
     * The notification buttons send these actions back to this service, and onStartCommand
     * dispatches them.
     */
    public static final String ACTION_PREV = "com.pridelin.jsmusic.ACTION_PREV";
    public static final String ACTION_PLAY_PAUSE = "com.pridelin.jsmusic.ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.pridelin.jsmusic.ACTION_NEXT";
    public static final String ACTION_CLOSE = "com.pridelin.jsmusic.ACTION_CLOSE";
    private static final String TAG = "MediaService";
    /**
     * Every onBind returns this binder, and clients reach the service only through
     * MusicBinder.getService.
     */
    private final IBinder musicBind = new MusicBinder();
    /**
     * The first initNotification builds these intents and PendingIntents, and later calls reuse
     * them. FLAG_UPDATE_CURRENT keeps the same token across rebuilds.
     */
    private Intent intentActionPrev = null;
    private PendingIntent piActionPrev = null;
    private Intent intentActionPlayPause = null;
    private PendingIntent piActionPlayPause = null;
    private Intent intentActionNext = null;
    private PendingIntent piActionNext = null;
    private Intent intentActionClose = null;
    private PendingIntent piActionClose = null;
    private Context mContext = null;
    private HeadsetStateReceiver receiver;
    private IntentFilter receiverFilter;
    /**
     * initNotification sets this and stopNotification clears it. playSong, togglePlayPause and
     * onAudioFocusChange rebuild the notification only while it is non-null.
     */
    private Notification notification;
    private NotificationCompat.Builder builder;
    /**
     * A self-rescheduling task. Each run reads position and duration, reports progress and
     * remaining time to the view, and reposts itself one second later. For example, a duration of
     * 200000 ms and a position of 50000 ms gives 150000 remaining. The chain stops the first time
     * the player is absent or paused, so resuming needs a new updateProgressBar call.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        long totalDuration;
        long currentDuration;
        int progress;

        public void run() {
            try {
                if (mp != null && mp.isPlaying()) {
                    totalDuration = mp.getDuration();
                    currentDuration = mp.getCurrentPosition();

                    progress = (int) (utils.getProgressPercentage(currentDuration, totalDuration));
                    if (viewControlInterface != null) {
                        viewControlInterface.setProgress(progress);
                        viewControlInterface.setTime(totalDuration - currentDuration);
                    }
                    mHandler.postDelayed(this, 1000);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * With no arguments, the Handler binds to the looper of the thread that creates the service,
     * so the progress task runs on that thread.
     */
    private Handler mHandler = new Handler();
    private MediaPlayer mp;
    private SongsManager songManager;
    /**
     * Index into songsList of the song last passed to playSong. Next, previous and completion all
     * step from it.
     */
    private int currentSongIndex = 0;
    private boolean isShuffle = false;
    /**
     * Stays true until a playSong call gets through start. While true, togglePlayPause plays song
     * 0 instead of toggling, and binding calls playSong(0).
     */
    private boolean isFirstPlay = true;
    private ArrayList<Song> songsList;
    private boolean isMute = false;
    /**
     * When false, the next playSong skips posting ChangeAlbumArtEvent and then sets this back to
     * true, so the skip lasts for one play only.
     */
    private boolean changeAlbumArt = true;
    private boolean isBound = false;
    private RemoteViews remoteViews = null;
    private Intent intentStartActivity = null;
    private PendingIntent pIntent = null;
    private MediaViewControlInterface viewControlInterface;
    private Utilities utils;
    private boolean isManualPause = false;
    /**
     * Set only when a transient focus loss paused playback that was running.
     */
    private boolean isFocusLossPause = false;
    private ChangeAlbumArtEvent albumArtEvent;
    private Tracker tracker ;

    /**
     * Loads the playlist once, before any client can bind, and registers the headset receiver that
     * onDestroy unregisters. The application must be a JSMusicApp, or the cast throws.
     */
    public void onCreate() {
        super.onCreate();
        songManager = new SongsManager();
        utils = new Utilities();
        songsList = songManager.getPlayList(getApplicationContext());

        receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        receiver = new HeadsetStateReceiver();
        registerReceiver(receiver, receiverFilter);

        tracker = ((JSMusicApp)  getApplication()).getTracker();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return musicBind;
    }

    /**
     * Plays songsList[songIndex] synchronously: reset, set the data source, prepare, then start.
     * currentSongIndex is updated before the player check, so it changes even when no player
     * exists and nothing plays. Loading and preparing exceptions are printed and swallowed, which
     * leaves isFirstPlay and the view untouched.
     */
    public void playSong(int songIndex) {
        try {
            currentSongIndex = songIndex;
            Log.d(TAG, "Current song index:" + currentSongIndex);
            if (mp != null) {
                mp.reset();
                if (currentSongIndex < 0) {
                    currentSongIndex = 0;
                }
                // The descriptor's start offset and length select this song's bytes within the
                // file the descriptor points to.
                AssetFileDescriptor afd = getAssets().openFd(songsList.get(currentSongIndex).getPath());
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare blocks on the calling thread until the asset is ready, so start can
                // follow immediately.
                mp.prepare();
                mp.start();

                // A 105 MediaEvent can clear changeAlbumArt so that this play posts no
                // ChangeAlbumArtEvent. The else branch restores the default for later plays.
                if (changeAlbumArt) {
                    albumArtEvent = new ChangeAlbumArtEvent();
                    albumArtEvent.setIndex(songIndex);
                    EventBus.getDefault().post(albumArtEvent);
                } else {
                    changeAlbumArt = true;
                }

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("MediaEvent")
                        .setAction("PlaySong")
                        .setLabel(songsList.get(currentSongIndex).getTitle())
                        .build());

                // Restarts the progress chain for the new song.
                updateProgressBar();
                if (viewControlInterface != null) {
                    viewControlInterface.setSongTitle(songsList.get(currentSongIndex).getTitle());
                    viewControlInterface.setPlayImage(true);
                    viewControlInterface.setAlbumArt(currentSongIndex);
                }

                // The notification is rebuilt only while it is shown; a song change alone never
                // brings it up.
                if (notification != null) {
                    initNotification();
                }
                isFirstPlay = false;

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the custom notification and posts it with startForeground, which also keeps the
     * service in the foreground. Views, intents, PendingIntents and the builder are created once,
     * while the album art, title and play/pause icon are set fresh on each call from the current
     * index and player state.
     */
    private void initNotification() {
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.song_notification);
        }

        if (intentStartActivity == null) {
            intentStartActivity = new Intent(MediaService.this, MainActivity.class);
        }

        if (pIntent == null) {
            pIntent = PendingIntent.getActivity(MediaService.this, 0,
                    intentStartActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Album art is looked up by song index in a resource array, falling back to the default
        // drawable when that index has no entry. The TypedArray must be recycled after use.
        TypedArray albumArtList = getResources().obtainTypedArray(R.array.album_art_list);
        remoteViews.setImageViewResource(R.id.iv_album_art, albumArtList.getResourceId(getCurrentSongIndex(), R.drawable.thejadenexperiencehighq));
        albumArtList.recycle();
        remoteViews.setTextViewText(R.id.tv_title, getCurrentSongTitle());
        if (intentActionPrev == null) {
            intentActionPrev = new Intent(ACTION_PREV).setPackage(getPackageName());
        }

        if (piActionPrev == null) {
            piActionPrev = PendingIntent.getService(
                    getApplicationContext(),
                    REQUEST_CODE_ACTION,
                    intentActionPrev,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(R.id.iv_prev, piActionPrev);

        if (intentActionPlayPause == null) {
            intentActionPlayPause = new Intent(ACTION_PLAY_PAUSE).setPackage(getPackageName());
        }

        if (piActionPlayPause == null) {
            piActionPlayPause = PendingIntent.getService(
                    getApplicationContext(),
                    REQUEST_CODE_ACTION,
                    intentActionPlayPause,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, piActionPlayPause);

        // The button shows the pause icon while playing and the play icon otherwise, which is why
        // every toggle rebuilds the notification.
        if (mp != null && mp.isPlaying()) {
            remoteViews.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_pause);
        } else {
            remoteViews.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_play);
        }

        if (intentActionNext == null) {
            intentActionNext = new Intent(ACTION_NEXT).setPackage(getPackageName());
        }

        if (piActionNext == null) {
            piActionNext = PendingIntent.getService(
                    getApplicationContext(),
                    REQUEST_CODE_ACTION,
                    intentActionNext,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        remoteViews.setOnClickPendingIntent(R.id.iv_next, piActionNext);

        if (intentActionClose == null) {
            intentActionClose = new Intent(ACTION_CLOSE).setPackage(getPackageName());
        }

        if (piActionClose == null) {
            piActionClose = PendingIntent.getService(
                    getApplicationContext(),
                    REQUEST_CODE_ACTION,
                    intentActionClose,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        remoteViews.setOnClickPendingIntent(R.id.iv_close, piActionClose);

        if (builder == null) {
            builder = new NotificationCompat.Builder(MediaService.this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(getCurrentSongTitle());
        builder.setTicker(getCurrentSongTitle());
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        builder.setContent(remoteViews);
        notification = builder.build();
        // Calling startForeground again with the same id replaces the visible notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    public void startNotification() {
        initNotification();
    }

    /**
     * stopForeground(true) removes the notification. Nulling the field stops later state changes
     * from rebuilding it.
     */
    public void stopNotification() {
        Log.d(TAG, "Stopping Notification");
        stopForeground(true);
        notification = null;
    }

    public void updateProgressBar() {
        // Only one update chain runs at a time, however often a song starts.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.post(mUpdateTimeTask);
    }

    /**
     * When a song ends, moves to a random index under shuffle. Otherwise it moves to the next
     * index, wrapping from the last song to 0; with 5 songs, index 4 goes to 0. Unlike playNext,
     * it sends no PlayNext tracking event.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        if (isShuffle) {
            playSong(doShuffle());
        } else {
            if (currentSongIndex < (songsList.size() - 1)) {
                playSong(currentSongIndex + 1);
            } else {
                playSong(0);
            }
        }
    }

    /**
     * Tears down what onCreate and onStartCommand set up: the EventBus registration, the headset
     * receiver, audio focus and the call-state listener. It also frees the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mContext = null;
        viewControlInterface = null;
        if (mp != null) {
            mp.release();
            mp = null;
        }

        unregisterReceiver(receiver);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback once the player reports it is prepared.
        mp.start();
    }

    /**
     * Creates the player and routes its callbacks to this service. The partial wake lock keeps the
     * CPU running during playback with the screen off. The player stays idle until playSong gives
     * it a source.
     */
    public void initMusicPlayer() {
        Log.d(TAG, "initMusicPlayer");
        mp = new MediaPlayer();

        mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Unbind called");
        isBound = false;
        if (mp != null && !mp.isPlaying()) {
            ServiceClosedEvent event = new ServiceClosedEvent();
            EventBus.getDefault().postSticky(event);
            mp.release();
            stopSelf();
        }
        viewControlInterface = null;
        mContext = null;

        return false;
    }

    public void toggleShuffle() {
        Log.d(TAG, "toggle shuffle");
        isShuffle = !isShuffle;
    }

    /**
     * Moves forward one song, or to a random one under shuffle. Past the last index it wraps to 0:
     * with 3 songs, index 2 gives (2+1) > 2, so song 0 plays.
     */
    public void playNext() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("MediaEvent")
                .setAction("PlayNext")
                .build());

        Log.d(TAG, "playNext");
        if (isShuffle) {
            playSong(doShuffle());
        } else if ((currentSongIndex + 1) > (songsList.size() - 1)) {
            playSong(0);
        } else {
            playSong(currentSongIndex + 1);
        }
    }

    /**
     * Returns an index in 0..size-1 from nextInt(size), which can repeat the current song. An
     * empty playlist makes nextInt throw IllegalArgumentException.
     */
    private int doShuffle() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("MediaEvent")
                .setAction("Shuffle")
                .build());

        Random rand = new Random();
        return rand.nextInt((songsList.size() - 1) + 1);
    }

    /**
     * Steps back one song, ignoring shuffle, and wraps from the first song to the last. With 3
     * songs, index 0 gives -1 < 0, so song 2 plays.
     */
    public void playPrev() {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("MediaEvent")
                .setAction("PlayPrev")
                .build());

        Log.d(TAG, "playPrev");

        if ((currentSongIndex - 1) < 0)
            playSong(songsList.size() - 1);
        else
            playSong(currentSongIndex - 1);
    }

    /**
     * Before anything has played, or with no player, this calls playSong(0). Otherwise it pauses
     * or resumes and updates the view's play image. Resuming restarts the progress chain because a
     * pause ended it.
     */
    public void togglePlayPause() {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("MediaEvent")
                .setAction("PlayPause")
                .build());

        Log.d(TAG, "Toggleplaypause");
        if (!isFirstPlay && mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
                if (viewControlInterface != null) {
                    viewControlInterface.setPlayImage(false);
                }
            } else {
                mp.start();
                if (viewControlInterface != null) {
                    viewControlInterface.setPlayImage(true);

                }
                updateProgressBar();
            }

            if (notification != null) {
                initNotification();
            }

        } else {
            playSong(0);
        }
    }

    /**
     * First dispatches a notification button action, if one is present. Then, on every start and
     * whatever the action, it requests audio focus, creates the player if focus was granted and
     * none exists, attaches the call-state listener and registers with EventBus.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_PLAY_PAUSE)) {
                    // Records true only when this button press is about to pause running playback;
                    // otherwise the flag keeps its earlier value.
                    if (mp != null && mp.isPlaying())
                        isManualPause = mp.isPlaying();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("NotificationEvent")
                            .setAction("PlayPause")
                            .build());
                    togglePlayPause();
                } else if (action.equals(ACTION_PREV)) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("NotificationEvent")
                            .setAction("PlayPrev")
                            .build());
                    playPrev();
                } else if (action.equals(ACTION_NEXT)) {
                    isManualPause = false;
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("NotificationEvent")
                            .setAction("PlayNext")
                            .build());
                    playNext();
                } else if (action.equals(ACTION_CLOSE)) {
                    // A sticky post lets a subscriber that registers later still receive the close
                    // event.
                    ServiceClosedEvent event = new ServiceClosedEvent();
                    EventBus.getDefault().postSticky(event);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("NotificationEvent")
                            .setAction("CloseApp")
                            .build());
                    if (mp != null) {
                        mp.release();
                        mp = null;
                    }
                    stopNotification();
                    stopSelf();
                }
            }
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // AUDIOFOCUS_GAIN asks for focus of unbounded duration. Only a granted result creates the
        // player, so if focus is denied, playSong has no player to use.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (mp == null) {
                initMusicPlayer();
            }
        }

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // Call-state changes now reach phoneStateListener.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // The isRegistered check stops repeated starts from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Mutes by setting both channels to 0 and unmutes to full 1.0. isMute flips only when a player
     * exists, and onAudioFocusChange reads it so that regaining focus keeps a mute.
     */
    public void toggleVolume() {
        Log.d(TAG, "togglevolume");
        if (mp != null) {
            if (isMute) {
                mp.setVolume(1.0f, 1.0f);
            } else {
                mp.setVolume(0.0f, 0.0f);
            }
            isMute = !isMute;
        }
    }

    public boolean isPlaying() {
        return mp != null ? mp.isPlaying() : false;
    }

    public int getCurrentSongIndex() {
        return currentSongIndex;
    }

    /**
     * currentSongIndex must lie within songsList, or get throws.
     */
    public String getCurrentSongTitle() {
        return songsList.get(currentSongIndex).getTitle();
    }

    public boolean isVolumeMute() {
        return isMute;
    }

    public boolean isShuffle() {
        return isShuffle;
    }

    // Event types: 100 play/pause, 101 next, 102 previous, 103 shuffle, 104 mute, 105 play a given song
    public void onEvent(MediaEvent mediaEvent) {
        // EventBus delivers these events only after onStartCommand has registered the service.
        // Types not listed fall through with no effect.
        switch (mediaEvent.getType()) {
            case 100:
                togglePlayPause();
                break;
            case 101:
                playNext();
                break;
            case 102:
                playPrev();
                break;
            case 103:
                toggleShuffle();
                break;
            case 104:
                toggleVolume();
                break;
            case 105:
                // Set before playSong, which reads it for this play and then resets it.
                changeAlbumArt = mediaEvent.isChangeAlbumArt();
                playSong(mediaEvent.getIndex());
                break;
        }
    }

    /**
     * Pauses through togglePlayPause so that the view and notification update as well. If playback
     * is already paused, nothing happens.
     */
    public void onEvent(HeadsetUnpluggedEvent event) {
        if (mp != null && mp.isPlaying())
            togglePlayPause();
    }

    /**
     * Seeks to the position utils.progressToTimer derives from the progress value and the song
     * duration. This needs a player, or it throws NullPointerException.
     */
    public void updateSongProgress(int progress) {
        mp.seekTo(utils.progressToTimer(progress, mp.getDuration()));
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "Audio focus Gain");
                // Undoes a duck, keeping a mute, and resumes only what a transient loss paused.
                if (mp != null) {
                    mp.setVolume(isMute ? 0.0f : 1.0f, isMute ? 0.0f : 1.0f);
                    if (isFocusLossPause && !mp.isPlaying())
                        togglePlayPause();
                }
                isFocusLossPause = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "Audio focus Loss");
                // Lost focus for an unbounded amount of time:
                // Stop playback and release media player
                if (mp != null) {
                    // With the player nulled, playSong and the toggles do nothing until a later
                    // onStartCommand creates a new one.
                    if (mp.isPlaying())
                        mp.stop();
                    mp.release();
                    mp = null;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "Audio focus Loss transient");
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.pause();
                        isFocusLossPause = true;
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "Audio focus loss can duck");
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mp != null) {
                    if (mp.isPlaying()) mp.setVolume(0.1f, 0.1f);
                }
                break;
        }
        // This runs for every focus change, including ones that left the player untouched.
        if (notification != null)
            initNotification();
    }

    public void setManualPause(boolean b) {
        isManualPause = b;
    }

    /**
     * getService attaches the caller's view interface and marks the service bound. If nothing has
     * played yet, it calls playSong(0), so the first bind starts playback.
     */
    public class MusicBinder extends Binder {
        public MediaService getService(Context context, MediaViewControlInterface mediaInterface) {
            viewControlInterface = mediaInterface;
            Log.d(TAG, "Musics Binder get service");
            isBound = true;
            if (isFirstPlay)
                playSong(0);
            return MediaService.this;
        }
    }

    /**
     * Pauses on an incoming ring or an active call. The idle state does not resume, and
     * isFocusLossPause is never set here, so music stays paused after the call until the user
     * resumes it.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //Incoming call: Pause music
                if (mp != null && mp.isPlaying()) {
                    mp.pause();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                //Not in call: nothing to do

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //A call is dialing, active or on hold
                if (mp != null && mp.isPlaying()) {
                    mp.pause();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
