/*
 * Builds int-array frames and broadcasts them under SERIAL_MCU_ACTION, with the data and length as
 * extras. Frames received through setData are kept in the static mData0 and mData1 and decoded
 * into AudioActivity's balance and EQ state. The setters then edit those stored frames in place
 * and resend the whole frame, so they only carry real settings after setData has stored one.
 */
package com.lormevex.audio.device;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lormevex.audio.activity.AudioActivity;

import java.text.MessageFormat;

public class AudioDevice {
	private static final String TAG = "AudioDevice"; 
	private Context m_context = null;
    public static final String SERIAL_MCU_ACTION   = "com.lormevex.device.McuWriteUart";
    public static final String SERIAL_MCU_DATA     = "McuWriteData";		
    public static final String SERIAL_MCU_DATA_LEN = "McuWriteDataLen";	
	  
	public AudioDevice(Context context){
		m_context = context;
	}
	 
	 /**
	  * Sends nothing when built with a null context; len goes as its own extra and is not checked
	  * against value.length here.
	  */
	 public void SendDataToBroadCast(int[] value, int len){
		  if(m_context != null){
			  Intent intent = new Intent();
			  intent.setAction(SERIAL_MCU_ACTION);
			  intent.putExtra(SERIAL_MCU_DATA, value);
			  intent.putExtra(SERIAL_MCU_DATA_LEN, len);
			  m_context.sendBroadcast(intent);  
		  }
	 }

	 public void EnterAudio(){
	    int [] mMcuWriteData = new int[7];
	    mMcuWriteData[0] = 0x5a;
	    mMcuWriteData[1] = 0xa5;
	    mMcuWriteData[2] = 0x04;
	    mMcuWriteData[3] = 0x06;
	    mMcuWriteData[4] = 0x44; 
	    mMcuWriteData[5] = 0x44; 
	    // Last byte is the checksum: negated sum of the bytes after the header
	    mMcuWriteData[6] = 0 - mMcuWriteData[2] - mMcuWriteData[3] - mMcuWriteData[4] - mMcuWriteData[5];
        SendDataToBroadCast(mMcuWriteData, 7);
	 }
	 
	 public void GotoHome(){
		    int [] mMcuWriteData = new int[8];
		    mMcuWriteData[0] = 0x5a;
		    mMcuWriteData[1] = 0xa5;
		    mMcuWriteData[2] = 0x05;
		    mMcuWriteData[3] = 0x03;
		    // Bytes 4 and 5 keep their default 0, so they add nothing to the checksum.
		    mMcuWriteData[6] = 0x01; 
		    mMcuWriteData[7] = 0 - mMcuWriteData[2] - mMcuWriteData[3] - mMcuWriteData[4] - mMcuWriteData[5] - mMcuWriteData[6];
		    SendDataToBroadCast(mMcuWriteData, 8);
	 }
	 
	 public void GetAudioInfo(){
		    int [] mMcuWriteData = new int[6];
		    mMcuWriteData[0] = 0x5a;
		    mMcuWriteData[1] = 0xa5;
		    mMcuWriteData[2] = 0x03;
		    mMcuWriteData[3] = 0x09;
		    mMcuWriteData[5] = 0 - mMcuWriteData[2] - mMcuWriteData[3] - mMcuWriteData[4]; 
	        SendDataToBroadCast(mMcuWriteData, 6);
	        // Sends the frame twice, the second time with byte 4 set to 1. Decrementing the
	        // checksum by one keeps it equal to the negated sum after that byte rose by one.
	        mMcuWriteData[4] = 0x01;
	        mMcuWriteData[5]--;
	        SendDataToBroadCast(mMcuWriteData, 6);
	 }
	 
	 /**
	  * Shared by every instance. Until setData stores a received frame, these are 520 zeros, and
	  * the setters edit and resend whatever array is held here.
	  */
	 private static int[] mData0 = new int[520];  
	 private static int mData0Len =  520;
	 private static int[] mData1 = new int[520];  
	 private static int mData1Len =  520;
		
	 public static void setData(int key, int [] data, int len) {
		 // Frame 0 is read up to index 14, frame 1 up to index 30
		 if (!hasLength(data, len, key == 0 ? 15 : 31)) {
			 Log.e(TAG, "invalid data for key " + key);
			 return;
		 }
		 // The received array itself is stored, so later setters write into it. Keys other than 0
		 // and 1 pass the 31-entry check and are then ignored.
		 switch (key) {
		 case 0:
			 mData0 = data;  
			 mData0Len = len;
			 BlanceData();
			 break;
		 case 1:
			 mData1 = data;
			 mData1Len = len;
			 EqData();
			 break;
		 }
	 }
	 
