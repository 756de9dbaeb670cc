/*
 * A test screen that plays an audio file from the app cache through CustomPlayer, at a speed typed
 * into a text field. initView creates the player before it wires the four buttons. The play2
 * button is the path that reaches the player: it stops the player, starts the cached file, then
 * applies the typed speed. The mCustomPlayer field is created once, used by play2 and
 * stopMediaPlayer, and released in onDestroy.
 */
package com.midalix.orchestra.accompany.web;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.midalix.orchestra.accompany.base.BaseActivity;
import com.midalix.orchestra.accompany.databinding.AcTestBinding;
import com.midalix.orchestra.accompany.player.CustomPlayer;
import com.midalix.orchestra.accompany.utils.MyFileUtils;

public class TestMedia3Activity extends BaseActivity<AcTestBinding> {


    private CustomPlayer mCustomPlayer;

    /**
     * Opens this screen from any caller's context, with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, TestMedia3Activity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initView() {
        //初始化 播放器
        initPlayer();
        //MediaPlayer 测试
        initMediaplayer();
        //初始化 IJKPlayer 测试用例
        initIjk();


        initListener();
    }

    /**
     * Creates the player only when none exists, so repeated calls keep one instance. It must run
     * before any button press, because play2 calls mCustomPlayer without a null check.
     */
    private void initMediaplayer() {
        if (mCustomPlayer == null)
            mCustomPlayer = new CustomPlayer();
    }

    private void initPlayer() {
    }

    private void initIjk() {
    }

    private void initListener() {
        viewBinding.btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        viewBinding.btSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSpeed();

            }
        });

        viewBinding.btPlay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play2();
            }
        });
        viewBinding.btPlay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play3();
            }
        });


    }

    private void play3() {
        stopExo();
        stopMediaPlayer();
        String s = "https://media.example/resource/sample-upload-512.mp3";

    }

    private void play2() {
        stopExo();
        stopIJKExo();

        // The file name is joined onto the app cache directory, so the result looks like
        // "<cacheDir>/test3.mp3".
        String path = MyFileUtils.getCacheDir(this) + "/test3.mp3";
        // Stops any current playback before starting the file again, so repeated presses restart
        // playback rather than stacking it.
        mCustomPlayer.stop();
        mCustomPlayer.play(false, path);
        // The speed is read from the text field on each press and set after play has been called.
        mCustomPlayer.setSpeed(getSpeedValue());
    }

    /**
     * Parses the trimmed field text. Any failure falls back to 1f, normal speed: "1.5" gives 1.5f,
     * while an empty field makes Float.valueOf throw and yields 1f.
     */
    private float getSpeedValue() {
        try {
            return Float.valueOf(viewBinding.etSpeed.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
            return 1f;
        }
    }


    private void stopIJKExo() {

    }

    private void stopExo() {

    }

    /**
     * The null guard covers calls made before initMediaplayer has created the player.
     */
    private void stopMediaPlayer() {
        if (mCustomPlayer != null)
            mCustomPlayer.stop();
    }


    private void play() {
    }


    private boolean isPlaying() {
        return false;
    }


    public void switchSpeed() {


    }


    @Override
    protected AcTestBinding getLayoutView() {
        return AcTestBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the player when the screen is destroyed; the guard skips this if the player was
        // never created.
        if (mCustomPlayer != null) {
            mCustomPlayer.release();
        }
    }
}
