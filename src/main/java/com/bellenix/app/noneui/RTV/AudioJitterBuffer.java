/*
 * Reorders speech frames by sequence number in a ring of 200 slots, where a frame goes to slot seq
 * % 200, and releases them in sequence order, one per dequeue call, filling gaps with a silence
 * frame. Calls must follow the state string. startBuffering moves to "buffering", where enqueue
 * begins storing frames. stopBuffering starts playback at the lowest sequence seen and moves to
 * "working", and stopWorking resets everything to "blank", where enqueue drops all input. Counters
 * for input, output, drops, duplicates, overflows and misses feed dumpStats, and log text goes to
 * the Handler set by setHandler.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Message;

import java.util.Locale;

/* this class implement a jitter buffer for speech frame */
public class AudioJitterBuffer {
    private int poolSize;
    /**
     * Ring of frame slots; a frame with sequence s lives in slot s % poolSize, so sequences 5 and
     * 205 compete for slot 5.
     */
    private AudioData[] slots;
    /**
     * inCount counts frames stored into an empty slot and outCount counts frames dequeued with
     * data, so their difference is the number held; duplicate and overflow overwrites do not raise
     * inCount.
     */
    private int outCount;
    private int inCount;
    private int duplicateCount;
    private int missedCount;
    private int dropCount;
    private int overflowCount; // another seq already buffered in the same slot
    private int maxLateCount;

    /**
     * Next sequence dequeue will play; -1 means playback has not started, and enqueue drops any
     * frame whose sequence is below it.
     */
    private int playIndex;
    /**
     * minSeq 0xffffff and maxSeq -1 mark that no frame has been seen since the last reset;
     * stopBuffering tests minSeq against that mark.
     */
    private int minSeq;
    private int maxSeq;
    /**
     * One of "blank", "buffering" or "working"; enqueue stores frames only outside "blank" and
     * dequeue plays stored frames only in "working".
     */
    private String state;


    /**
     * 640-byte all-zero frame handed out whenever there is nothing to play.
     */
    private byte[] silence;

    private Handler handler;

    private void log( String s){
        if(handler != null){
            // Sends the text under message code 131079, which MainActivity.handleMessage shows as
            // a notice.
            Message.obtain(handler,131079, s).sendToTarget();
        }
    }

    /**
     * Returns to "blank" with no playback position, no seen range, zero counters and every slot
     * set to null data and seq -1.
     */
    private void reset(){
        playIndex = -1;
        minSeq = 0xffffff;
        maxSeq = -1;
        state = "blank";
        outCount = inCount = 0;
        duplicateCount = missedCount = 0;
        dropCount = 0;
        overflowCount = 0;
        maxLateCount = 0;

        for(int i = 0; i < poolSize; i++){
            ((AudioData)slots[i]).setDataAndSeq(null,-1);
        }
        log("AudioPool: init pool done");
    }
    AudioJitterBuffer(int windowNum){
        poolSize = 200;
        slots = new AudioData[poolSize];

        for(int i=0; i<poolSize; i++){
            slots[i] = new AudioData();
        }
        reset();
        silence = new byte[640];
        for(int i=0;i<640;i++){
            silence[i] = 0;
        }
    }

    public int bufferedCount(){
        return inCount-outCount;
    }


    public void setHandler(Handler h){
        this.handler = h;
    }
    public void enqueue(AudioData data){
       if(data == null ||data.isInvalid()||data.getSeq() < 0){
           dropCount++;
           log("AudioPool: err, audio invalid: null or empty or seq<0, dropped");
           return;
       }

        if(state.equals("blank")){
          dropCount++;
          log("inQAudio: dropp++ due to state is 'blank'");
          return;
         }

        // The seen range is widened before the late check, so even a frame that is dropped as late
        // still moves minSeq and maxSeq.
        if(data.getSeq() > maxSeq)
            maxSeq = data.getSeq();

        if(data.getSeq() < minSeq)
            minSeq = data.getSeq();


        // Example: with playIndex 300, seq 299 is dropped; the log fires only on every fifth drop
        // to limit the message rate.
        if(data.getSeq() < playIndex){
            dropCount++;
            if(dropCount  % 5 == 0)
                log("AudioPool: err, audio behind playing index, dropped"  + ", outQSeq:" + Integer.toString(playIndex)+
                       "audio seq:" + Integer.toString(data.getSeq()));
            return;
        }
        else{
            int k = data.getSeq()%poolSize;
            // An occupied slot holds either the same seq (a duplicate) or a seq that differs by a
            // multiple of 200 (an overflow); in both cases the incoming frame overwrites it
            // without counting as new input.
            if(!slots[k].isInvalid()){

                if(slots[k].getSeq() == data.getSeq()) {
                    log("AudioPool: audio buffer duplicate" + ", audio seq:" + Integer.toString(data.getSeq()));
                    duplicateCount++;
                }
                else{
                    log(String.format(Locale.getDefault(), "AudioPool:win overflow, buffered seq:%d, incoming seq:%d, slot:%d, outQSeq:%d",
                            slots[k].getSeq(), data.getSeq(),k, playIndex));
                    overflowCount++;
                }
            }
            else {
                inCount++;
            }
            slots[k].setDataAndSeq(data.getData(),data.getSeq());

        }
    }

