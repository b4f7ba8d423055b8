/*
 * Runs the main player screen, hosting a vertical pager of album art and playlist pages above the
 * title and the play, shuffle and volume controls. Taps are sent as MediaEvents on the EventBus,
 * and MediaService is bound so it can push the title, progress, time, play state and album art
 * back through MediaViewControlInterface. onStart wires the UI and binds, onResume registers for
 * events and rebinds if a sticky ServiceClosedEvent says the service ended, onPause unregisters,
 * and onStop shows the service notification while playing and unbinds. The shuffle, mute and
 * playing flags are copied from the service on each bind and flipped locally on taps.
 */
package com.pridelin.jsmusic.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pridelin.jsmusic.JSMusicApp;
import com.pridelin.jsmusic.MediaService;
import com.pridelin.jsmusic.R;
import com.pridelin.jsmusic.adapter.VerticalPagerAdapter;
import com.pridelin.jsmusic.events.ChangeAlbumArtEvent;
import com.pridelin.jsmusic.events.HidePlaylistEvent;
import com.pridelin.jsmusic.events.MediaEvent;
import com.pridelin.jsmusic.events.ServiceClosedEvent;
import com.pridelin.jsmusic.events.ToggleFullScreenEvent;
import com.pridelin.jsmusic.events.VerticalPagerEvent;
import com.pridelin.jsmusic.utils.MediaViewControlInterface;
import com.pridelin.jsmusic.utils.Utilities;
import com.pridelin.jsmusic.verticalpager.VerticalViewPager2;

import de.greenrobot.event.EventBus;

public class PlaceholderFragment extends Fragment implements View.OnClickListener, MediaViewControlInterface {

    private static final String TAG = "PlaceholderFragment";
    /**
     * Chooses the icon on the next play/pause tap and decides whether onStop asks the service for
     * a notification.
     */
    private boolean isCurrentlyPlaying = false;
    private boolean isShuffleEnabled = false;
    private boolean isMute = false;
    private boolean isFullscreen = false;
    /**
     * Non-null once a start and bind have been requested; bindMusicService does nothing while it
     * is set, so clearing it is the way to force a new bind.
     */
    private Intent playIntent;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or the unbind in
     * onStop, so onStop never unbinds a connection that is not up.
     */
    private boolean musicBound = false;
    private VerticalPagerAdapter verticalPagerAdapter;
    private Tracker tracker;
    @InjectView(R.id.iv_shuffle)
    ImageView mIvShuffle;
    @InjectView(R.id.iv_playpause)
    ImageView mIvPlaypause;
    @InjectView(R.id.iv_volume)
    ImageView mIvVolume;
    @InjectView(R.id.progressBar)
    SeekBar mProgressBar;
    @InjectView(R.id.rl_song_title)
    RelativeLayout mRlSongTitle;
    @InjectView(R.id.iv_option)
    ImageView mIvOption;
    @InjectView(R.id.tv_currently_playing)
    TextView mTvCurrentlyPlaying;
    @InjectView(R.id.tv_song_title)
    TextView mTvSongTitle;
    @InjectView(R.id.rlFragmentContainer)
    RelativeLayout rlFragmentContainer;
    @InjectView(R.id.verticalPager)
    VerticalViewPager2 verticalPager;
    @InjectView(R.id.tv_time)
    TextView tvTime;
    @InjectView(R.id.tv_app_title)
    TextView tvAppTitle;
    @InjectView(R.id.ll_controls)
    LinearLayout mLlControls;
    /**
     * Null until the first connection arrives and again after onDestroy; it is not cleared in
     * onStop, so it still holds the previous service when onResume runs.
     */
    private MediaService mediaService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Fills every @InjectView field through PlaceholderFragment$$ViewInjector; any code
        // touching those views must run after this.
        ButterKnife.inject(this, rootView);

        //get tracker reference
        /** Getting the tracker object **/
        JSMusicApp application = (JSMusicApp) getActivity().getApplication();
        tracker = application.getTracker();

