/*
 * Hides fromView, then slides toView horizontally over 500 ms with acceleration until it lines up
 * with where fromView sits, and holds it at that end position.
 */
package com.bellenix.app.activity;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

class SlideOutRunnable implements Runnable {
	final DelayedSlideTask task;
	
	SlideOutRunnable(DelayedSlideTask delayedSlideTask){
		task = delayedSlideTask;
	}
    
	public void run() {
		task.fromView.setVisibility(View.INVISIBLE);		
		int[] destLocation = new int[2];		
		task.toView.getLocationInWindow(destLocation);		
		int[] sourceLocation = new int[2];				
		task.fromView.getLocationInWindow(sourceLocation);
		// The offset is source x minus destination x in window coordinates, e.g. fromView at 300
		// and toView at 40 give a 260-pixel move to the right.
		int hoffset = sourceLocation[0] - destLocation[0];		
		TranslateAnimation translateAnimation = new TranslateAnimation(0, hoffset, 0, 0);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		translateAnimation.setDuration(500);
		translateAnimation.setStartOffset(0);
		translateAnimation.setFillAfter(true);
		task.toView.startAnimation(translateAnimation);
	}
  }
