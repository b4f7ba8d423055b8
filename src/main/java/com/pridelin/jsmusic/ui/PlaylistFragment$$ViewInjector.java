/*
 * Sets PlaylistFragment's list and expand image fields from the views with ids list and iv_expand
 * in the given source, casting each to its field type, and reset sets both back to null.
 */
package com.pridelin.jsmusic.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pridelin.jsmusic.R;

public class PlaylistFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.pridelin.jsmusic.ui.PlaylistFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.iv_expand, "field 'ivExpand'");
    target.ivExpand = (ImageView) view;
  }

  public static void reset(com.pridelin.jsmusic.ui.PlaylistFragment target) {
    target.listView = null;
    target.ivExpand = null;
  }
}
