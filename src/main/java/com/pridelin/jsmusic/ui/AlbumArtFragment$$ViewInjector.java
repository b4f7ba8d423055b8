/*
 * Binds the view with id album_art_flipper from the given source into the fragment's pagerAlbumArt
 * field as a ViewPager; reset sets that field back to null.
 */
package com.pridelin.jsmusic.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.pridelin.jsmusic.R;

// Generated code from Butter Knife. Do not modify!
public class AlbumArtFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final AlbumArtFragment target, Object source)
  {
    View view;
    // The string names the target field for the finder's error message when the view is missing.
    view = finder.findRequiredView(source, R.id.album_art_flipper, "field 'pagerAlbumArt'");
    target.pagerAlbumArt = (ViewPager) view;
  }

  public static void reset(AlbumArtFragment target)
  {
    target.pagerAlbumArt = null;
  }
}
