/*
 * Maps a list of Song objects onto ListView rows, one TextView per song. The adapter keeps the
 * caller's list rather than a copy, so the count and the rows follow that list as it stands
 * whenever the view asks.
 */
package com.pridelin.jsmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelin.jsmusic.R;
import com.pridelin.jsmusic.model.Song;

import java.util.ArrayList;

/**
 * One playlist row per song, showing its title; the row position is the song index.
 */
public class PlaylistAdapter extends BaseAdapter
{

  private ArrayList<Song> songs;
  private LayoutInflater inflater;

  public PlaylistAdapter(ArrayList<Song> songs, Context context)
  {
    this.songs = songs;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount()
  {
    return songs.size();
  }

  @Override
  public Object getItem(int position)
  {
    return songs.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The id is the position itself, so an item click's id and its position both give the song
    // index.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Recycled rows are cast straight to TextView, which holds only while the playlist_item
    // layout's root is a TextView. A null convertView inflates a fresh row without attaching it to
    // parent.
    TextView row = (TextView) convertView;
    if (row == null) {
      row = (TextView) inflater.inflate(R.layout.playlist_item, parent, false);
    }
    row.setText(songs.get(position).getTitle());
    return row;
  }
}
