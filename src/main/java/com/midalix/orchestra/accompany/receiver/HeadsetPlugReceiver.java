/*
 * Turns Bluetooth headset connection-state broadcasts and wired headset plug broadcasts into calls
 * on the one HeadsetPlugListener given at construction, passing a connected flag and a Chinese
 * type label. Only the wired branch also writes the shared static Constants.HEADSET_PLUE_TAG: it
 * is set to the wired label on plug-in and cleared on removal.
 */
package com.midalix.orchestra.accompany.receiver;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.midalix.orchestra.accompany.common.Constants;
import com.midalix.orchestra.accompany.utils.ALOG;

/**
 * 监听耳机的接入事件（分有线和蓝牙）
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

	private HeadsetPlugListener mHeadsetPlugListener = null;

	public HeadsetPlugReceiver(HeadsetPlugListener listener) {
		this.mHeadsetPlugListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		ALOG.i("HeadsetPlugReceiver onReceive");
		if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// A broadcast without the state extra defaults to disconnected, so it is reported
				// as removal; intermediate states such as connecting produce no callback.
				int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
				ALOG.i("HeadsetPlugReceiver onReceive state:" + state);
				if (BluetoothHeadset.STATE_CONNECTED == state) {
					mHeadsetPlugListener.onHeadsetPlug(true, "蓝牙耳机");
				}
				if (BluetoothHeadset.STATE_DISCONNECTED == state) {
					mHeadsetPlugListener.onHeadsetPlug(false, "蓝牙耳机");
				}
			}
		} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			if (intent.hasExtra("state")) {
				// Android reports 0 for unplugged and 1 for plugged; any other value is ignored.
				if (intent.getIntExtra("state", 0) == 0) {
					Constants.HEADSET_PLUE_TAG = "";
					mHeadsetPlugListener.onHeadsetPlug(false, "有线耳机");
				} else if (intent.getIntExtra("state", 0) == 1) {
					Constants.HEADSET_PLUE_TAG = "有线耳机";
					mHeadsetPlugListener.onHeadsetPlug(true, "有线耳机");
				}
			}
		}
	}

}
