/*
 * Carries one song index on the event bus to the album art pager; an index that was never set
 * reads 0.
 */
package com.pridelin.jsmusic.events;

/**
 * Tells the album art pager which song's page to show.
 */
public class ChangeAlbumArtEvent
{
  private int index;

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }
}
