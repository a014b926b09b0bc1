/*
 * Receives frames from the McuReadData and McuReadDataLen extras and passes them to
 * AudioDevice.setData, keyed by byte 4.
 */
package com.lormevex.audio.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AudioReceiver  extends BroadcastReceiver {
	private static final String TAG = "AudioReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "onReceive");
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		int[] data = bundle.getIntArray("McuReadData");
		int len = bundle.getInt("McuReadDataLen");
		HandleData(data, len);
	}
	 
	public void HandleData(int[] data, int len) {
		if (data == null || data.length <= 4) {
			return;
		}
		// Only byte 4 values 0 and 1 are routed. A missing length reads as 0 from getInt, which
		// setData rejects.
		switch (data[4]) {
		case 0:
			AudioDevice.setData(0, data, len);
			break;
			
		case 1:
			AudioDevice.setData(1, data, len);
			break;
		}
	}
}
