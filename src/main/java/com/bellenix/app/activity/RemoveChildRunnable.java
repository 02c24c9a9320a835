/*
 * Removes the plan at the holder's index from both the container and the plans list, then
 * renumbers every row except the container's last child.
 */
package com.bellenix.app.activity;

class RemoveChildRunnable implements Runnable {
	  final DelayedUiTask adapterHolder;

	  RemoveChildRunnable(DelayedUiTask adapterHolder) {
		  this.adapterHolder = adapterHolder;
	  }

	  @Override
	  public void run() {
	    // The view and the list entry must go at the same index to stay aligned.
	    adapterHolder.outer.activity.planContainer.removeViewAt(
	    		adapterHolder.index);
	    adapterHolder.outer.activity.plans.remove(adapterHolder.index);
	    for (int i = 0; i < adapterHolder.outer.activity.planContainer.getChildCount()-1; i++) {
	    	adapterHolder.outer.activity.refreshItemTitle(i);
	    }
	  }
	}
