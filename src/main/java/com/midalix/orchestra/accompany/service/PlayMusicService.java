/*
 * Keeps a headset-plug broadcast receiver registered for the life of the service, from onCreate to
 * onDestroy. Binding yields nothing because onBind returns null.
 */
package com.midalix.orchestra.accompany.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

@Deprecated
public class PlayMusicService extends Service {
    private final PlayMusicReceiver receiver = new PlayMusicReceiver();
    private static final String TAG = "PlayMusicService";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
