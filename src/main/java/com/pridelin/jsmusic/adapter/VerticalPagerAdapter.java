/*
 * Supplies the two pages of a vertical pager: position 0 gets an album art fragment and position 1
 * a playlist fragment. Each fragment is created on the first getItem call for its position and
 * kept in a field, so later calls for that position return the same instance; any other position
 * yields null.
 */
package com.pridelin.jsmusic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pridelin.jsmusic.ui.AlbumArtFragment;
import com.pridelin.jsmusic.ui.PlaylistFragment;
import com.pridelin.jsmusic.verticalpager.FragmentPagerAdapter;

public class VerticalPagerAdapter extends FragmentPagerAdapter
{

  public static final int ALBUM_ART_FRAGMENT = 0;
  public static final int PLAY_LIST_FRAGMENT = 1;
  private Context context;
  private FragmentManager fragmentManager;
  private AlbumArtFragment albumArtFragment;
  private PlaylistFragment playlistFragment;

  public VerticalPagerAdapter(final FragmentManager fm,
                              final Context context)
  {
    super(fm);
    this.context = context;
    this.fragmentManager = fm;
  }

  /**
   * Return the Fragment associated with a specified position.
   *
   * @param position
   */
  @Override
  public Fragment getItem(int position)
  {
    // Stays null unless the position matches one of the two page constants.
    Fragment fragment = null;
    if (position == ALBUM_ART_FRAGMENT) {
      if (albumArtFragment == null) {
        albumArtFragment = new AlbumArtFragment();
      }
      fragment = albumArtFragment;
    }
    else if (position == PLAY_LIST_FRAGMENT) {
      if (playlistFragment == null) {
        playlistFragment = new PlaylistFragment();
      }
      fragment = playlistFragment;
    }

    return fragment;
  }

  /**
   * Return the number of views available.
   */
  @Override
  public int getCount()
  {
    // Matches the two positions handled in getItem.
    return 2;
  }
}
