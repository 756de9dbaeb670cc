/*
 * Abstract playback engine: subclasses implement playing a path with a mute flag and speed, plus
 * volume, seek, position and teardown, and report the end through the stored completion listener.
 */
package com.midalix.orchestra.accompany.player;

public abstract class BasePlayer {
    public OnCompletionListener onListener;

    public void setOnCompletionListener(OnCompletionListener onListener) {
        this.onListener = onListener;
    }

    public abstract void play(boolean isNeedMute, float speed,String path);

    public abstract void release();

    public abstract void setVolume(float volume);

    public abstract void setSpeed(float speed);

    public abstract void stop();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract void seekTo(int progress);
}
