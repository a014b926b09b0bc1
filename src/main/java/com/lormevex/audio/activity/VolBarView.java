/*
 * Drives one equalizer-style bar: the bar view's top margin follows a level from 0 to nMaxLevel,
 * and a text label sits beside it. SetParent wires the inc/dec buttons and a touch listener on the
 * bar background. SetIndexMax must set a nonzero maximum before UpdateBar divides by it. Button
 * steps and finished drags both update nLevel, redraw through UpdateBar and pass the level on to
 * AudioActivity.SetEqVol.
 */
package com.lormevex.audio.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevex.audio.R;

public class VolBarView {

	/**
	 * Labels chosen by nLevel when nIndex is 3, 4 or 5, so those indices expect levels 0 to 3.
	 */
	private final String[] LPH_TEXT = { "60", "80", "100", "200"};
	private final String[] MPF_TEXT = { "0.5K", "1K", "1.5K", "2.5K"};
	private final String[] HPF_TEXT = { "7.5K", "10K", "12.5K", "15K"};
	
	private View mParent = null;
	private View mBarBg = null;
	private View mBarView = null;
	private TextView mBarText = null;
	private int nIndex = 0; 
	private int nLevel = 0;
	private int nMaxLevel = 0;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
				// Each press first calls RestoreEqType, then steps only while the level stays
				// within 0..nMaxLevel. The first SetEqVol argument is fixed at 2.
				case R.id.inc:
					AudioActivity.RestoreEqType();
					if (nLevel<nMaxLevel) {
						nLevel++;
						UpdateBar(nLevel);
						AudioActivity.SetEqVol(2, nIndex, nLevel,false);
					}
					break;
	
				case R.id.dec:
					AudioActivity.RestoreEqType();
					if (nLevel>0) {
						nLevel--;
						UpdateBar(nLevel);
						AudioActivity.SetEqVol(2, nIndex, nLevel,false);
					}
					break;
					
			}
		}
	};
	
	private View.OnTouchListener barTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    float touchY = event.getY();
		    // Down and move only reposition the bar; the level is recomputed and sent only on up.
		    // Returning true keeps the gesture's later events coming to this listener.
		    if(event.getAction() == MotionEvent.ACTION_DOWN){
		    	AudioActivity.RestoreEqType();
		    	UpdateBarLayout(touchY,false);
		    }else if(event.getAction() == MotionEvent.ACTION_MOVE){
		    	UpdateBarLayout(touchY,false);
		    }else if(event.getAction() == MotionEvent.ACTION_UP){
		    	UpdateBarLayout(touchY,true);
		    }
			return true;
		}
	};

	public void SetParent(View parent) {
		mParent = parent;
		mBarBg = mParent.findViewById(R.id.img_eq_bar_bg);
		mBarView = mParent.findViewById(R.id.img_eq_bar);
		mBarText = (TextView) mParent.findViewById(R.id.bar_text);
		Button inc = (Button) mParent.findViewById(R.id.inc);
		inc.setOnClickListener(onClickListener);
		Button dec = (Button) mParent.findViewById(R.id.dec);
		dec.setOnClickListener(onClickListener);
		mBarBg.setOnTouchListener(barTouchListener);
	}
	

	public void SetIndexMax(int index, int maxLevel) {
		nIndex = index;
		nMaxLevel = maxLevel;
	}
	
	public void UpdateBar(int level) {
		nLevel = level;
		float bgHeight = 125;
		// Maps the level to an offset from 0 to 125, with nMaxLevel at the top. With nMaxLevel 10
		// and level 5, toY is 62.5, so the margin becomes round(62.5)+54 = 117.
		float toY = bgHeight * (nMaxLevel - level) / nMaxLevel;
		UpdateBarLayout(toY,false);
		mBarText.setText(GetStringFromIndex());
	}
	public void UpdateBarLayout(float y,boolean updateLevel ){
		int bgHeight = 125;
		float toY = Math.min(Math.max(y, 0),bgHeight);
		// Clamping keeps y inside the background height. On up with nMaxLevel 10, y 50 gives
		// round(10*75/125) = 6, and UpdateBar then snaps the bar to that level's position.
		if(updateLevel){
			// Convert the touch position back into a level and send it
			nLevel = Math.round(nMaxLevel * (bgHeight - toY) / bgHeight);
			UpdateBar(nLevel);
			AudioActivity.SetEqVol(2, nIndex, nLevel,false);
		}else{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBarView.getLayoutParams();
			lp.topMargin = Math.round(toY)+54;
			mBarView.setLayoutParams(lp);
		}
	}
	
	private String GetStringFromIndex() {
		String str;
		
		switch (nIndex) {
		case 0:
		case 1:
		case 2:
			// Indices 0 to 2 show a signed offset from the middle: with nMaxLevel 10 and nLevel 3,
			// the label is -2.
			str = String.valueOf(nLevel - (nMaxLevel/2));
			break;
		case 3:
			str = LPH_TEXT[nLevel];
			break;
		case 4:
			str = MPF_TEXT[nLevel];
			break;
		case 5:
			str = HPF_TEXT[nLevel];
			break;

		default:
			str = String.valueOf(nLevel);
			break;
		}
		
		return str;
	}
	
}
