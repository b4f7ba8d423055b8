/*
 * Callbacks that update a media view's play state, progress, time, song title, album art and
 * current song index.
 */
package com.pridelin.jsmusic.utils;

public interface MediaViewControlInterface {

    void setPlayImage(boolean isPlaying);

    void setProgress(int value);

    void setTime(long time);

    void setSongTitle(String songTitle);

    void setAlbumArt(int index);

    void setCurrentSongIndex(int currentSongIndex);
}
