/*
 * Carries one int, the vertical pager's drag direction, on the event bus; a direction that was
 * never set reads 0.
 */
package com.pridelin.jsmusic.events;

/**
 * Posted when the vertical pager settles: direction 2 for the playlist page, 1 for the album art.
 */
public class VerticalPagerEvent
{
  private int dragDirection;

  public void setDragDirection(int dragDirection)
  {
    this.dragDirection = dragDirection;
  }
}