    public void dumpStats(String s){
        log("AudioPool:" + s +
                String.format(Locale.getDefault(),
                        ": missed %d,drop %d,max_late %d,win over %d,dup %d,in %d,out %d, buf_num:%d,\n," +
                        "stat:%s,outQSeq:%d, bufferMinSeq:%d, bufferMaxSeq:%d",
                missedCount,dropCount,maxLateCount,overflowCount,duplicateCount,inCount, outCount, bufferedCount(), state, playIndex, minSeq,maxSeq));
    }

    public void startBuffering(){
        if(state.equals("working")) {
            log("AudioPool: re-start buffering in state 'working'");
        }
        else{
            log("AudioPool: start buffering in state:" + state);
        }
        state = "buffering";
        return;
    }


    /**
     * True only when playback is running, at least one frame has arrived, and every stored frame
     * has been played out.
     */
    public boolean isUnderrun(){
        if(state.equals("working") && inCount> 0  && bufferedCount() == 0)
            return true;
        return false;
    }

    public void stopWorking(){

        if(state.equals("working")) {
            log("AudioPool: stop working in state:" + state);
        }
        else{
            log("AudioPool: error, stop working in state:" + state);
        }

        reset();
    }


    /**
     * In "buffering" with at least one frame seen, sets playIndex to minSeq if it is unset, so a
     * restart keeps its position, enters "working" and returns true; with no frame seen, resets to
     * "blank" and returns false. In any other state it only logs and returns false.
     */
    public  boolean stopBuffering(){
        boolean st = false;
        if(!state.equals("buffering")){
            log("AudioPool: error, stop buffering in state:" + state);
        }else {
            if (minSeq < 0xffffff) {
                if(playIndex < 0)
                    playIndex = minSeq;
                log("AudioPool: stop buffering, audio in buffer, change to 'working'" +
                        ", outQSeq:" + Integer.toString(playIndex));
                state = "working";
            } else {
                state = "blank";
                log("AudioPool: stop buffering, NO audio in buffer, change to 'blank'" +
                        ", outQSeq:" + Integer.toString(playIndex));
                reset();
            }


            if(minSeq != 0xffffff && maxSeq >= 0 && minSeq >= 0 && maxSeq >= minSeq)
                st = true;
            else {
                log("AudioPool: err? strange, no input audio for buffering");
                playIndex = -1;
                reset();
            }
        }
       return st;
    }


    public String getState(){
        return state;
    }
    public AudioData dequeue(){
            AudioData data = new AudioData();

            // Outside "working" a fresh silence frame tagged with the current playIndex is
            // returned and nothing advances.
            if (!state.equals("working") || playIndex < 0) {
                data.setDataAndSeq(silence, playIndex);
                return data;
            }

            // The slot object itself goes to the caller and the slot gets a new AudioData, so the
            // caller owns the returned frame. An empty slot is filled with silence and counted as
            // missed, and playIndex advances either way: a gap at 301 yields silence, and the next
            // call reads 302.
            int k = playIndex % poolSize;
            data = slots[k];
            if (data.isInvalid()) {
                data.setDataAndSeq(silence,  playIndex);
                missedCount++;
            }
            else {
                outCount++;
            }
            playIndex++;
            slots[k] = new AudioData();
            return data;
    }
}
