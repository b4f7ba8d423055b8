/*
 * Shows the songs from SongsManager in a list and turns a row tap into a MediaEvent carrying that
 * row's position, followed by a HidePlaylistEvent that makes PlaceholderFragment scroll back to
 * the album art page. It registers with EventBus only while resumed.
 */
package com.pridelin.jsmusic.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pridelin.jsmusic.JSMusicApp;
import com.pridelin.jsmusic.R;
import com.pridelin.jsmusic.adapter.PlaylistAdapter;
import com.pridelin.jsmusic.events.ChangeAlbumArtEvent;
import com.pridelin.jsmusic.events.HidePlaylistEvent;
import com.pridelin.jsmusic.events.MediaEvent;
import com.pridelin.jsmusic.events.VerticalPagerEvent;
import com.pridelin.jsmusic.model.SongsManager;

import de.greenrobot.event.EventBus;

public class PlaylistFragment extends Fragment implements AdapterView.OnItemClickListener {

  @InjectView(R.id.list)
  ListView listView;
  @InjectView(R.id.iv_expand)
  ImageView ivExpand;

  private MediaEvent mediaEvent;
  private Tracker tracker;
  private ChangeAlbumArtEvent albumArtEvent;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.playlist_fragment, null);
    ButterKnife.inject(this, rootView);

    //set adapter
    listView.setAdapter(new PlaylistAdapter(new SongsManager().getPlayList(getActivity()), getActivity()));
    listView.setOnItemClickListener(this);

    //get reference
    mediaEvent = new MediaEvent();
    tracker = ((JSMusicApp) getActivity().getApplication()).getTracker();

    return rootView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Type code 105 goes with the tapped position as index, so tapping the third row sends index
    // 2; the analytics label carries the same number as text.
    mediaEvent.setType(105);
    mediaEvent.setIndex(position);
    mediaEvent.setChangeAlbumArt(true);
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory("PlaylistClickEvent")
        .setAction("PlaySongAtIndex")
        .setLabel(position + "").build());
    //post events
    EventBus.getDefault().post(mediaEvent);
    EventBus.getDefault().post(new HidePlaylistEvent());
  }

  @Override
  public void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  /**
   * EventBus rejects a subscriber with no public onEvent method, so this empty handler is what
   * lets the register call in onResume succeed.
   */
  public void onEvent(VerticalPagerEvent event) {
  }
}
