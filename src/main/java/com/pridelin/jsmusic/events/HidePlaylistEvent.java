/*
 * Empty marker class: an instance carries no data beyond its type.
 */
package com.pridelin.jsmusic.events;

public class HidePlaylistEvent
{
}
