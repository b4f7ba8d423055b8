package com.pridelin.jsmusic.events;

/**
 * Posted from the AlbumArtFragment on a single tap.
 *
 * @see com.pridelin.jsmusic.ui.AlbumArtFragment
 */
public class ToggleFullScreenEvent
{
  /**
   * Holds no state; each confirmed single tap posts a new instance.
   */
  public ToggleFullScreenEvent()
  {
  }
}
