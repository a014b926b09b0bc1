/*
 * Drives a small square pad where a knob's x position sets the balance level and its y position
 * the fader level, each from 0 to MAX_BLANCE. Four buttons step either level by one. SetParent
 * must be called first, because it looks up the knob and labels and attaches the listeners. Every
 * level change ends in UpdateBlanceView, which passes the levels to AudioActivity.SetBlance for
 * the device, snaps the knob to the level's position and shows each level as a signed offset.
 */
package com.lormevex.audio.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevex.audio.R;

public class BlanceBarView {
	public static final int MAX_BLANCE = 12;
	
	private View mParent = null;
	private View mBlanceBar = null;
	private TextView mBlanceText = null;
	private TextView mFaderText = null;

	/**
	 * Current levels, kept in 0..MAX_BLANCE: the step buttons clamp to that range, and
	 * UpdateBlanceLayout rounds and caps drag positions into it.
	 */
	private int mBlanceLevel = 0;
	private int mFaderLevel = 0;
	
	public void SetParent(View v) {
		mParent = v;
		mBlanceBar = mParent.findViewById(R.id.blance_bar);
		mBlanceText = (TextView)mParent.findViewById(R.id.blance_text);
		mFaderText = (TextView)mParent.findViewById(R.id.fader_text);

        View v1 =  mParent.findViewById(R.id.blance_bar_bg);
        v1.setOnTouchListener(blanceTouchListener);
		
        Button btn = (Button)mParent.findViewById(R.id.blance_dec);
        btn.setOnClickListener(blanceClickListener);
        btn = (Button)mParent.findViewById(R.id.blance_inc);
        btn.setOnClickListener(blanceClickListener);
   
        btn = (Button)mParent.findViewById(R.id.fader_dec);
        btn.setOnClickListener(blanceClickListener);
        btn = (Button)mParent.findViewById(R.id.fader_inc);
        btn.setOnClickListener(blanceClickListener);
	}
	
    private View.OnClickListener blanceClickListener = new Button.OnClickListener() {
        public void onClick(View v) {
        	int id = v.getId();
	        switch(id) {
	        case R.id.blance_dec:
	        	// Each step stays within 0..12; at either end the press is ignored and nothing is
	        	// sent.
	        	if (mBlanceLevel > 0) {
	        		mBlanceLevel--;
	        		UpdateBlanceView(mBlanceLevel, mFaderLevel);
	        	}
	        	break;	        	
	        case R.id.blance_inc:
	        	if (mBlanceLevel < BlanceBarView.MAX_BLANCE) {
	        		mBlanceLevel++;
	        		UpdateBlanceView(mBlanceLevel, mFaderLevel);
	        	}
	        	break;	        	

	        case R.id.fader_dec:
	        	if (mFaderLevel > 0) {
	        		mFaderLevel--;
	        		UpdateBlanceView(mBlanceLevel, mFaderLevel);
	        	}
	        	break;	        	
	        case R.id.fader_inc:
	        	if (mFaderLevel < BlanceBarView.MAX_BLANCE) {
	        		mFaderLevel++;
	        		UpdateBlanceView(mBlanceLevel, mFaderLevel);
	        	}
	        	break;	        	
	        }
        }
	};
	
    private View.OnTouchListener blanceTouchListener = new View.OnTouchListener()
	{
    	public boolean onTouch(View v, MotionEvent event) {
	    	float touchX = event.getX();
	    	float touchY = event.getY();
    		
	    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    	// Down and move only drag the knob; the levels are worked out and sent once, on
		    	// release.
		    	UpdateBlanceLayout(touchX, touchY, false);
    		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		    	UpdateBlanceLayout(touchX, touchY, false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
		    	UpdateBlanceLayout(touchX, touchY, true);
            }
    		
    		// Returning true consumes the gesture, so the move and up events keep arriving for
    		// this view.
    		return true;
    	}
	};

	public void UpdateBlanceView(int blanceLevel, int faderLevel) {
		AudioActivity.SetBlance(blanceLevel, faderLevel, false);
		mBlanceLevel = blanceLevel;
		mFaderLevel = faderLevel;
		int width = 110;
		int height = 110;
	  	// Level-to-pixel conversion uses integer division before the float conversion: level 5
	  	// gives 5 * 110 / 12 = 45, not 45.8.
	  	float toX = blanceLevel * width / MAX_BLANCE;
	  	float toY = faderLevel * height / MAX_BLANCE;
    	UpdateBlanceLayout(toX, toY, false);
    	// The shown value is centred on the middle level and scaled by 4: level 0 shows -24, 6
    	// shows 0 and 12 shows 24.
    	int blanceDeg = (mBlanceLevel -  MAX_BLANCE/2) * 4;
    	int faderDeg = (mFaderLevel -  MAX_BLANCE/2) * 4;
    	mBlanceText.setText(String.valueOf(blanceDeg));
		mFaderText.setText(String.valueOf(faderDeg));
	}
	
	// toX, toY: pixel offsets inside the 110x110 pad; levels are 0~12
	public void UpdateBlanceLayout(float toX, float toY, boolean updateLevel) {
		int width = 110;
		int height = 110;

		// Clamps to the pad, so dragging outside it pins the knob at the edge.
		float modX = Math.min(Math.max(toX, 0), width);
		float modY = Math.min(Math.max(toY, 0), height);

		if (updateLevel) {
			// For example, a release at x = 50 gives round(50 * 12 / 110) = round(5.45) = 5; the
			// min keeps x = 110 at 12.
			int blanceLevel = Math.min(Math.round(modX*MAX_BLANCE/width),MAX_BLANCE);
			int faderLevel = Math.min(Math.round(modY*MAX_BLANCE/height),MAX_BLANCE);
			// UpdateBlanceView then moves the knob from the release point to the exact position of
			// the rounded level.
			UpdateBlanceView(blanceLevel, faderLevel);
		} else {
	    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mBlanceBar.getLayoutParams();
	    	// The position is set through the knob's margins, so its layout params must be
	    	// RelativeLayout ones or the cast fails.
	    	lp.leftMargin = Math.round(modX);
	    	lp.topMargin = Math.round(modY);
	    	mBlanceBar.setLayoutParams(lp);
		}
	}
}
