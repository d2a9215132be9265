/*
 * Adapts a MediaPlayer, which may be null or replaced at any time through setPlayer, to the
 * MediaPlayerControl interface used by a MediaController. Pausing and seeking are always reported
 * as allowed. start, seekTo and pause forward straight to the player. The query methods return
 * false or 0 when no player is set, and duration, position, playing state and percentage also
 * return those values when the player throws IllegalStateException.
 */
package com.ixdalio.android;

import android.media.MediaPlayer;
import android.widget.MediaController.MediaPlayerControl;

/**
 * MediaPlayerControl implementation backed by a MediaPlayer
 */
public class VideoPlayerControl implements MediaPlayerControl {

    private static final boolean LOG = false;
    
    /**
     * Null until one is passed to the constructor or setPlayer. Every query method checks for null
     * before using it.
     */
    private MediaPlayer player;
    
    public VideoPlayerControl() {
        player = null;
    }
    
    public VideoPlayerControl(MediaPlayer player) {
        this.player = player;
    }
    
    public MediaPlayer getPlayer() {
        return player;
    }
    
    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void start() {
        getPlayer().start();
    }

    @Override
    public void seekTo(int pos) {
        getPlayer().seekTo(pos);
    }

    @Override
    public void pause() {
        getPlayer().pause();
    }

    @Override
    public boolean isPlaying() {
        // A player that is unset or in a state where isPlaying is not allowed counts as not
        // playing.
        if (getPlayer() == null) {
            return false;
        }
        try {
            return getPlayer().isPlaying();
        }catch (IllegalStateException e){
            return false;
        }
    }

    @Override
    public int getDuration() {
        if (getPlayer() == null) {
            return 0;
        }
        try {
            return getPlayer().getDuration();
        }catch (IllegalStateException e){
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (getPlayer() != null) {
            try {
                return getPlayer().getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The percentage comes from playback position over duration, not from buffering. For example,
     * position 30000 and duration 120000 give 30000 * 100 / 120000 = 25. A duration of 0 or less
     * falls through to 0, which avoids dividing by zero.
     */
    @Override
    public int getBufferPercentage() {
        if (getPlayer() != null) {
            try {
                int duration = getPlayer().getDuration();
                if (duration > 0) {
                    return getPlayer().getCurrentPosition() * 100 / duration;
                }
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        // Unlike the other queries, this one does not catch IllegalStateException.
        if (getPlayer() != null) {
            return getPlayer().getAudioSessionId();
        }
        return 0;
    }

}
