/*
 * Handles finish broadcasts and reacts only to receiver_action_finish_a, which
 * AudioFileMergerActivity sends for type 2 tasks.
 */
package com.prisario.ringtonemaker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioMergerActivity$FinishActivityRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("receiver_action_finish_a".equals(intent.getAction())) {
            throw null;
        }
    }
}
