/*
 * Holds one audio frame and its sequence number. A seq of -1 or null data marks the frame invalid,
 * and submitAudio rejects such frames before queuing.
 */
package com.bellenix.app.noneui.RTV;

public class AudioData {
    private byte[] data = null;
    private int seq = -1;

    AudioData() {
        this.seq = -1;
        this.data = null;
    }

    public AudioData(byte[] data, int seq) {
        this.data = data;
        this.seq = seq;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDataAndSeq(byte[] data, int seq) {
        this.data = data;
        this.seq = seq;
    }

    /**
     * True while either field still holds the value the no-argument constructor gives it.
     */
    public boolean isInvalid() {
        return this.seq == -1 || this.data == null;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getSeq() {
        return this.seq;
    }
}
