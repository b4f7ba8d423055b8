package com.pridelin.jsmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pridelin.jsmusic.ui.MainActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android does: the real MediaService is created and started, its binder is
 * handed to the framework's bindService, and MainActivity is launched.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

  private Application app;
  private ServiceController<MediaService> serviceController;
  private MediaService service;
  private ActivityController<MainActivity> activityController;
  private MainActivity activity;

  @Before
  public void launch() {
    app = RuntimeEnvironment.getApplication();
    GoogleAnalytics.getInstance(app).setDryRun(true);
    ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    serviceController = Robolectric.buildService(MediaService.class).create().startCommand(0, 1);
    service = serviceController.get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MediaService.class), service.onBind(new Intent()));
    activityController = Robolectric.buildActivity(MainActivity.class).setup();
    activity = activityController.get();
    idle();
  }

  @After
  public void close() {
    activityController.close();
    serviceController.destroy();
    EventBus.getDefault().removeAllStickyEvents();
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private <T> T view(int id) {
    return (T) activity.findViewById(id);
  }

  @Test
  public void launchPlaysFirstSongAndShowsItsTitle() {
    String firstTitle = app.getResources().getStringArray(R.array.song_title_list)[0];
    assertTrue(service.isPlaying());
    assertEquals(0, service.getCurrentSongIndex());
    assertEquals(firstTitle, ((TextView) view(R.id.tv_song_title)).getText().toString());
    assertEquals(firstTitle, ((TextView) view(R.id.tv_app_title)).getText().toString());
    assertEquals(0, ((ViewPager) view(R.id.album_art_flipper)).getCurrentItem());
  }
}
