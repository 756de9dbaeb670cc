/*
 * Plays one audio item at a time through ExoPlayer, preferring a locally downloaded copy of the
 * requested path over the path itself. play() loads and prepares the item with autoplay off, and
 * the player listener calls start() each time the player becomes ready. On the first ready report
 * start() seeks to any preset start position, and on the next one it begins playback. play(),
 * stop(), start() and that listener share the isStoped, isSeekCompleted and prepareSeekPosition
 * fields, so setPrepareSeekPosition must be called before the item becomes ready to take effect.
 * Reaching the ended state is passed to the inherited completion listener.
 */
package com.midalix.orchestra.accompany.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.midalix.orchestra.accompany.helper.MusicFileDownloadHelper;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;

public class CustomExoPlayer extends BasePlayer {
    public static final String TAG = "CustomExoPlayer";
    private ExoPlayer mExoPlayer;
    private boolean isStoped = false;
    private boolean isNeedMute = false;
    /**
     * Start offset in milliseconds applied on the first ready report; -1 means none, and stop()
     * puts it back to -1.
     */
    private int prepareSeekPosition = -1;
    private boolean hasPrepared;
    /**
     * Set once the start seek has been issued, so later ready reports play instead of seeking
     * again.
     */
    private boolean isSeekCompleted;
    private float speed=1.0f;

    /**
     * 初始化
     *
     * @param context 上下文对象
     */
    private void initPlayer(Context context) {
        if (null == mExoPlayer) {

            // Buffer sizes in milliseconds: at least and at most 200000 buffered, 10000 needed to
            // start, and 20000 after a rebuffer.
            LoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(200000, 200000, 10000, 20000).build();

            mExoPlayer = new SimpleExoPlayer.Builder(context).setLoadControl(loadControl).build();
            mExoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    ALOG.i("onPlaybackStateChanged:" + playbackState);
                    if (playbackState == Player.STATE_ENDED) {
                        if (null != onListener) {
                            onListener.onCompletion();
                        }
                    }else if (playbackState==Player.STATE_READY){
                        // After the seek the player becomes ready again and this runs once more,
                        // so with a start offset of 30000 the first call seeks and the next call
                        // plays.
                        start();
                    }
                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                    ALOG.i("oldPosition:" + oldPosition.positionMs);
                    ALOG.i("newPosition:" + newPosition.positionMs);
                }


            });

        }
    }

    public CustomExoPlayer(Context context) {
        initPlayer(context);
    }

    @Override
    public void play(boolean isNeedMute, float speed,String path) {
        hasPrepared = false;
        isStoped = false;
        isSeekCompleted = false;
        this.isNeedMute = isNeedMute;
        try {
            MediaItem mediaItem = createMediaItem(path);
            mExoPlayer.setMediaItem(mediaItem);
            mExoPlayer.prepare();
            // Autoplay stays off so that the pending start seek can happen in start() before any
            // audio is heard.
            mExoPlayer.setPlayWhenReady(false);
            setVolume(isNeedMute ? 0.0f : 1.0f);
            setSpeed(speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception while looking up the download falls through to treating the path as a URI.
     */
    private MediaItem createMediaItem(String nextFile) {
        try{
            //看下有没有下载过这个文件
            String downloadWavFile = MusicFileDownloadHelper.getDownloadSavePath(nextFile);
            if (!TextUtils.isEmpty(downloadWavFile)) {
                File file = new File(downloadWavFile);
                if (file.exists()) {
                    ALOG.i("createMediaItem file:" + file.getAbsolutePath());
                    return MediaItem.fromUri(Uri.fromFile(file));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        //普通路径
        ALOG.i("createMediaItem next file:" + nextFile);
        return MediaItem.fromUri(Uri.parse(nextFile));
    }

    private void start() {
        if (isStoped) {
            return;
        }
        if (null != mExoPlayer) {
            if (prepareSeekPosition > 0 && !isSeekCompleted) {
                seekTo(prepareSeekPosition);
            } else {
                mExoPlayer.play();
            }
        }
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        mExoPlayer.setPlaybackSpeed(speed);
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void setVolume(float volume) {
        if (null != mExoPlayer) {
            ALOG.i("setVolume:" + volume + "hasPrepared:" + hasPrepared);
            mExoPlayer.setVolume(volume);
        }
    }

    @Override
    public void seekTo(int position) {
        if (null != mExoPlayer) {
            // PREVIOUS_SYNC lets the player land on the nearest sync point at or before the target
            // rather than on the exact position.
            mExoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
            mExoPlayer.seekTo(position);
            // Marked as soon as the seek is requested, not when it finishes, so the next ready
            // report starts playback.
            isSeekCompleted = true;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (null != mExoPlayer) {
            long currentPosition = mExoPlayer.getCurrentPosition();
            long bufferedPosition = mExoPlayer.getBufferedPosition();
            Log.i(TAG, "currentPosition:" + currentPosition);
            Log.i(TAG, "bufferedPosition:" + bufferedPosition);
            return currentPosition;
        }
        // -1 signals that there is no player, as after release().
        return -1;
    }

    @Override
    public long getDuration() {
        if (null != mExoPlayer) {
            return mExoPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public void stop() {
        if (mExoPlayer == null) {
            return;
        }
        prepareSeekPosition = -1;
        // Blocks start(), so a ready report arriving after stop cannot resume playback.
        isStoped = true;
        hasPrepared = false;
        Log.i(TAG, "player to stop:" + hasPrepared + "-thread:" + Thread.currentThread().getName());
        mExoPlayer.stop();
    }

    public int getPrepareSeekPosition() {
        return prepareSeekPosition;
    }

    /**
     * Position relative to the prepared start. With a seek of 30000 and a position of 45000 this
     * gives 15000; with -1 it returns the position unchanged.
     */
    public long getExceptTargetPos(long currentPosition) {
        //初始化设置了要开始的时间
        return getPrepareSeekPosition() != -1 ? currentPosition - getPrepareSeekPosition() : currentPosition;
    }

    public void setPrepareSeekPosition(int prepareSeekPosition) {
        this.prepareSeekPosition = prepareSeekPosition;
    }

    @Override
    public void release() {
        try {
            hasPrepared = false;
            isStoped = true;
            mExoPlayer.stop();
            mExoPlayer.release();
            // Nulling the player makes the guarded getters return -1 afterwards.
            mExoPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