        //create page adapter
        verticalPagerAdapter = new VerticalPagerAdapter(getChildFragmentManager(), getActivity());
        return rootView;
    }


    /**
     * Toggle the state and image
     */
    private void togglePlayPause() {
        /**
         *  If already playing, change to pause mode
         *  else change to play mode
         * */
        if (isCurrentlyPlaying) {
            // Both branches read the state from before the tap, because the flag is flipped last.
            // Before the bind has come through there is no service to tell yet.
            mIvPlaypause.setImageResource(R.drawable.ic_play);
            if (mediaService != null) mediaService.setManualPause(true);
        } else {
            mIvPlaypause.setImageResource(R.drawable.ic_pause);
            if (mediaService != null) mediaService.setManualPause(false);
        }
        //toggle flag
        isCurrentlyPlaying = !isCurrentlyPlaying;
    }

    @Override
    public void onClick(View v) {
        // A fresh event per tap; each case stamps its own type code, and a click on any other view
        // still posts the event with no type set.
        MediaEvent mediaEvent = new MediaEvent();

        switch (v.getId()) {
            case R.id.iv_shuffle:
                mediaEvent.setType(103);
                // The flag flips before updateIvShuffle so the background shows the new state.
                isShuffleEnabled = !isShuffleEnabled;

                /** Analytics Event Builder **/
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ButtonClickEvent")
                        .setAction("Shuffle").build());

                updateIvShuffle();
                break;

            case R.id.iv_playpause:
                // Besides the event posted below, togglePlayPause tells the bound service directly
                // whether the pause was manual.
                togglePlayPause();

                /** Analytics Event Builder **/
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ButtonClickEvent")
                        .setAction("PlayPause").build());

                mediaEvent.setType(100);
                break;

            case R.id.iv_volume:
                mediaEvent.setType(104);
                isMute = !isMute;

                /** Analytics Event Builder **/
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ButtonClickEvent")
                        .setAction("Volume").build());

                updateIvVolume();
                break;

            default:
                break;
        }
        //send event to bus
        EventBus.getDefault().post(mediaEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStartCalled");
        // On a start that also begins a bind, initUI runs twice, because bindMusicService calls it
        // again after binding.
        initUI();
        bindMusicService();
    }

    /**
     * initialise UI
     */
    private void initUI() {
        mIvPlaypause.setOnClickListener(this);
        mIvVolume.setOnClickListener(this);
        mIvShuffle.setOnClickListener(this);
        // The bar always runs 0 to 100, so a drag to the middle sends 50 to updateSongProgress and
        // the service's setProgress calls must use the same scale.
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags reach the service; calls to setProgress from the service also fire
                // this callback with fromUser false, and are not echoed back as seeks.
                if (fromUser) {
                    /** Analytics Event Builder **/
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("SeekBarEvent")
                            .setAction("Manually Seeked").build());
                    // A drag before the bind has come through has no service to seek.
                    if (mediaService != null) mediaService.updateSongProgress(progress);
                }
            }
        });
        updateIvShuffle();
        updateIvVolume();

        //set viewpager
        verticalPager.setAdapter(verticalPagerAdapter);
        verticalPager.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        verticalPager.setOnPageChangeListener(new VerticalViewPager2.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageId) {
                VerticalPagerEvent event = new VerticalPagerEvent();
                // The playlist page hides the title bar and posts drag direction 2; any other page
                // posts direction 1 and shows the title again.
                if (pageId == VerticalPagerAdapter.PLAY_LIST_FRAGMENT) {
                    mRlSongTitle.setVisibility(View.GONE);
                    event.setDragDirection(2);
                    EventBus.getDefault().post(event);

                } else {
                    event.setDragDirection(1);
                    EventBus.getDefault().post(event);
                    mRlSongTitle.setVisibility(View.VISIBLE);
                }
                /** Analytics Event Builder **/
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("GestureEvent")
                        .setAction("VerticalMotion").build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //do nothing
            }
        });

        //initialise animations
        animShowFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_from_top);
        animHideToTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_to_top);
        animShowFromBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_from_bottom);
        animHideToBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_to_bottom);
    }

    private Animation animShowFromTop;
    private Animation animShowFromBottom;
    private Animation animHideToTop;
    private Animation animHideToBottom;

    /**
     * Receives an event when the playlist fragment has been cancelled
     */
    public void onEvent(HidePlaylistEvent event) {
        verticalPager.setCurrentItem(VerticalPagerAdapter.ALBUM_ART_FRAGMENT, true);
    }

    /*
     * Receive event when tapping the big image view
     */
    public void onEvent(ToggleFullScreenEvent event) {
        /** Analytics Event Builder **/
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ButtonClickEvent")
                .setAction("ToggleFullScreenEvent").build());
        // The flag flips first, so the first event hides both bars; on show, each view is made
        // visible before its animation starts.
        isFullscreen = !isFullscreen;

        if (isFullscreen) {
            mRlSongTitle.startAnimation(animHideToTop);
            mRlSongTitle.setVisibility(View.GONE);
            mLlControls.startAnimation(animHideToBottom);
            mLlControls.setVisibility(View.GONE);
        } else {
            mRlSongTitle.setVisibility(View.VISIBLE);
            mRlSongTitle.startAnimation(animShowFromTop);
            mLlControls.setVisibility(View.VISIBLE);
            mLlControls.startAnimation(animShowFromBottom);
        }
    }

    @Override
    public void setSongTitle(String songTitle) {
        // The same title fills both the song title bar and the app title view.
        mTvSongTitle.setText(songTitle);
        tvAppTitle.setText(songTitle);
    }

    @Override
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void setCurrentSongIndex(int index) {
    }

    /**
     * Overwrites the local flag too, so later taps and onStop follow the service's state rather
     * than the last tap.
     */
    @Override
    public void setPlayImage(boolean isPlaying) {
        if (isPlaying) {
            mIvPlaypause.setImageResource(R.drawable.ic_pause);
            isCurrentlyPlaying = true;
        } else {
            mIvPlaypause.setImageResource(R.drawable.ic_play);
            isCurrentlyPlaying = false;
        }
    }

    @Override
    public void setAlbumArt(int index) {
        ChangeAlbumArtEvent event = new ChangeAlbumArtEvent();
        event.setIndex(index);
        // Posted sticky so the album art page gets the index even if it registers after this call;
        // the pager is enabled once art is set.
        EventBus.getDefault().postSticky(event);
        verticalPager.setEnabled(true);
    }

    @Override
    public void setTime(long time) {
        // The display is "-0" followed by the formatted result, so the shown text depends on what
        // Utilities returns for the milliseconds.
        String formattedDuration = Utilities.milliSecondsToTimer(time);
        tvTime.setText("-0" + formattedDuration);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onREsume called");
        // Registered here and unregistered in onPause, so bus events reach this fragment only
        // while it is resumed.
        EventBus.getDefault().register(this);
        // Drops the notification started in onStop when the screen comes back, using the service
        // kept from the last bind.
        if (mediaService != null) {
            mediaService.stopNotification();
        }

        // A sticky close event means the service ended while away; clearing playIntent lets
        // bindMusicService start and bind again, and removing the event makes it handled once.
        ServiceClosedEvent event = EventBus.getDefault().getStickyEvent(ServiceClosedEvent.class);
        if (event != null) {
            playIntent = null;
            bindMusicService();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Binds music service
     */
    private void bindMusicService() {
        // startService comes before bindService so the service keeps running after onStop unbinds.
        if (playIntent == null) {
            playIntent = new Intent(getActivity(), MediaService.class);
            getActivity().startService(playIntent);
            getActivity().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            initUI();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        // Playback that is running when the screen leaves gets a notification, requested before
        // the connection is dropped.
        if (isCurrentlyPlaying) {
            mediaService.startNotification();
        }
        Log.d(TAG, "onStop Called");
        if (musicBound) {
            Log.d(TAG, "unbinding");
            getActivity().unbindService(musicConnection);
            musicBound = false;
            // Lets onStart bind again when the screen comes back.
            playIntent = null;
        }
        super.onStop();
    }

    /**
     * Creates a connection with music service
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "OnServiceConnected called");
            MediaService.MusicBinder binder = (MediaService.MusicBinder) service;
            // The service receives the activity and this fragment, which it calls back through
            // MediaViewControlInterface.
            mediaService = binder.getService(getActivity(), PlaceholderFragment.this);
            // The UI is synced from the service before musicBound marks the connection as up.
            updateUiOnBind();
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    /**
     * Copies the service's current state into the views and flags after each bind and resets the
     * shown time to zero.
     */
    private void updateUiOnBind() {
        mediaService.stopNotification();
        setPlayImage(mediaService.isPlaying());
        setAlbumArt(mediaService.getCurrentSongIndex());
        setCurrentSongIndex(mediaService.getCurrentSongIndex());
        setSongTitle(mediaService.getCurrentSongTitle());
        setTime(0);

        // Overwriting the local flags keeps the next shuffle or mute tap flipping the service's
        // real state.
        isShuffleEnabled = mediaService.isShuffle();
        isMute = mediaService.isVolumeMute();

        updateIvShuffle();
        updateIvVolume();
    }

    /**
     * Updates Volume imageview
     */
    private void updateIvVolume() {
        // Red marks mute as on and transparent as off; updateIvShuffle uses the same two colours.
        if (isMute) {
            mIvVolume.setBackgroundColor(getResources().getColor(R.color.progress_red));
        } else {
            mIvVolume.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Updates Shuffle imageview
     */
    private void updateIvShuffle() {
        if (isShuffleEnabled) {
            mIvShuffle.setBackgroundColor(getResources().getColor(R.color.progress_red));
        } else {
            mIvShuffle.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void onDestroy() {
        // References to the service and adapter are dropped when the fragment is destroyed.
        mediaService = null;
        verticalPagerAdapter = null;
        super.onDestroy();
    }

}
