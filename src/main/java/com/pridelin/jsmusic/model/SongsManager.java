/*
 * Builds the song list from the app's assets once and caches it in a static field shared by all
 * instances, so later calls return that same list whatever context they pass. Each top-level asset
 * name ending in lowercase .mp3 becomes a Song whose path is that asset name and whose title is
 * taken from the song_title_list string array.
 */
package com.pridelin.jsmusic.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.pridelin.jsmusic.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class SongsManager
{
  final String MEDIA_PATH = "/sdcard/";

  private static ArrayList<Song> songsList = null;
  public static final String SONG_PATH = "songPath";
  public static final String SONG_TITLE = "songTitle";

  public SongsManager()
  {
  }

  /**
   * Function to read all mp3 files from the app's assets
   * and store the details in ArrayList
   */
  public ArrayList<Song> getPlayList(final Context context)
  {
    if (songsList != null) {
      return songsList;
    }
    else {
      songsList = new ArrayList<Song>();
      String[] files;
      AssetManager am = context.getAssets();
      try {
        files = am.list("");
        // Titles are matched by order: the n-th mp3 asset found gets the n-th title, so the array
        // needs at least as many entries as there are mp3 assets.
        String[] songTitles = context.getResources().getStringArray(R.array.song_title_list);
        int titleCount = 0;
        for (int i = 0; i < files.length; i++) {
          if (files[i].endsWith(".mp3")) {
            // File only turns the asset name into a path string here; nothing on disk is opened.
            File song = new File(files[i]);

            Song sample = new Song();
            sample.setTitle(songTitles[titleCount]);
            sample.setPath(song.getPath());
            titleCount++;
            songsList.add(sample);
          }
        }
      }
      catch (IOException e) {
        // On a listing failure the trace is printed and the partly filled list is still cached and
        // returned.
        e.printStackTrace();
      }
      return songsList;
    }
  }

  /**
   * Class to filter files which are having .mp3 extension
   */
  class FileExtensionFilter implements FilenameFilter
  {
    @Override
    public boolean accept(File dir, String name)
    {
      return (name.endsWith(".mp3") || name.endsWith(".MP3"));
    }
  }
}
