/*
 * Hosts the equaliser and balance/fader screen. Its settings live in static fields, so static
 * setters can be called from other view helpers such as BlanceBarView. Touch listeners turn taps
 * on the EQ labels, drags on the three level bars and the restore button into calls that update
 * the mEqVol table and forward changes to AudioDevice. The setters take an updateUi flag: true
 * only refreshes views, while false also sends the value to the device. onCreate must run first,
 * because the setters rely on the views found in initView and on the device created there.
 */
package com.lormevex.audio.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lormevex.audio.R;
import com.lormevex.audio.device.AudioDevice;
import com.lormevex.audio.device.AudioReceiver;

public class AudioActivity extends Activity {
	private AudioReceiver m_pReceiver = new AudioReceiver();

	static public final int MAX_EQTYPE = 8;
	static public final int MAX_EQFREQ = 3;
	static public final int MAX_EQVOL = 28;
	static public final int MAX_SUB = 24;
		
	/**
	 * Static so the static setters below can reach it; it is replaced with a new AudioDevice on
	 * each onCreate.
	 */
	private static AudioDevice m_pAudio;

	/**
	 * One row per EQ type (0..7, MAX_EQTYPE rows) and six level slots per row; slots 0..2
	 * drive the bass, middle and treble bars, slots 3..5 their frequencies. Row 2 is the one
	 * edited by hand: RestoreEqType copies into it and the bars write to it.
	 */
	private static int mEqVol[][] = {
		{0, 0, 0, 0, 0, 0},
		{1, 2, 3, 1, 2, 3},
		{2, 3, 4, 2, 3, 1},
		{3, 4, 5, 0, 1, 2},
		{4, 5, 6, 0, 2, 3},
		{5, 6, 7, 2, 1, 1},
		{6, 7, 8, 3, 3, 3},
		{7, 8, 9, 2, 2, 2},
	};
	/**
	 * Row of mEqVol currently selected; SetEqType and RestoreEqType keep it in step with the
	 * marker image.
	 */
	private static int mEqType = 0;
	/**
	 * Last balance level in slot 0 and fader level in slot 1, as stored by SetBlance.
	 */
	private static int mBlance[] = {0, 0};

	private static TransitionAnimation mAnimation = new TransitionAnimation();
	private static SeekBar mVolBar[] = new SeekBar[MAX_EQFREQ];
	private static VolBarView mFqBar[] = new VolBarView[MAX_EQFREQ];
	private static BlanceBarView mBlanceBar = new BlanceBarView();
	private static ImageView mEqImageView = null;
			
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
		// listen for the audio init broadcast
        registerReceiver(m_pReceiver, new IntentFilter("com.lormevex.device.McuReadUartToAudioInit"));
		
        // initView must run before initListener, which attaches listeners to the seek bars that
        // initView looks up.
        initView();
        initListener();
        
