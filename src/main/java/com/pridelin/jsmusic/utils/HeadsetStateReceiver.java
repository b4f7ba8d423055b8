/*
 * Listens for the system headset-plug broadcast and passes an unplug on to EventBus subscribers,
 * which lets the player pause without holding this receiver.
 */
package com.pridelin.jsmusic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridelin.jsmusic.events.HeadsetUnpluggedEvent;

import de.greenrobot.event.EventBus;

/**
 * Turns the headset-plug broadcast with state 0 (unplugged) into a HeadsetUnpluggedEvent.
 */
public class HeadsetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra reads -1 and a plug-in reads 1, so neither posts anything; the
        // action check keeps other broadcasts out.
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())
                && intent.getIntExtra("state", -1) == 0) {
            EventBus.getDefault().post(new HeadsetUnpluggedEvent());
        }
    }
}
