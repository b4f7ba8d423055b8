/*
 * Runs the player end to end under Robolectric. Each test begins with launch, which brings up the
 * real MediaService, registers its binder for bindService and sets up MainActivity. The test then
 * drives one job through clicks, pager moves, bus events, broadcasts or start intents and checks
 * both the service and the views. The main looper stays paused, so any step that posts work needs
 * idle or idleFor before asserting. close clears sticky events because the default EventBus
 * outlives each test.
 */
package com.pridelin.jsmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pridelin.jsmusic.events.ChangeAlbumArtEvent;
import com.pridelin.jsmusic.events.MediaEvent;
import com.pridelin.jsmusic.events.ServiceClosedEvent;
import com.pridelin.jsmusic.ui.MainActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android does: the real MediaService is created and started, its binder is
 * handed to the framework's bindService, and MainActivity is launched. Each job of the player is
 * then driven through the app's own views, events and service intents.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

  /**
   * Length that every fake media source reports, three minutes; the timing tests derive their
   * expected progress and remaining time from it.
   */
  private static final int SONG_MS = 180000;

  private Application app;
  private ServiceController<MediaService> serviceController;
  private MediaService service;
  private ActivityController<MainActivity> activityController;
  private MainActivity activity;

  @Before
  public void launch() {
    app = RuntimeEnvironment.getApplication();
    // The permissions that Android grants when the app is installed.
    shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    // Dry run keeps the tracker from sending, so hits are only logged, and the analytics test
    // reads them back from that log.
    GoogleAnalytics.getInstance(app).setDryRun(true);
    // Every data source the service opens reports SONG_MS as its duration and no preparation
    // delay, so songs prepare at once and end after exactly SONG_MS of clock time.
    ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
    // The service must be created and its binder registered before the activity is built;
    // otherwise the activity's bindService would find nothing to connect to.
    startService();
    activityController = Robolectric.buildActivity(MainActivity.class).setup();
    activity = activityController.get();
    // Runs the work queued during launch, including the service connection, so each test starts
    // from a settled screen.
    idle();
  }

  /** What Android does when the screen asks for the service: create, start, and hand on its binder. */
  private void startService() {
    // Start id 1; later start commands pass 2 and up, so each one reads as a new start.
    serviceController = Robolectric.buildService(MediaService.class).create().startCommand(0, 1);
    service = serviceController.get();
    // Robolectric hands this binder to any bindService for MediaService, so the screen talks to
    // this very service instance.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MediaService.class), service.onBind(new Intent()));
  }

  @After
  public void close() {
    activityController.close();
    serviceController.destroy();
    // The default EventBus is shared by every test in the process, so a sticky ServiceClosedEvent
    // left here would reach the next launch.
    EventBus.getDefault().removeAllStickyEvents();
  }

  private void idle() {
    // Runs everything already due on the main looper without moving the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void idleFor(long millis) {
    // Moves the fake clock forward and runs delayed posts, such as progress updates and song
    // completion, as they come due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @SuppressWarnings("unchecked")
  private <T extends View> T view(int id) {
    return (T) activity.findViewById(id);
  }

  private void click(int id) {
    // Goes through the view's own click listener, then idles so the resulting service calls and
    // view updates have run.
    view(id).performClick();
    idle();
  }

  private ShadowMediaPlayer player() {
    try {
      // Reads the service's private field by name on every call, so it returns whatever player the
      // field holds at that moment; tests that need an earlier player keep its shadow first.
      Field field = MediaService.class.getDeclaredField("mp");
      field.setAccessible(true);
      return shadowOf((MediaPlayer) field.get(service));
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private int imageOf(int id) {
    // Resource id of the drawable the ImageView was created from, which tells the play icon apart
    // from the pause icon.
    return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
  }

  private int backgroundOf(int id) {
    // Works only while the view's background is a ColorDrawable, as the highlight on the shuffle
    // and mute buttons is.
    return ((ColorDrawable) view(id).getBackground()).getColor();
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  private String title(int index) {
    // Expected titles come straight from the song_title_list resource, by index.
    return app.getResources().getStringArray(R.array.song_title_list)[index];
  }

  /**
   * Posts on the default bus, then idles so the service's handling, and anything it posts in turn,
   * has run.
   */
  private void post(int type, int index) {
    MediaEvent event = new MediaEvent();
    event.setType(type);
    event.setIndex(index);
    EventBus.getDefault().post(event);
    idle();
  }

  /** A new screen, shown before the framework has handed it the service. */
  private ActivityController<MainActivity> screenNotYetBound() {
    // Stops at resume with no idle, so callbacks still queued on the main looper, the service
    // connection among them, have not run when the test acts on this screen.
    return Robolectric.buildActivity(MainActivity.class).create().start().resume();
  }

  /** The screen goes away; as Android does once its only client unbinds, the service is unbound. */
  private void leaveScreen() {
    activityController.pause().stop();
    // The idle that follows runs whatever the service posts once it loses its client.
    service.onUnbind(new Intent(app, MediaService.class));
    idle();
  }

  private void touch(View view, int action) {
    long now = SystemClock.uptimeMillis();
    // A single-pointer event at (10, 10) inside the page. The 100 ms step after each event spaces
    // taps as on a device, so DOWN, UP, DOWN, UP puts the second press 200 ms after the first.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    idleFor(100);
  }

  private View albumArtPage() {
    // The pager's first attached child view, which receives the test's taps.
    return ((ViewPager) view(R.id.album_art_flipper)).getChildAt(0);
  }

  @Test
  public void launchPlaysFirstSongAndShowsItsTitle() {
    assertTrue(service.isPlaying());
    assertEquals(0, service.getCurrentSongIndex());
    assertEquals(title(0), text(R.id.tv_song_title));
    assertEquals(title(0), text(R.id.tv_app_title));
    assertEquals(0, ((ViewPager) view(R.id.album_art_flipper)).getCurrentItem());
    // Shuffle and mute both start off, shown by a transparent background instead of the red
    // highlight.
    assertEquals(app.getResources().getColor(R.color.transparent), backgroundOf(R.id.iv_shuffle));
    assertEquals(app.getResources().getColor(R.color.transparent), backgroundOf(R.id.iv_volume));
  }

  @Test
  public void playPauseButtonPausesAndResumes() {
    click(R.id.iv_playpause);
    assertFalse(service.isPlaying());
    assertEquals(R.drawable.ic_play, imageOf(R.id.iv_playpause));

    click(R.id.iv_playpause);
    assertTrue(service.isPlaying());
    assertEquals(R.drawable.ic_pause, imageOf(R.id.iv_playpause));

    // A tap on a new screen before its bind has come through still reaches the service.
    ActivityController<MainActivity> newScreen = screenNotYetBound();
    // The service was playing, so this one tap leaves it paused.
    newScreen.get().findViewById(R.id.iv_playpause).performClick();
    idle();
    assertFalse(service.isPlaying());
    newScreen.close();
  }

  @Test
  public void shuffleButtonFlipsShuffleAndNextSongsAreRandom() {
    click(R.id.iv_shuffle);
    assertTrue(service.isShuffle());
    assertEquals(app.getResources().getColor(R.color.progress_red), backgroundOf(R.id.iv_shuffle));

    Set<Integer> stepsSeen = new HashSet<>();
    // With three songs, (after - before + 3) % 3 gives the forward step 0, 1 or 2; going from 2 to
    // 0 gives (0 - 2 + 3) % 3 = 1. Plain next order always steps 1, so two or more distinct steps
    // in 30 tries show the order was random.
    for (int i = 0; i < 30; i++) {
      int before = service.getCurrentSongIndex();
      service.playNext();
      stepsSeen.add((service.getCurrentSongIndex() - before + 3) % 3);
    }
    assertTrue("shuffle only ever stepped " + stepsSeen, stepsSeen.size() > 1);

    click(R.id.iv_shuffle);
    assertFalse(service.isShuffle());
    assertEquals(app.getResources().getColor(R.color.transparent), backgroundOf(R.id.iv_shuffle));
  }

  @Test
  public void muteButtonSilencesAndRestoresThePlayer() {
    click(R.id.iv_volume);
    // Only the left channel is checked: mute expects 0 and unmute expects full volume 1.
    assertEquals(0f, player().getLeftVolume(), 0f);
    assertEquals(app.getResources().getColor(R.color.progress_red), backgroundOf(R.id.iv_volume));

    click(R.id.iv_volume);
    assertEquals(1f, player().getLeftVolume(), 0f);
    assertEquals(app.getResources().getColor(R.color.transparent), backgroundOf(R.id.iv_volume));
  }

  @Test
  public void draggingTheSeekBarSeeksToThatShareOfTheSong() {
    SeekBar seekBar = view(R.id.progressBar);
    // Calls the listener directly with fromUser true, as a drag would. 50 percent of 180000 ms is
    // 90000 ms, which must become the player's raw position.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
    idle();
    assertEquals(SONG_MS / 2, player().getCurrentPositionRaw());

    // A drag on a new screen before its bind has come through is dropped.
    ActivityController<MainActivity> newScreen = screenNotYetBound();
    seekBar = newScreen.get().findViewById(R.id.progressBar);
    // Nothing is asserted: the test passes as long as this drag, handled before the screen is
    // bound, throws nothing.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 10, true);
    idle();
    newScreen.close();
  }

  @Test
  public void progressAndRemainingTimeFollowThePlayingSong() {
    SeekBar seekBar = view(R.id.progressBar);
    // 45000 of 180000 ms is 25 percent.
    idleFor(45000);
    // Updates come every 1000 ms, so the bar may be one update behind the player.
    assertTrue(seekBar.getProgress() >= 24);

    // Resuming posts an update at once, at the player's exact position.
    click(R.id.iv_playpause);
    click(R.id.iv_playpause);
    assertEquals(25, seekBar.getProgress());
    // Remaining time is 180000 - 45000 = 135000 ms, shown as minus two minutes fifteen.
    assertEquals("-02:15", text(R.id.tv_time));
  }

  /** Records the album art changes that are posted. */
  public static class AlbumArtChanges {
    /**
     * Public class with a public onEvent method, so the default EventBus finds the handler by its
     * name when it is registered.
     */
    public final List<Integer> indexes = new ArrayList<>();

    public void onEvent(ChangeAlbumArtEvent event) {
      indexes.add(event.getIndex());
    }
  }

  @Test
  public void swipingTheAlbumArtPlaysThatSong() {
    AlbumArtChanges changes = new AlbumArtChanges();
    // Registered before the swipe, so every album art change from here on is recorded in posting
    // order.
    EventBus.getDefault().register(changes);
    ((ViewPager) view(R.id.album_art_flipper)).setCurrentItem(2);
    idle();
    assertEquals(2, service.getCurrentSongIndex());
    assertTrue(service.isPlaying());
    assertEquals(title(2), text(R.id.tv_song_title));

    // The swipe's play asks for no album art change of its own; the next play makes one.
    service.playNext();
    EventBus.getDefault().unregister(changes);
    // One change for index 2 during the swipe, then two for 0 once playNext wraps from song 2 to
    // song 0.
    assertEquals(List.of(2, 0, 0), changes.indexes);
  }

  @Test
  public void doubleTapOnAlbumArtTogglesPlayPause() {
    View page = albumArtPage();
    // Two quick taps read as a double tap: playback pauses and the title bar stays shown.
    touch(page, MotionEvent.ACTION_DOWN);
    touch(page, MotionEvent.ACTION_UP);
    touch(page, MotionEvent.ACTION_DOWN);
    touch(page, MotionEvent.ACTION_UP);
    // Lets pending tap handling and animations finish before checking.
    idleFor(500);
    assertFalse(service.isPlaying());
    assertEquals(View.VISIBLE, view(R.id.rl_song_title).getVisibility());
  }

  @Test
  public void singleTapOnAlbumArtSlidesTheBarsAwayAndBack() {
    View page = albumArtPage();
    touch(page, MotionEvent.ACTION_DOWN);
    touch(page, MotionEvent.ACTION_UP);
    idleFor(500);
    // A lone tap hides both the title bar and the controls and leaves playback alone; a second
    // lone tap shows them again.
    assertEquals(View.GONE, view(R.id.rl_song_title).getVisibility());
    assertEquals(View.GONE, view(R.id.ll_controls).getVisibility());
    assertTrue(service.isPlaying());

    touch(page, MotionEvent.ACTION_DOWN);
    touch(page, MotionEvent.ACTION_UP);
    idleFor(500);
    assertEquals(View.VISIBLE, view(R.id.rl_song_title).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.ll_controls).getVisibility());
  }

  @Test
  public void playlistPageListsEverySongAndHidesTheTitleBar() {
    ViewPager verticalPager = view(R.id.verticalPager);
    // Page 1 of the vertical pager is the playlist; going there hides the title bar, and going
    // back to page 0 shows it again.
    verticalPager.setCurrentItem(1);
    idle();
    assertEquals(View.GONE, view(R.id.rl_song_title).getVisibility());
    ListView list = view(R.id.list);
    // Three songs; each row, built fresh with no recycled view, must show that song's title.
    assertEquals(3, list.getCount());
    for (int i = 0; i < 3; i++) {
      assertEquals(title(i), ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
    }

    verticalPager.setCurrentItem(0);
    idle();
    assertEquals(View.VISIBLE, view(R.id.rl_song_title).getVisibility());
  }

  @Test
  public void pickingASongInThePlaylistPlaysItAndReturnsToTheAlbumArt() {
    ViewPager verticalPager = view(R.id.verticalPager);
    verticalPager.setCurrentItem(1);
    idle();
    ListView list = view(R.id.list);
    // Position 1 with id 1, matching the adapter, whose ids equal positions.
    list.performItemClick(null, 1, 1);
    // One second lets the song start and both pagers settle: the album art moves to page 1 and the
    // vertical pager returns to the album art page.
    idleFor(1000);
    assertEquals(1, service.getCurrentSongIndex());
    assertTrue(service.isPlaying());
    assertEquals(1, ((ViewPager) view(R.id.album_art_flipper)).getCurrentItem());
    assertEquals(0, verticalPager.getCurrentItem());
    assertEquals(View.VISIBLE, view(R.id.rl_song_title).getVisibility());
  }

  @Test
  public void nextSongPlaysWhenOneEnds() {
    // The fake player completes after SONG_MS of clock time; the extra second covers the
    // completion and the start of song 1.
    idleFor(SONG_MS + 1000);
    assertEquals(1, service.getCurrentSongIndex());
    assertTrue(service.isPlaying());
    assertEquals(title(1), text(R.id.tv_song_title));
  }

  @Test
  public void notificationTakesOverInTheBackgroundAndGoesOnReturn() {
    // Leaving the screen while playing moves the service to the foreground, with a notification
    // for the current song whose tap reopens MainActivity.
    leaveScreen();
    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertNotNull(notification);
    assertEquals(title(0), shadowOf(notification).getContentTitle().toString());
    assertEquals(new ComponentName(app, MainActivity.class),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent());

    // A song changes while the screen is away; coming back shows it.
    service.playNext();
    activityController.restart().resume();
    idle();
    // Coming back removes the foreground notification, and the screen picks up the song that
    // changed while it was away.
    assertTrue(shadowOf(service).isForegroundStopped());
    assertEquals(title(1), text(R.id.tv_song_title));
  }

  @Test
  public void notificationButtonsSendPrevPlayPauseAndNext() throws PendingIntent.CanceledException {
    leaveScreen();
    // Clears earlier start intents, so each getNextStartedService below returns exactly the intent
    // the last tap sent.
    shadowOf(app).clearStartedServices();
    // The PendingIntents that the notification's buttons hold, sent as taps send them.
    PendingIntent prev = button(MediaService.ACTION_PREV);
    PendingIntent playPause = button(MediaService.ACTION_PLAY_PAUSE);
    PendingIntent next = button(MediaService.ACTION_NEXT);
    PendingIntent[] taps = {prev, playPause, playPause, next};
    int[] indexes = {2, 2, 2, 0};
    // From song 0, previous wraps to 2 and plays, play/pause pauses and then resumes, and next
    // wraps from 2 to 0.
    boolean[] playing = {true, false, true, true};
    for (int i = 0; i < taps.length; i++) {
      taps[i].send();
      // Sending the PendingIntent only records a start intent. Feeding that intent to
      // startCommand, with start ids from 2 up, is what runs the service's handling.
      serviceController.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2 + i);
      assertEquals(indexes[i], service.getCurrentSongIndex());
      assertEquals(playing[i], service.isPlaying());
    }
  }

  private PendingIntent button(String action) {
    // FLAG_NO_CREATE returns only a PendingIntent that already exists for this request code,
    // action and package; if the notification made none, this returns null and the send throws.
    return PendingIntent.getService(app, MediaService.REQUEST_CODE_ACTION,
        new Intent(action).setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE);
  }

  @Test
  public void closeFromNotificationStopsTheServiceAndTheScreenStartsItAgain() {
    leaveScreen();
    // Taken before the close, because player() would read whatever the field holds afterwards.
    ShadowMediaPlayer closedPlayer = player();
    // Closing must post a sticky ServiceClosedEvent, release the player, stop the service itself
    // and drop the foreground notification.
    serviceController.withIntent(new Intent(MediaService.ACTION_CLOSE)).startCommand(0, 2);
    assertNotNull(EventBus.getDefault().getStickyEvent(ServiceClosedEvent.class));
    assertEquals(ShadowMediaPlayer.State.END, closedPlayer.getState());
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertTrue(shadowOf(service).isForegroundStopped());

    // The stopped service is destroyed and a new one is started; clearing the list first lets the
    // check below see that the returning screen starts MediaService itself.
    serviceController.destroy();
    shadowOf(app).clearStartedServices();
    startService();
    activityController.restart().resume();
    idle();
    assertEquals(new ComponentName(app, MediaService.class),
        shadowOf(app).getNextStartedService().getComponent());
    assertTrue(service.isPlaying());
    assertEquals(title(0), text(R.id.tv_song_title));
    // No sticky close event remains once the service is running again.
    assertNull(EventBus.getDefault().getStickyEvent(ServiceClosedEvent.class));

    // Closed while the screen is still bound: pressing play/pause and leaving the screen don't crash.
    // As on Android, a released player throws on use.
    player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    serviceController.withIntent(new Intent(MediaService.ACTION_CLOSE)).startCommand(0, 2);
    // Two taps and a screen exit against the closed service must raise nothing, and playback ends
    // stopped.
    click(R.id.iv_playpause);
    click(R.id.iv_playpause);
    leaveScreen();
    assertFalse(service.isPlaying());
  }

  @Test
  public void unpluggingTheHeadsetPauses() {
    // State 0 is the unplugged state that HeadsetStateReceiver acts on; the screen's button must
    // switch to the play icon.
    app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    idle();
    assertFalse(service.isPlaying());
    assertEquals(R.drawable.ic_play, imageOf(R.id.iv_playpause));
  }

  @Test
  public void ringingAndOffHookCallsPause() {
    TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
    // The shadow notifies call-state listeners right away, so no idle is needed before asserting.
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
    assertFalse(service.isPlaying());

    // Resumes by hand, then checks that the call going idle keeps playback running and that
    // picking up pauses it again.
    service.togglePlayPause();
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    assertTrue(service.isPlaying());
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    assertFalse(service.isPlaying());
  }

  @Test
  public void audioFocusChangesDuckPauseAndRelease() {
    // The listener from the service's last focus request, called directly for each focus change.
    AudioManager.OnAudioFocusChangeListener listener =
        shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    // Ducking lowers the volume to 0.1 and keeps playing; regaining focus restores 1.
    assertEquals(0.1f, player().getLeftVolume(), 0f);
    assertTrue(service.isPlaying());

    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertEquals(1f, player().getLeftVolume(), 0f);

    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    assertFalse(service.isPlaying());
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertTrue(service.isPlaying());

    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    // Kept before the permanent loss, because player() reads the field anew and the player checked
    // must be the one the loss acts on.
    ShadowMediaPlayer pausedPlayer = player();

    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    // Unlike the transient losses above, a permanent loss releases the player and leaves playback
    // stopped.
    assertEquals(ShadowMediaPlayer.State.END, pausedPlayer.getState());
    assertFalse(service.isPlaying());
  }

  @Test
  public void leavingTheScreenWhilePausedStopsTheService() {
    // Paused first, so leaving the screen leaves nothing to keep playing: the service closes
    // itself and never shows a notification.
    click(R.id.iv_playpause);
    leaveScreen();
    assertNotNull(EventBus.getDefault().getStickyEvent(ServiceClosedEvent.class));
    assertEquals(ShadowMediaPlayer.State.END, player().getState());
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertNull(shadowOf(service).getLastForegroundNotification());
  }

  @Test
  public void controlsSendTheirHitsThroughTheAppTracker() throws InterruptedException {
    click(R.id.iv_shuffle);
    long deadline = System.currentTimeMillis() + 10000;
    // Hits reach the log asynchronously, so the test polls the GAv4 log every 50 ms for up to 10
    // seconds; ec and ea are the hit's event category and action.
    while (!hitLogged("ec=ButtonClickEvent", "ea=Shuffle") && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
    }
    assertTrue(hitLogged("ec=ButtonClickEvent", "ea=Shuffle"));
  }

  private boolean hitLogged(String category, String action) {
    // A dry-run hit logs a "Would have sent hit" line that carries the hit's parameters; both
    // strings must appear in that same line.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
      if (item.msg.contains("Would have sent hit") && item.msg.contains(category)
          && item.msg.contains(action)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void nextPrevAndCompletionWrapAround() {
    // Previous from song 0 wraps to 2, and next from 2 wraps back to 0.
    service.playPrev();
    assertEquals(2, service.getCurrentSongIndex());
    service.playNext();
    assertEquals(0, service.getCurrentSongIndex());
    // With song 2 current after the type 105 event, a finished song wraps back to 0, as next does.
    post(105, 2);
    player().invokeCompletionListener();
    assertEquals(0, service.getCurrentSongIndex());
  }

  @Test
  public void startCommandWithoutActionOnlyTakesFocusAndAFirstToggleStartsSongZero() {
    // A second service, created but never started, to see what a start with no intent does on its
    // own.
    ServiceController<MediaService> restarted = Robolectric.buildService(MediaService.class).create();
    MediaService fresh = restarted.get();
    try {
      // A null intent makes the service request audio focus, with itself as the listener, and
      // start nothing.
      fresh.onStartCommand(null, 0, 1);
      assertSame(fresh, shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener);
      assertFalse(fresh.isPlaying());
      // The first toggle on a service that has never played starts song 0.
      fresh.togglePlayPause();
      assertTrue(fresh.isPlaying());
      assertEquals(0, fresh.getCurrentSongIndex());
    } finally {
      restarted.destroy();
    }

    post(105, 2);
    // On the running service, a start intent with no action keeps song 2 playing instead of going
    // back to song 0.
    serviceController.withIntent(new Intent(app, MediaService.class)).startCommand(0, 2);
    assertEquals(2, service.getCurrentSongIndex());
    assertTrue(service.isPlaying());
  }

  @Test
  public void aSecondBindDoesNotRestartSongZero() {
    post(105, 2);
    ((MediaService.MusicBinder) service.onBind(new Intent())).getService(activity, null);
    assertEquals(2, service.getCurrentSongIndex());
    assertTrue(service.isPlaying());
  }

  @Test
  public void mediaEventOfUnknownTypeChangesNothing() {
    // Type 0 leaves the index, playback, shuffle and mute at their launch values.
    post(0, 2);
    assertEquals(0, service.getCurrentSongIndex());
    assertTrue(service.isPlaying());
    assertFalse(service.isShuffle());
    assertFalse(service.isVolumeMute());
  }
}
