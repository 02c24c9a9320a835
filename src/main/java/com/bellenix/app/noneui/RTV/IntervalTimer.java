/*
 * Measures the gaps between successive tick() calls. report() logs their count, total and mean,
 * then resets. The first tick after a reset only records a start time, so ticks at 100, 120 and
 * 150 ms give count 2, total 50 and mean 25.
 */
package com.bellenix.app.noneui.RTV;

import android.os.SystemClock;

import com.bellenix.app.util.Logger;

public class IntervalTimer {
    int count;
    long lastTime;
    String name;
    long prevTime;
    long totalTime;

    public IntervalTimer(String name) {
        this.lastTime = 0;
        this.prevTime = 0;
        this.count = 0;
        this.totalTime = 0;
        this.name = name;
    }

    void reset() {
        this.lastTime = 0;
        this.prevTime = 0;
        this.count = 0;
        this.totalTime = 0;
    }

    public void tick() {
        this.lastTime = SystemClock.elapsedRealtime();
        // A prevTime of zero stands for no earlier tick.
        if (this.prevTime != 0) {
            this.count++;
            this.totalTime += this.lastTime - this.prevTime;
        }
        this.prevTime = this.lastTime;
    }

    public void report() {
        Object[] objArr = new Object[4];
        objArr[0] = this.name;
        objArr[1] = Integer.valueOf(this.count);
        objArr[2] = Long.valueOf(this.totalTime);
        objArr[3] = Float.valueOf(((float) this.totalTime) / ((float) this.count));
        Logger.log(Logger.levelDebug, "Debugger", String.format("%s: num %d, time %d, per_after %f.", objArr));
        reset();
    }
}
