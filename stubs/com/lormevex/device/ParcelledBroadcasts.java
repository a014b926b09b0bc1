/*
 * A piece of the host, Android, that Robolectric leaves out: Android parcels a broadcast's Intent
 * when it is sent, so a sender may go on to change the arrays it put in it (AudioDevice.GetAudioInfo
 * sends one array twice, changed between). Robolectric hands the receivers the sender's own
 * Intent; this shadow hands them a parcelled copy, as Android does. robolectric.properties names it.
 */
package com.lormevex.device;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ParcelledBroadcasts extends ShadowContextImpl {
	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
		parcel.recycle();
	}
}