        // init device
        m_pAudio = new AudioDevice(this);
    }
    
 // orientation callback
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);  
    }
    
	private void setWallpaperDimension() {
		Drawable d = WallpaperManager.getInstance(this).getDrawable();
		View v = findViewById(R.id.bg);
		v.setBackgroundDrawable(d);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Calls EnterAudio then GetAudioInfo on the device on every return to the foreground, so
		// the settings are requested again each time.
		m_pAudio.EnterAudio();
		m_pAudio.GetAudioInfo();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Finishing on stop means the activity never stays in the background; the next launch goes
		// through onCreate again, which creates a new AudioDevice and registers the receiver anew.
		finish();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; the receiver must be unregistered
		// before the activity is destroyed.
		unregisterReceiver(m_pReceiver);
		super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
    	// Reports every key as handled, whatever the superclass returned.
    	return true;
    }

    
    public void initView() {
    	mEqImageView = (ImageView)findViewById(R.id.eqimage);

    	View v = findViewById(R.id.label_blance_layout);
        mBlanceBar.SetParent(v);
        
    	ViewGroup container = (ViewGroup)findViewById(R.id.container);
        mAnimation.SetParent(container);

        mVolBar[0] = (SeekBar)findViewById(R.id.v_bass_level);
        mVolBar[1] = (SeekBar)findViewById(R.id.v_middle_level);
        mVolBar[2] = (SeekBar)findViewById(R.id.v_treble_level);

        int fqIds[] = {R.id.v_bass_fq, R.id.v_middle_fq, R.id.v_treble_fq};
        for (int i = 0; i < MAX_EQFREQ; i++) {
        	mFqBar[i] = new VolBarView();
        	mFqBar[i].SetParent(findViewById(fqIds[i]));
        	mFqBar[i].SetIndexMax(MAX_EQFREQ + i, 3);
        }
    }
        
    public static void SetEqTypeImg(int eqType) {
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mEqImageView.getLayoutParams();
    	// Moves the marker down 50 px per row from a 16 px offset; for example, type 3 gives 3 *
    	// 50 + 16 = 166.
    	lp.topMargin = eqType * 50 + 16;
    	mEqImageView.setLayoutParams(lp);
    }

    /**
     * eqType must be 0..7 or the row lookup throws. Slots 0..2 of the row set the three seek bars
     * and slots 3..5 go to the frequency bars; with updateUi true only these views change and the
     * device is not told.
     */
    public static void SetEqType(int eqType, boolean updateUi) {
    	mEqType =  eqType;
    	SetEqTypeImg(eqType);
    	mVolBar[0].setProgress(mEqVol[eqType][0]);
    	mVolBar[1].setProgress(mEqVol[eqType][1]);
    	mVolBar[2].setProgress(mEqVol[eqType][2]);
    	mFqBar[0].UpdateBar(mEqVol[eqType][3]);
    	mFqBar[1].UpdateBar(mEqVol[eqType][4]);
    	mFqBar[2].UpdateBar(mEqVol[eqType][5]);
    	if (!updateUi) {
    		// send the new type to the audio device
    		m_pAudio.SetEqType(eqType);
    	}
    }
    
    // copy the current type's levels into type 2 and switch to it
    public static void RestoreEqType() {
    	// When row 2 is already selected there is nothing to copy, and row 2 keeps its own edits.
    	if (mEqType != 2) {
        	for (int i = 0; i < 6; i++) {
           		// Passing false also sends each of the six copied values to the device. For
           		// example, from type 5, row 2 becomes {5, 6, 7, 2, 1, 1}, overwriting whatever row
           		// 2 held before.
           		SetEqVol(2, i, mEqVol[mEqType][i], false);
            }
        	mEqType =  2;
    		// updateUi true redraws the bars from row 2 without sending a type change to the
    		// device.
    		SetEqType(2, true);
        }
    }
    
    public static void SetEqVol(int eqType, int freq, int vol, boolean updateUi) {
    	mEqVol[eqType][freq] = vol;
    	if (!updateUi) {
        	// The device is told only the slot and value, not eqType; the callers in this file
        	// only pass row 2.
        	m_pAudio.SetEqVol(freq, vol);
    	}
    }
    
    public static void SetBlance(int blance, int fader, boolean updateUi) {
    	mBlance[0] = blance;
    	mBlance[1] = fader;
    	if (updateUi) {
    		// UpdateBlanceView in turn calls SetBlance with false, so this path also sends the
    		// values to the device.
    		mBlanceBar.UpdateBlanceView(blance, fader);
    	} else {
    		m_pAudio.SetBlance(blance, fader);
    	}
    }
    
    public void initListener() {
        Button btn = (Button)findViewById(R.id.restore);
        btn.setOnClickListener(btnClickListener);
        
        mVolBar[0].setOnTouchListener(barListener);
        mVolBar[1].setOnTouchListener(barListener);
        mVolBar[2].setOnTouchListener(barListener);
        
        View v = findViewById(R.id.eqtext0);
        v.setOnTouchListener(eqListener);
        v = findViewById(R.id.eqtext1);
        v.setOnTouchListener(eqListener);
        v = findViewById(R.id.eqtext2);
        v.setOnTouchListener(eqListener);
        v = findViewById(R.id.eqtext3);
        v.setOnTouchListener(eqListener);
        v = findViewById(R.id.eqtext4);
        v.setOnTouchListener(eqListener);
        v = findViewById(R.id.eqtext5);
        v.setOnTouchListener(eqListener);
        v = findViewById(R.id.eqtext6);
        v.setOnTouchListener(eqListener);
        v = findViewById(R.id.eqtext7);
        v.setOnTouchListener(eqListener);
   
    }
    
    private View.OnClickListener btnClickListener = new Button.OnClickListener() {
        public void onClick(View v) {
        	int id = v.getId();
	        switch(id) {
	        case R.id.restore:
				// Restores on the device, then requests its settings again.
				m_pAudio.EqRestore();
				m_pAudio.GetAudioInfo();
	        	break;	        	
	        }
        }
      
	};
	
    private View.OnTouchListener eqListener = new View.OnTouchListener()
	{
    	public boolean onTouch(View v, MotionEvent event) {
    		int eqType;

    		// Acts on touch down only, so a tap selects the type at once without waiting for
    		// release.
    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            int id = v.getId();
	            switch(id) {
	            case R.id.eqtext0:
	            	eqType = 0;
	            	break;
	            case R.id.eqtext1:
	            	eqType = 1;
	            	break;
	            case R.id.eqtext2:
	            	eqType = 2;
	            	break;
	            case R.id.eqtext3:
	            	eqType = 3;
	            	break;
	            case R.id.eqtext4:
	            	eqType = 4;
	            	break;
	            case R.id.eqtext5:
	            	eqType = 5;
	            	break;
	            case R.id.eqtext6:
	            	eqType = 6;
	            	break;
	            case R.id.eqtext7:
	            	eqType = 7;
	            	break;
	            default:
	            	// An unknown id falls back to type 0.
	            	eqType = 0;
	            	break;
	            }
	
	            // apply the selected EQ type
	            SetEqType(eqType, false);
    		}
    		
    		// Returning false leaves the event unconsumed, so the view's own touch handling still
    		// runs.
    		return false;
    	}
	};

    private View.OnTouchListener barListener = new View.OnTouchListener()
	{
    	public boolean onTouch(View v, MotionEvent event) {
	    	int freq, cur;
	    	freq = 0; 
	    	cur = 0;

	    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        	// On touch down the current type is first copied into row 2, so the drag edits row
	        	// 2 and the other presets stay unchanged.
	        	RestoreEqType();
	    	} else if (event.getAction() == MotionEvent.ACTION_UP) {
	            // Only the release is stored and sent; moves in between change the seek bar but
	            // reach neither the table nor the device.
	            int id = v.getId();
	            switch(id) {
	            case R.id.v_bass_level:
	            	freq = 0; 
	                cur = mVolBar[0].getProgress();
	            	break;
	            case R.id.v_middle_level:
	            	freq = 1; 
	                cur = mVolBar[1].getProgress();
	            	break;
	            case R.id.v_treble_level:
	            	freq = 2; 
	                cur = mVolBar[2].getProgress();
	            	break;
	            default:
	            	return false;
	            }
        		
	            SetEqVol(2, freq, cur, false);
	    	}
    		// Returning false lets the SeekBar handle the touch itself and move its thumb;
    		// consuming the event here would stop the drag.
    		return false;
    	}
	};
}
