/*
 * Bundles a request type, a song index and an album art flag into one object posted on the event
 * bus; fields left unset read 0, 0 and false.
 */
package com.pridelin.jsmusic.events;

/**
 * Asks MediaService for a playback change; the types are listed at MediaService.onEvent(MediaEvent).
 */
public class MediaEvent
{
  /**
   * The receiver decides what each type value means; the tests expect type 0 to change nothing.
   */
  private int type;
  private int index;
  private boolean changeAlbumArt;

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public boolean isChangeAlbumArt()
  {
    return changeAlbumArt;
  }

  public void setChangeAlbumArt(boolean changeAlbumArt)
  {
    this.changeAlbumArt = changeAlbumArt;
  }
}
