/*
 * Shows one album art image per song in a swipeable ViewPager and links it to playback through the
 * EventBus. Swiping to a page posts a type 105 MediaEvent with that page's index, while a
 * ChangeAlbumArtEvent moves the pager without posting, guarded by the skipChangeSong flag. A
 * single tap on an image posts a ToggleFullScreenEvent and a double tap a type 100 MediaEvent,
 * each also sent to the analytics tracker. Data and the adapter are set up in onCreateView,
 * attached to the pager in onStart, and the bus subscription is held from onResume to onPause.
 */
package com.pridelin.jsmusic.ui;

import android.content.ComponentCallbacks2;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pridelin.jsmusic.JSMusicApp;
import com.pridelin.jsmusic.R;
import com.pridelin.jsmusic.events.ChangeAlbumArtEvent;
import com.pridelin.jsmusic.events.MediaEvent;
import com.pridelin.jsmusic.events.ToggleFullScreenEvent;
import com.pridelin.jsmusic.model.Song;
import com.pridelin.jsmusic.model.SongsManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * AlbumArtFragment Class
 * Displays the swipable ViewPager album art fragment (with the Bitmaps)
 *
 * All double-tap events are handled through this fragment
 */
public class AlbumArtFragment extends Fragment
    implements ViewPager.OnPageChangeListener, ComponentCallbacks2
{

  private static final String TAG = "AlbumArtFragment";

  @InjectView(R.id.album_art_flipper)
  public ViewPager pagerAlbumArt;
  private ArrayList<Song> songList;

  /**
   * Set just before a programmatic page change so the onPageSelected it triggers does not post a
   * song change; onPageSelected clears it on every call.
   */
  private boolean skipChangeSong = false;

  private GestureDetector gestureDetector;
  private GestureListener gestureListener = new GestureListener();
  private AlbumArtFragmentAdapter albumArtFragmentAdapter;
  /**
   * Album art drawables indexed by song position, read by the adapter when it builds each page.
   */
  private TypedArray albumArtList;
  Tracker tracker;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View viewRoot = inflater.inflate(R.layout.album_art_fragment, null);
    ButterKnife.inject(this, viewRoot);

    // Uses the shared cached song list; its size is the adapter's page count.
    songList = new SongsManager().getPlayList(getActivity());
    albumArtList = getResources().obtainTypedArray(R.array.album_art_list);
    tracker = ((JSMusicApp) getActivity().getApplication()).getTracker();

    albumArtFragmentAdapter = new AlbumArtFragmentAdapter();
    return viewRoot;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    pagerAlbumArt.setAdapter(albumArtFragmentAdapter);
    pagerAlbumArt.setOnPageChangeListener(this);
    // Each page's touch listener reads this field when a touch arrives, so the detector only needs
    // to exist before the first touch.
    gestureDetector = new GestureDetector(getActivity(), gestureListener);
  }

  @Override
  public void onResume()
  {
    // Sticky registration also delivers the most recent sticky ChangeAlbumArtEvent, if one was
    // posted, so the pager can move to the current song on resume.
    EventBus.getDefault().registerSticky(this);
    super.onResume();
  }

  public void onEvent(final ChangeAlbumArtEvent event)
  {
    // Only a real change sets the flag, so the flag is set only when a page selection is expected
    // to follow and clear it.
    if (pagerAlbumArt.getCurrentItem() != event.getIndex()) {
      skipChangeSong = true;
      // Passing false jumps without animation; the resulting onPageSelected sees the flag and
      // posts nothing back.
      pagerAlbumArt.setCurrentItem(event.getIndex(), false);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset,
                             int positionOffsetPixels)
  {
  }

  /**
   * On selected from the swiper
   *
   * @param position
   */
  @Override
  public void onPageSelected(int position)
  {
    Log.i(TAG, "Album art selected:" + position);
    // A page reached by swiping posts a type 105 MediaEvent for the new index with changeAlbumArt
    // set to false; for a page reached through ChangeAlbumArtEvent only the flag is cleared.
    if (!skipChangeSong) {
      MediaEvent event = new MediaEvent();
      event.setType(105);
      event.setIndex(position);
      event.setChangeAlbumArt(false);
      EventBus.getDefault().post(event);
    }
    skipChangeSong = false;
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Pairs with the registration in onResume, so bus events are handled only while the fragment
    // is resumed.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }


  @Override
  public void onTrimMemory(int level)
  {
    // Only the running-low and running-critical levels request a garbage collection; other levels
    // are ignored.
    switch (level) {
      case TRIM_MEMORY_RUNNING_LOW:
      case TRIM_MEMORY_RUNNING_CRITICAL:
        System.gc();
        break;
    }
  }

  /**
   * Adapter to contain all of the album arts.
   * These are swipable vie Viewpager
   *
   */
  private class AlbumArtFragmentAdapter extends PagerAdapter
  {

    /**
     * Holds only the most recently built page; the pager tracks each page through the view
     * returned from instantiateItem.
     */
    ImageView imageView = null;

    @Override
    public int getCount()
    {
      return songList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      // instantiateItem returns the ImageView itself as the page key, so identity comparison
      // matches a view to its page.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      imageView = new ImageView(getActivity());
      // Position n shows entry n of album_art_list, or the default drawable when that entry has no
      // resource id.
      imageView.setImageResource(albumArtList.getResourceId(position, R.drawable.thejadenexperiencehighq));
      imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      // Every page forwards its touches to the one shared gesture detector, which turns them into
      // the tap callbacks of GestureListener.
      imageView.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
          return gestureDetector.onTouchEvent(event);
        }
      });
      container.addView(imageView);
      return imageView;
    }

    /**
     * Unused currently
     *
     * @param resID
     * @param reuse
     * @param isBigBmp
     * @return
     */
    public Bitmap loadBitmap(int resID, Bitmap reuse, boolean isBigBmp)
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 1;
      options.inPreferredConfig = (isBigBmp ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
      options.inBitmap = reuse;
      Bitmap b = BitmapFactory.decodeResource(getResources(), resID, options);
      return b;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view)
    {
      Log.d(TAG, "Destorying view from pager");
      // Pairs with the addView in instantiateItem, so pages released by the pager leave the
      // container.
      collection.removeView((View) view);
    }

  }

  /**
   * Event handling for gestures
   *
   */
  private class GestureListener extends GestureDetector.SimpleOnGestureListener
  {

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
      // Fires only after the double-tap timeout passes with no second tap, so a double tap never
      // also toggles full screen.
      ToggleFullScreenEvent toggleFullScreenEvent = new ToggleFullScreenEvent();
      Log.d(TAG, "Posting fullscreen event");
      EventBus.getDefault().post(toggleFullScreenEvent);
      tracker.send(new HitBuilders.EventBuilder().setCategory("GestureEvent")
          .setAction("FullScreen").build());
      return true;
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
      // Nothing to do here; returning true lets the detector receive the following events
      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
      float x = event.getX();
      float y = event.getY();
      Log.d("Double Tap", "Tapped at: (" + x + "," + y + ")");
      // The tap position is only logged; the posted type 100 MediaEvent carries no index.
      MediaEvent mediaEvent = new MediaEvent();
      mediaEvent.setType(100);
      EventBus.getDefault().post(mediaEvent);
      tracker.send(new HitBuilders.EventBuilder().setCategory("GestureEvent")
          .setAction("PlayPause").build());

      return true;
    }

  }
}