	 private static boolean hasLength(int[] data, int len, int minLen) {
		 return data != null && data.length >= minLen && len > 0 && len <= data.length;
	 }
	 
	 public static void BlanceData() {
			// Fade and balance are read from bytes 8 to 11 before the shift below moves them.
			int data[] = fadeBalance2xy(mData0[8], mData0[9], mData0[10], mData0[11]);
			// Dropping byte 5 moves bytes 6 onward down by one and shortens both the length and
			// the count in byte 2. Afterwards the old bytes 8 to 11 sit at 7 to 10, old 12 at 11
			// and old 15 at 14, which are the slots SetBlance, SetSubVol and SetLoudOn write.
			mData0Len -= 1;
			mData0[2] -= 1;
			for (int i = 5; i < mData0Len; i++) {
				mData0[i] = mData0[i+1];
			}
			AudioActivity.SetBlance(data[0], data[1], true);
	 }
	 
	 public static void EqData() {
			int index = 7;
		    for (int i = 0; i < AudioActivity.MAX_EQTYPE; i++) {
			    for (int j = 0; j < AudioActivity.MAX_EQFREQ; j++) {
					// Each byte packs a level in its low 5 bits and a second value above them: 69
					// gives val 5 and freq 2. Levels go to slot j and the upper values to
					// j+MAX_EQFREQ, reading from index 7 onward.
					int val = mData1[index] % 32;
					int freq = mData1[index] / 32;
					
					AudioActivity.SetEqVol(i, j, val, true);
					AudioActivity.SetEqVol(i, j + AudioActivity.MAX_EQFREQ, freq, true);
					index ++;
			    }
		    }
		    
		    AudioActivity.SetEqType(mData1[6],true);
	 }
	 
	 public void SetEqType(int type) {
		 // Edits the stored frame in place, so the type persists into every later send of mData1.
		 int [] mMcuWriteData = mData1;
	     mMcuWriteData[3] = 0x08;
	     mMcuWriteData[6] = type;
	     SendDataToBroadCast(mMcuWriteData, mData1Len);
	 }
	 
	 public void SetEqVol(int index, int val) {
		 // Indices 0 to 2 and 3 to 5 share bytes 13 to 15. Index 4 uses byte 14: if that byte is
		 // 69 and val is 3, the result is (69 & 0x1f) + (3 << 5) = 101. val is added unmasked.
		 int k = index%3 + 13;
		 int rem = mData1[k];
		 // Low 5 bits hold the level, the upper bits the frequency
		 if (index < 3) {
			 rem = (rem & 0xe0) + val;
		 } else {
			 rem = (rem & 0x1f) + (val << 5);
		 }
		 Log.e(TAG, "data = " + rem);
		 int [] mMcuWriteData = mData1;
	     mMcuWriteData[3] = 0x08;
	     // Byte 6 is always 2 here, the same value VolBarView passes first to
	     // AudioActivity.SetEqVol.
	     mMcuWriteData[6] = 2;
	     mMcuWriteData[k] = rem;
	     SendDataToBroadCast(mMcuWriteData, mData1Len);
	 }
	 
	 public void SetBlance(int x, int y) {
		    int fads [] = xy2FadeBalance(x, y);
		    int[] mMcuWriteData = mData0;
		    mMcuWriteData[3] = 0x08;
		    // The four fade values land in bytes 7 to 10, where BlanceData's shift left the
		    // received ones.
		    mMcuWriteData[7] = fads[0];  
		    mMcuWriteData[8] = fads[1];  
		    mMcuWriteData[9] = fads[2];  
		    mMcuWriteData[10] = fads[3]; 
		    SendDataToBroadCast(mMcuWriteData, mData0Len);
	 }
	 
	 public void SetSubVol(int val) {
		    int[] mMcuWriteData = mData0;
		    mMcuWriteData[3] = 0x08;
		    mMcuWriteData[11] = val; 
		    SendDataToBroadCast(mMcuWriteData, mData0Len);
	 }
	 
	 public void SetLoudOn(boolean set) {
		    int[] mMcuWriteData = mData0;
		    mMcuWriteData[3] = 0x08;
		    mMcuWriteData[14] = set? 1 : 0; 
			SendDataToBroadCast(mMcuWriteData, mData0Len);
	 }
	 
