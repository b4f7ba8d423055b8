/*
 * Connects each view field of PlaceholderFragment to the view with the matching layout id in a
 * ButterKnife source, and clears those fields again. inject looks up all thirteen ids through the
 * finder and casts each view to the field's declared type. reset sets the same thirteen fields to
 * null, so the fragment keeps no views after its layout is dropped.
 */
package com.pridelin.jsmusic.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridelin.jsmusic.R;
import com.pridelin.jsmusic.verticalpager.VerticalViewPager2;

public class PlaceholderFragment$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent from source, and the quoted field description
   * names the field in that failure; a layout view of another class fails at the cast that
   * follows.
   */
  public static void inject(ButterKnife.Finder finder, final com.pridelin.jsmusic.ui.PlaceholderFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_shuffle, "field 'mIvShuffle'");
    target.mIvShuffle = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_playpause, "field 'mIvPlaypause'");
    target.mIvPlaypause = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_volume, "field 'mIvVolume'");
    target.mIvVolume = (ImageView) view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.rl_song_title, "field 'mRlSongTitle'");
    target.mRlSongTitle = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_option, "field 'mIvOption'");
    target.mIvOption = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_currently_playing, "field 'mTvCurrentlyPlaying'");
    target.mTvCurrentlyPlaying = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_song_title, "field 'mTvSongTitle'");
    target.mTvSongTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.rlFragmentContainer, "field 'rlFragmentContainer'");
    target.rlFragmentContainer = (RelativeLayout) view;
    // The layout must declare this id as a VerticalViewPager2, not a plain pager, or the cast
    // below throws.
    view = finder.findRequiredView(source, R.id.verticalPager, "field 'verticalPager'");
    target.verticalPager = (VerticalViewPager2) view;
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_app_title, "field 'tvAppTitle'");
    target.tvAppTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_controls, "field 'mLlControls'");
    target.mLlControls = (LinearLayout) view;
  }

  /**
   * Clears exactly the fields inject sets, so a field added to one method needs the same line in
   * the other.
   */
  public static void reset(com.pridelin.jsmusic.ui.PlaceholderFragment target) {
    target.mIvShuffle = null;
    target.mIvPlaypause = null;
    target.mIvVolume = null;
    target.mProgressBar = null;
    target.mRlSongTitle = null;
    target.mIvOption = null;
    target.mTvCurrentlyPlaying = null;
    target.mTvSongTitle = null;
    target.rlFragmentContainer = null;
    target.verticalPager = null;
    target.tvTime = null;
    target.tvAppTitle = null;
    target.mLlControls = null;
  }
}
