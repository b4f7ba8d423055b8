/*
 * Plain holder pairing a song's shown title with its asset path. Both stay null until their
 * setters run, and the playlist rows read only the title.
 */
package com.pridelin.jsmusic.model;

/**
 * A song of the playlist: its shown title and its asset path.
 */
public class Song
{
  private String title;
  private String path;

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getPath()
  {
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }
}
