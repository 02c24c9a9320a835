/*
 * Runnable that calls owner.refreshViews, so a view refresh can be posted or scheduled.
 */
package com.bellenix.app.fragment;

class RefreshRunnable implements Runnable {
    final FragmentInHuodongDetail owner;

    RefreshRunnable(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshViews();
    }
}
