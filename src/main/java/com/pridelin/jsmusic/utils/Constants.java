/*
 * Holds fixed string constants: a preference store name and the keys read or written inside it.
 */
package com.pridelin.jsmusic.utils;

public class Constants {

    public static class SharedPref {
        public static final String PREF_NAME = "nova_music_shared_pref";
        public static final String USER_KEY = "user_key";
        public static final String FIRST_LAUNCH = "first_launch";
    }
}
