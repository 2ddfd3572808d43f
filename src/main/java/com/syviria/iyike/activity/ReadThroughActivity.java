/*
 * Plays recitation audio from the "path" extra, with a play/pause button, a seek bar, an animation
 * and a title taken from "read_name". The MediaPlayer is created on the first play and then paused
 * and resumed. mIsStart records whether playback is meant to run. A Timer ticks every 100 ms on
 * its own thread and posts ASSIGN_SEEKBAR to mHandler, which moves the seek bar on the main
 * thread. Dragging the bar pauses and seeks, and releasing it resumes playback. Back, completion
 * and destroy go through stopAudio, which releases the player and the timer.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.util.ARUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 背课文Activity
 */
public class ReadThroughActivity extends Activity implements View.OnClickListener {
    private MediaPlayer mMediaPlayer = null;
    private Timer mTimer = null;
    /**
     * Set true on play, and false on pause and in onStop. Timer ticks and the resume after a drag
     * both check it.
     */
    private boolean mIsStart = false;
    private SeekBar mSeekBar = null;
    /**
     * Message code the timer posts to ask the handler to refresh the seek bar.
     */
    private final int ASSIGN_SEEKBAR = 0x1;
    /**
     * Milliseconds, used both as the first delay and as the period of the refresh timer.
     */
    private final int INTERVAL_TIME = 100;
    private View mPlayPauseView = null;
    private View mReadingAnimationView = null;
    private TextView mClassName = null;
    private String mMediaPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readthrough_layout);

        initView();

        // 读取音频路径和课文名称
        Intent intent = getIntent();
        if (intent != null) {
            mMediaPath = intent.getStringExtra("path");
            String readName = intent.getStringExtra("read_name");
            if (!TextUtils.isEmpty(readName)) {
                mClassName.setText(readName);
            }
        }
    }

    private void initView() {
        mReadingAnimationView = (ImageView) findViewById(R.id.iv_reading_animation);
        mClassName = (TextView) findViewById(R.id.tv_className);

        View backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        mPlayPauseView = findViewById(R.id.iv_play_pause);
        mPlayPauseView.setOnClickListener(this);

        mSeekBar = (SeekBar) findViewById(R.id.skb_read_through);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mIsStart && !mMediaPlayer.isPlaying()) {
                    // Dropping the thumb at the very end (progress equal to max) leaves playback
                    // paused instead of restarting it at the end.
                    if (seekBar.getProgress() < seekBar.getMax()) {
                        mMediaPlayer.start();
                        startTimer();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Handler updates call setProgress with fromUser false, so only real drags cause a
                // seek.
                if (fromUser) {

                    if (mMediaPlayer != null) {
                        if (mIsStart) {
                            // The timer is stopped so that refresh ticks do not pull the thumb
                            // back while the user is dragging.
                            stopTimer();
                            mMediaPlayer.pause();
                        }
                        // The target time is duration * progress / max, computed in int with the
                        // multiplication first. Example: duration 60000 ms, progress 25 and max
                        // 100 give a seek to 15000 ms.
                        int seekProgress = seekBar.getProgress();

                        // 取得文件的总的长度
                        int duration = mMediaPlayer.getDuration();

                        // 取得拖动条的最大的长度
                        int max = mSeekBar.getMax();

                        // 将歌曲定位到播放到的时间位置
                        mMediaPlayer.seekTo(duration * seekProgress / max);

                    } else {
                        // Before the first play there is no player, so the thumb snaps back to 0
                        // and the drag does nothing.
                        seekBar.setProgress(0);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.iv_back:
            stopAudio();
            finish();
            break;
        case R.id.iv_play_pause:
            playOrPauseAudio();
            break;
        default:
            break;
        }
    }

    /** 进行音频播放或者暂停 */
    private void playOrPauseAudio() {

        // A false mIsStart means this tap starts playback or resumes it; otherwise the tap pauses.
        if (!mIsStart) {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // Any exception leaves prepared false. The player is then released and nulled, so
                // the next tap retries from scratch and the screen stays unchanged.
                boolean prepared = false;
                try {
                    // With an empty path no data source is set, so prepare throws
                    // IllegalStateException and the failure path below runs.
                    if (!TextUtils.isEmpty(mMediaPath)) {
                        mMediaPlayer.setDataSource(mMediaPath);
                    }
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // setLooping(true) below makes playback restart at the end in the
                            // normal case instead of completing.
                            stopAudio();
                        }
                    });
                    mMediaPlayer.prepare();
                    prepared = true;
                    mMediaPlayer.setLooping(true);
                } catch (IllegalStateException e) {
                    Log.e("Iyike", "playOrPauseAudio IllegalStateException error");
                } catch (IOException e) {
                    Log.e("Iyike", "playOrPauseAudio IllegalStateException error");
                } catch (Exception e) {
                    Log.e("Iyike", "playOrPauseAudio Exception error");
                }
                if (!prepared) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    return;
                }
            }
            // A reused player resumes from the position where it was paused or sought to.
            mMediaPlayer.start();
            mIsStart = true;
            startTimer();
            ARUtil.getInstance().startAnimDrawable(mReadingAnimationView);
            mPlayPauseView.setBackgroundResource(R.drawable.select_btn_pause);

        } else {
            stopTimer();
            mIsStart = false;
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
            ARUtil.getInstance().stopAnimDrawable(mReadingAnimationView);
            mPlayPauseView.setBackgroundResource(R.drawable.select_btn_continue);
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private void stopAudio() {
        stopTimer();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /** 开启计时器 */
    private void startTimer() {
        // Cancelling any running timer first keeps at most one timer alive, because both play and
        // drag release call this.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Runs on the timer thread, so the UI is only touched through the handler. Ticks
                // after a pause send nothing.
                if (mIsStart) {
                    mHandler.sendEmptyMessage(ASSIGN_SEEKBAR);
                }
            }
        }, INTERVAL_TIME, INTERVAL_TIME);
    }

    /** 结束计时器 */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs where the
     * SeekBar may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case ASSIGN_SEEKBAR:
                int position = 0;
                int max = 0;
                int duration = 0;
                if (mMediaPlayer != null) {
                    position = mMediaPlayer.getCurrentPosition();
                    duration = mMediaPlayer.getDuration();
                    max = mSeekBar.getMax();
                    if (mMediaPlayer != null) {
                        // Example: position 15000 of duration 60000 with max 100 sets progress 25.
                        mSeekBar.setProgress(position * max / duration);
                    }

                }
                break;

            default:
                break;
            }

        };
    };

    // 当页面切换到后台时暂停播放音频
    @Override
    public void onStop() {
        super.onStop();
        // Pauses and clears mIsStart. The timer may keep ticking, but the mIsStart check makes it
        // post nothing.
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        mIsStart = false;
    }

    @Override
    protected void onDestroy() {
        // Frees the player and cancels the timer before the activity goes away.
        stopAudio();
        super.onDestroy();
    }
}