	 public void EqRestore(){
		    int [] mMcuWriteData = new int[7];
		    mMcuWriteData[0] = 0x5a;
		    mMcuWriteData[1] = 0xa5;
		    mMcuWriteData[2] = 0x03;
		    mMcuWriteData[3] = 0x0c;
		    mMcuWriteData[4] = 0xa4;
		    mMcuWriteData[5] = 0x02; 
		    mMcuWriteData[6] = 0 - mMcuWriteData[2] - mMcuWriteData[3] - mMcuWriteData[4] - mMcuWriteData[5]; 
			SendDataToBroadCast(mMcuWriteData, 7);
	 }
	 
		public static int [] xy2FadeBalance(int x, int y) {
			int [] fads = new int[4];
			// x and y are grid steps centred on 6, and each step away from the centre takes 4 off
			// the full value of 24. x 9, y 6 gives fx 12, fy 0, so FL 12, FR 24, RL 12, RR 24.
			// Negative results are clamped to 0.
			int fx = x * 4 - 24;
			int fy = y * 4 - 24;
			int iFadBanFL = 24 - (fx > 0 ? fx : 0) - (fy > 0 ? fy : 0);
			int iFadBanFR = 24 - (fx < 0 ? -fx : 0) - (fy > 0 ? fy : 0);
			int iFadBanRL = 24 - (fx > 0 ? fx : 0) - (fy < 0 ? -fy : 0);
			int iFadBanRR = 24 - (fx < 0 ? -fx : 0) - (fy < 0 ? -fy : 0);
			
			iFadBanFL = iFadBanFL < 0 ? 0 : iFadBanFL;
			iFadBanFR = iFadBanFR < 0 ? 0 : iFadBanFR;
			iFadBanRL = iFadBanRL < 0 ? 0 : iFadBanRL;
			iFadBanRR = iFadBanRR < 0 ? 0 : iFadBanRR;
			
			fads[0] = iFadBanFL;
			fads[1] = iFadBanFR;
			fads[2] = iFadBanRL;
			fads[3] = iFadBanRR;
			
			Log.e(TAG, MessageFormat.format("{4},{5} == {0},{1},{2},{3}", iFadBanFL,iFadBanFR,iFadBanRL,iFadBanRR,fx,fy));

			return fads;
		}
		
		public static int[] fadeBalance2xy(int iFadBanFL, int iFadBanFR,
				int iFadBanRL, int iFadBanRR) {
			int data[] = new int[2];
			int x = 0, y = 0;

			// Counting the zeroed channels picks which channels reveal the offset. For 12,24,12,24
			// none are zero, so x = 12 and y = 0, giving back 9,6. A single non-zero channel puts
			// x and y at a corner, and all four zero leave 6,6.
			int dataZ = 0;
			if (iFadBanFL == 0)
				dataZ++;
			if (iFadBanFR == 0)
				dataZ++;
			if (iFadBanRL == 0)
				dataZ++;
			if (iFadBanRR == 0)
				dataZ++;

			switch (dataZ) {
			case 0:
				x = iFadBanFR - iFadBanFL;
				y = iFadBanRL - iFadBanFL;
				break;
			case 1:
				if (iFadBanFL == 0) {
					x = iFadBanRR - iFadBanRL;
					y = iFadBanRR - iFadBanFR;
				} else if (iFadBanFR == 0) {
					x = iFadBanRR - iFadBanRL;
					y = iFadBanRL - iFadBanFL;
				} else if (iFadBanRR == 0) {
					x = iFadBanFR - iFadBanFL;
					y = iFadBanRL - iFadBanFL;
				} else {
					x = iFadBanFR - iFadBanFL;
					y = iFadBanRR - iFadBanFR;
				}
				break;
			case 2:
				if (iFadBanFL == 24 || iFadBanFR == 24) {
					x = iFadBanFR - iFadBanFL;
				} else {
					x = iFadBanRR - iFadBanRL;
				}
				if (iFadBanFL == 24 || iFadBanRL == 24) {
					y = iFadBanRL - iFadBanFL;
				} else {
					y = iFadBanRR - iFadBanFR;
				}
				break;
			case 3:
				if (iFadBanRR != 0) {
					x = 24;
					y = 24;
				} else if (iFadBanRL != 0) {
					x = -24;
					y = 24;
				} else if (iFadBanFL != 0) {
					x = -24;
					y = -24;
				} else if (iFadBanFR != 0) {
					x = 24;
					y = -24;
				}
				break;
			}
			
			data[0] = (x + 24) / 4;
			data[1] = (y + 24) / 4;
			
			Log.e(TAG, MessageFormat.format("{0},{1},{2},{3} == {4},{5}", iFadBanFL,iFadBanFR,iFadBanRL,iFadBanRR,x,y));

			return data;
		}
}
