/*
 * Flips the container between the EQ panel and the balance panel in two half-turns. A tab click
 * starts the first half on the container. When it ends, a posted SwapView hides one panel, shows
 * the other and plays the second half from the far side back to rest. SetParent must be called
 * before any click, since it finds both panels and attaches the tab listeners.
 */
package com.lormevex.audio.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.lormevex.audio.R;

public class TransitionAnimation {
	private View mEqView;
	private View mBlanceView;
	
	private ViewGroup mContainer;

	public TransitionAnimation() {
	}
	
	public void SetParent(ViewGroup v) {
		mContainer = v;
		mEqView = mContainer.findViewById(R.id.label_eq_layout);
		mBlanceView = mContainer.findViewById(R.id.label_blance_layout);

	 	Button button = (Button)mEqView.findViewById(R.id.tabeq);
	 	button.setOnClickListener(btnClickListener);
	 	button = (Button)mBlanceView.findViewById(R.id.tabblance);
	 	button.setOnClickListener(btnClickListener);
	}
	
    private View.OnClickListener btnClickListener = new Button.OnClickListener() {
        public void onClick(View v) {
        	int id = v.getId();
	        switch(id) {
	        case R.id.tabeq:
	        	// Position 0 switches to the balance panel: the turn goes 0 to 90, then SwapView
	        	// goes 270 to 360. Position -1 goes back: 360 to 270, then 90 to 0, so each first
	        	// half ends edge-on, where the panels swap.
	        	applyRotation(0, 0, 90);
	        	break;	        	
	        case R.id.tabblance:
	         	applyRotation(-1, 360, 270);
	        	break;	        	
	        }
        }
	};

    private void applyRotation(int position, float start, float end) {
    	// Find the center of the container
    	final float centerX = mContainer.getWidth() / 2.0f;
    	final float centerY = mContainer.getHeight() / 2.0f;

    	// Create a new 3D rotation with the supplied parameter
    	// The animation listener is used to trigger the next animation
    	final Rotate3dAnimation rotation =
    		new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
    	rotation.setDuration(500);
    	// Keeps the end angle after the first half finishes, so the container stays edge-on until
    	// the swap starts the second half.
    	rotation.setFillAfter(true);
    	rotation.setInterpolator(new AccelerateInterpolator());
    	// The listener carries the position, so SwapView knows which panel to show.
    	rotation.setAnimationListener(new DisplayNextView(position));

    	mContainer.startAnimation(rotation);
    }
    
	private final class DisplayNextView implements Animation.AnimationListener {
		private int mPosition;

		public DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
  		}

		public void onAnimationEnd(Animation animation) {
			// Posting queues the swap to run later on the container's thread instead of changing
			// views inside the animation callback.
			mContainer.post(new SwapView(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	private final class SwapView implements Runnable {
		private int mPosition;

		public SwapView(int position) {
			mPosition = position;
		}

		public void run() {
			// The centre is read again when the swap runs, so it uses the container's size at that
			// moment.
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// Any position of 0 or more shows the balance panel; -1 shows the EQ panel.
			if (mPosition > -1) {
				mEqView.setVisibility(View.GONE);
				mBlanceView.setVisibility(View.VISIBLE);
				mBlanceView.requestFocus();

				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			} else {
				mBlanceView.setVisibility(View.GONE);
				mEqView.setVisibility(View.VISIBLE);
				mEqView.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			// The first half accelerates and this one decelerates, so the turn slows as it comes
			// to rest.
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}
}
