/*
 * Robolectric tests that drive AudioActivity only through broadcasts. feed() plays the MCU and
 * delivers a read frame to the activity, and sent() collects the frames the app broadcast toward
 * the MCU and then clears them. open() has already run the activity through setup(), which sends
 * the opening frames. For that reason, most tests call sent() first to throw away the earlier
 * frames before they inspect last().
 */
package com.lormevex.audio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lormevex.audio.R;
import com.lormevex.audio.device.AudioDevice;
import com.lormevex.audio.device.AudioReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<AudioActivity> controller;
	private AudioActivity activity;

	@Before
	public void open() {
		// setup() runs create, start and resume, so by this point the opening read requests have
		// already been broadcast.
		controller = Robolectric.buildActivity(AudioActivity.class).setup();
		activity = controller.get();
	}

	/** A frame as the MCU sends it: header, len, cmd, key at 4, then the given bytes from 5. */
	private static int[] frame(int key, int len, int... from5) {
		// Arrays.copyOf pads with zeros up to len, and byte 2 holds len - 3, so frame(0, 17, ...)
		// puts 14 there. The last byte stays 0 unless from5 reaches it, so no checksum is set.
		int[] f = Arrays.copyOf(new int[] {0x5a, 0xa5, len - 3, 0x09, key}, len);
		System.arraycopy(from5, 0, f, 5, from5.length);
		return f;
	}

	/** Frame 1 with the given type; type t, band b at level 3t+b+1, frequency b. */
	private static int[] eqFrame(int type) {
		// Bytes 5 and 6 are 0 and type. With i = 3t + b, each slot holds frequency b times 32 plus
		// level i + 1. For type 3 this gives bass, middle and treble levels of 10, 11 and 12, with
		// middle frequency 1. The slots fill bytes 7..30, and byte 31 stays 0.
		int[] f = frame(1, 32, 0, type);
		for (int i = 0; i < 24; i++) {
			f[7 + i] = (i % 3) * 32 + i + 1;
		}
		return f;
	}

	private void feed(int[] frame) {
		Intent intent = new Intent("com.lormevex.device.McuReadUartToAudioInit");
		intent.putExtra("McuReadData", frame);
		intent.putExtra("McuReadDataLen", frame.length);
		app.sendBroadcast(intent);
		// idle() runs the receiver on the main looper, so the screen has been updated before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The frames written to the MCU since the last call. */
	private List<int[]> sent() {
		List<int[]> frames = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (AudioDevice.SERIAL_MCU_ACTION.equals(intent.getAction())) {
				int[] data = intent.getIntArrayExtra(AudioDevice.SERIAL_MCU_DATA);
				// The copy is cut to SERIAL_MCU_DATA_LEN, so any spare tail of the array is
				// dropped. If that extra is missing, the result is empty.
				frames.add(Arrays.copyOf(data, intent.getIntExtra(AudioDevice.SERIAL_MCU_DATA_LEN, 0)));
			}
		}
		// Clearing the list means each call returns only the frames sent since the previous call.
		shadowOf(app).clearBroadcastIntents();
		return frames;
	}

	private int[] last() {
		List<int[]> frames = sent();
		// This throws if no frame was sent, because it then reads index -1.
		return frames.get(frames.size() - 1);
	}

	private void touch(int id, int action, float x, float y) {
		// The event has down time and event time 0 and is dispatched straight to the view, not
		// through the window.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void click(View parent, int id) {
		parent.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int margin(int id, boolean top) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.findViewById(id).getLayoutParams();
		return top ? lp.topMargin : lp.leftMargin;
	}

	private int progress(int id) {
		return ((SeekBar) activity.findViewById(id)).getProgress();
	}

	@Test
	public void openingEntersAudioAndAsksForBothFrames() {
		List<int[]> frames = sent();
		assertEquals(3, frames.size());
		// The last byte is minus the sum of bytes 2 onward: 4 + 6 + 0x44 + 0x44 = 146, which gives
		// -146. The two frames after it are reads (cmd 9) for key 0 and then key 1.
		assertArrayEquals(new int[] {0x5a, 0xa5, 4, 6, 0x44, 0x44, -146}, frames.get(0));
		assertArrayEquals(new int[] {0x5a, 0xa5, 3, 9, 0, -12}, frames.get(1));
		assertArrayEquals(new int[] {0x5a, 0xa5, 3, 9, 1, -13}, frames.get(2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.label_eq_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.label_blance_layout).getVisibility());
	}

	@Test
	public void mcuFramesReachTheScreen() {
		feed(eqFrame(3));
		// eqFrame(3) selects type 3, so the bars show that type's levels: bass 10 and treble 12.
		assertEquals(166, margin(R.id.eqimage, true));
		assertEquals(10, progress(R.id.v_bass_level));
		assertEquals(12, progress(R.id.v_treble_level));
		assertEquals("1K", ((TextView) activity.findViewById(R.id.v_middle_fq).findViewById(R.id.bar_text)).getText());

		// This drops the frames sent so far, so last() below sees only the frame the fed frame 0
		// leads the app to send.
		sent();
		// fades 4,24,0,4 at 8..11 are balance 11, fader 1
		feed(frame(0, 17, 0x44, 0x55, 0x33, 4, 24, 0, 4, 9));
		assertEquals("20", text(R.id.blance_text));
		assertEquals("-20", text(R.id.fader_text));
		assertEquals(100, margin(R.id.blance_bar, false));
		// Fed bytes 6..11 come back at 5..10, so fed byte 5 (0x44) is not in the frame the app
		// writes.
		assertArrayEquals(new int[] {0x55, 0x33, 4, 24, 0, 4}, Arrays.copyOfRange(last(), 5, 11));
		new AudioDevice(activity).SetSubVol(7);
		// The sub volume lands at 11, which is fed byte 12 moved down by one like the rest.
		assertArrayEquals(new int[] {0x33, 4, 24, 0, 4, 7}, Arrays.copyOfRange(last(), 6, 12));
	}

	@Test
	public void framesTooShortAreIgnored() {
		feed(eqFrame(3));
		sent();
		// The EQ frame is cut to 30 of its 32 bytes, and the frame 0 has 14 bytes where the frame
		// accepted above has 17. Neither moves the selection or causes a send.
		feed(Arrays.copyOf(eqFrame(5), 30));
		feed(frame(0, 14, 0, 0, 0, 24, 24, 24, 24));
		assertEquals(166, margin(R.id.eqimage, true));
		assertEquals(0, sent().size());
	}

	@Test
	public void pressingATypeSelectsAndSendsIt() {
		feed(eqFrame(0));
		sent();
		touch(R.id.eqtext3, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(166, margin(R.id.eqimage, true));
		// Type 3's middle level is 3*3 + 1 + 1 = 11, as eqFrame sets it.
		assertEquals(11, progress(R.id.v_middle_level));
		int[] f = last();
		assertEquals(8, f[3]);
		assertEquals(3, f[6]);
	}

	@Test
	public void levelBarCopiesTheTypeIntoUserAndSendsTheLevel() {
		feed(eqFrame(0));
		sent();
		touch(R.id.v_bass_level, MotionEvent.ACTION_DOWN, 0, 0);
		List<int[]> copied = sent();
		// One press sends six frames. The sixth carries type 0's three bands, levels 1, 2 and 3
		// with frequencies 0, 1 and 2, in the slot at 7 + 2*3 = 13, and byte 6 of the later frame
		// is 2.
		assertEquals(6, copied.size());
		assertArrayEquals(new int[] {1, 32 + 2, 64 + 3}, Arrays.copyOfRange(copied.get(5), 13, 16));
		((SeekBar) activity.findViewById(R.id.v_bass_level)).setProgress(20);
		touch(R.id.v_bass_level, MotionEvent.ACTION_UP, 0, 0);
		int[] f = last();
		assertEquals(2, f[6]);
		// Only the bass level changes, to 0*32 + 20. The middle and treble bytes keep their
		// frequencies and levels.
		assertArrayEquals(new int[] {20, 32 + 2, 64 + 3}, Arrays.copyOfRange(f, 13, 16));
	}

	@Test
	public void frequencyRowsStepAndSendTheBandFrequency() {
		feed(eqFrame(0));
		sent();
		View bass = activity.findViewById(R.id.v_bass_fq);
		click(bass, R.id.inc);
		assertEquals("80", ((TextView) bass.findViewById(R.id.bar_text)).getText());
		// The bass frequency steps from 0 to 1, so the byte becomes 1*32 + level 1.
		assertEquals(32 + 1, last()[13]);

		click(bass, R.id.dec);
		assertEquals(1, last()[13]);
		click(bass, R.id.dec);
		// At frequency 0 a further dec sends nothing, so 0 is the lower end.
		assertEquals(0, sent().size());
	}

	@Test
	public void restoreSendsTheRestoreFrameThenReadsAgain() {
		sent();
		click(activity.getWindow().getDecorView(), R.id.restore);
		List<int[]> frames = sent();
		assertEquals(3, frames.size());
		// The checksum is 3 + 0x0c + 0xa4 + 2 = 181, negated. Reads of frames 0 and 1 follow.
		assertArrayEquals(new int[] {0x5a, 0xa5, 3, 0x0c, 0xa4, 2, -181}, frames.get(0));
		assertEquals(0, frames.get(1)[4]);
		assertEquals(1, frames.get(2)[4]);
	}

	@Test
	public void tabsFlipBetweenThePanels() {
		View eq = activity.findViewById(R.id.label_eq_layout);
		View blance = activity.findViewById(R.id.label_blance_layout);
		click(eq, R.id.tabeq);
		// This moves the looper clock forward 1200 ms so the delayed work of the switch has run
		// before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(View.VISIBLE, blance.getVisibility());
		assertEquals(View.GONE, eq.getVisibility());

		click(blance, R.id.tabblance);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(View.VISIBLE, eq.getVisibility());
		assertEquals(View.GONE, blance.getVisibility());
	}

	@Test
	public void balanceButtonsAndPadSendTheFades() {
		// All four fades are 24, which is the centred starting point for the steps below.
		feed(frame(0, 17, 0, 0, 0, 24, 24, 24, 24));
		sent();
		View pad = activity.findViewById(R.id.label_blance_layout);
		click(pad, R.id.blance_inc);
		assertEquals("4", text(R.id.blance_text));
		assertEquals("0", text(R.id.fader_text));
		// Sent bytes 7..10 are the fades, fed at 8..11 and moved down by one. One step lowers the
		// first and third fades by 4, and the text shows 4.
		assertArrayEquals(new int[] {20, 24, 20, 24}, Arrays.copyOfRange(last(), 7, 11));

		touch(R.id.blance_bar_bg, MotionEvent.ACTION_DOWN, 50, 50);
		// The release point lies past the pad's left and bottom edges. It ends at the extremes,
		// -24 and 24, with only the third fade left at 24.
		touch(R.id.blance_bar_bg, MotionEvent.ACTION_UP, -5, 130);
		assertEquals("-24", text(R.id.blance_text));
		assertEquals("24", text(R.id.fader_text));
		assertEquals(110, margin(R.id.blance_bar, true));
		assertArrayEquals(new int[] {0, 0, 24, 0}, Arrays.copyOfRange(last(), 7, 11));

		click(pad, R.id.blance_dec);
		// At -24 a further dec sends nothing.
		assertEquals(0, sent().size());
	}

	@Test
	public void otherMcuCallsSendTheirFrames() {
		feed(frame(0, 17, 0, 0, 0, 24, 24, 24, 24, 9, 0, 0, 0));
		sent();
		AudioDevice device = new AudioDevice(activity);
		device.SetSubVol(5);
		// The sub volume and loudness are fed at 12 and 15 and written at 11 and 14.
		assertEquals(5, last()[11]);
		device.SetLoudOn(true);
		assertEquals(1, last()[14]);
		device.GotoHome();
		// The checksum is 5 + 3 + 0 + 0 + 1 = 9, negated.
		assertArrayEquals(new int[] {0x5a, 0xa5, 5, 3, 0, 0, 1, -9}, last());
	}

	@Test
	public void stoppingLeavesNoReceiverRegistered() {
		controller.pause().stop().destroy();
		for (Object receiver : shadowOf(app).getRegisteredReceivers()) {
			// This relies on each receiver's toString containing its class name, as
			// Object.toString does.
			assertEquals(false, receiver.toString().contains(AudioReceiver.class.getName()));
		}
	}

	@Test
	public void balanceLevelsSurviveTheFadeRoundTrip() {
		// This checks all 169 points of the 13 by 13 grid; each must come back unchanged after
		// converting to fades and back.
		for (int x = 0; x <= 12; x++) {
			for (int y = 0; y <= 12; y++) {
				int[] fades = AudioDevice.xy2FadeBalance(x, y);
				assertArrayEquals(x + "," + y, new int[] {x, y},
						AudioDevice.fadeBalance2xy(fades[0], fades[1], fades[2], fades[3]));
			}
		}
	}
}
