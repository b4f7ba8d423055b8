/*
 * Arithmetic helpers: one static formatter for clock text and two instance methods that convert
 * between a position and a progress share from 0 to 100.
 */
package com.pridelin.jsmusic.utils;

/**
 * Conversions between playback times in milliseconds, seek bar progress in percent and shown
 * times.
 */
public class Utilities {

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Integer division drops leftover milliseconds. 3725000 ms gives 3725 s, so 1 hour, 2
        // minutes and 5 seconds, shown as "1:02:05"; 65000 ms gives "1:05".
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * The share of the song played so far, from 0 to 100.
     */
    public double getProgressPercentage(long currentDuration, long totalDuration) {
        // Done in double so small shares keep their fraction: 45000 of 180000 gives 25.0. A
        // totalDuration of 0 yields Infinity, or NaN when currentDuration is also 0, instead of
        // throwing.
        return (double) currentDuration * 100 / totalDuration;
    }

    /**
     * The position in milliseconds that a progress of 0 to 100 stands for.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Widened to long before multiplying, so a long song at progress 100 cannot overflow int.
        // Progress 50 of 180000 gives 9000000 / 100 = 90000, and any remainder truncates toward
        // zero.
        return (int) ((long) progress * totalDuration / 100);
    }
}
