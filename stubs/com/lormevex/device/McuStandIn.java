/*
 * A plain stand-in for the head unit's MCU, a device that is not rebuilt here. It takes the frames
 * the app writes (com.lormevex.device.McuWriteUart) and keeps a frame 0 (balance/fader) and a
 * frame 1 (EQ) as the MCU reports them, answering with com.lormevex.device.McuReadUartToAudioInit.
 * It prints each frame it takes and sends, in hex.
 */
package com.lormevex.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormevex.audio.device.AudioDevice;

import java.util.Arrays;

public class McuStandIn extends BroadcastReceiver {
	public static final String READ_ACTION = "com.lormevex.device.McuReadUartToAudioInit";

	/** Bass, middle and treble levels (0..28, 14 flat) of the eight EQ types. */
	private static final int[][] EQ_LEVELS = {
		{14, 14, 14}, {17, 15, 17}, {14, 14, 14}, {20, 12, 20},
		{19, 13, 18}, {16, 14, 18}, {16, 17, 13}, {18, 15, 16},
	};

	private final int[][] mFrames = {frame0(), frame1()};

	/** Byte 5 first, balance centred: fades FL FR RL RR 24 at 8..11, sub volume at 12, loudness at 15. */
	private static int[] frame0() {
		int[] f = new int[17];
		f[5] = 0x33;
		Arrays.fill(f, 8, 12, 24);
		f[12] = 12;
		f[15] = 1;
		return seal(f, 0);
	}

	/** Current type at 6, then each type's bass, middle and treble at 7..30: frequency*32 + level. */
	private static int[] frame1() {
		int[] f = new int[32];
		f[6] = 1;
		for (int type = 0; type < 8; type++) {
			for (int band = 0; band < 3; band++) {
				f[7 + type * 3 + band] = band * 32 + EQ_LEVELS[type][band];
			}
		}
		return seal(f, 1);
	}

	/** The header, the len byte at 2 and the checksum last, as AudioDevice builds its frames. */
	private static int[] seal(int[] f, int key) {
		f[0] = 0x5a;
		f[1] = 0xa5;
		f[2] = f.length - 3;
		f[3] = 0x09;
		f[4] = key;
		for (int i = 2; i < f.length - 1; i++) {
			f[f.length - 1] -= f[i];
		}
		return f;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int[] data = intent.getIntArrayExtra(AudioDevice.SERIAL_MCU_DATA);
		data = Arrays.copyOf(data, intent.getIntExtra(AudioDevice.SERIAL_MCU_DATA_LEN, data.length));
		print("MCU <-", data);
		int key = data[4];
		switch (data[3]) {
		case 0x09:
			int[] answer = mFrames[key].clone();
			print("MCU ->", answer);
			Intent read = new Intent(READ_ACTION);
			read.putExtra("McuReadData", answer);
			read.putExtra("McuReadDataLen", answer.length);
			context.sendBroadcast(read);
			break;
		case 0x08:
			if (key == 0) {
				// the app has dropped byte 5: put this frame's own back
				int[] f = new int[data.length + 1];
				System.arraycopy(data, 0, f, 0, 5);
				f[5] = mFrames[0][5];
				System.arraycopy(data, 5, f, 6, data.length - 5);
				f[2]++;
				data = f;
			}
			mFrames[key] = data;
			break;
		case 0x0c:
			mFrames[1] = frame1();
			break;
		}
	}

	private static void print(String tag, int[] data) {
		StringBuilder line = new StringBuilder(tag);
		for (int b : data) {
			line.append(String.format(" %02x", b & 0xff));
		}
		System.out.println(line);
	}
}
