/*
 * Plays a video from a path string in a full-screen, non-cancelable dialog that draws onto a
 * TextureView. The player is built only once the texture's surface is available. At that point a
 * MediaPlayer is prepared synchronously, started and sized to fit the screen, and a timer begins
 * posting ticks to a handler that moves the seek bar. The mIsStart flag is shared by the
 * play/pause button, the seek bar listener, window focus changes and the timer, so playback the
 * user paused stays paused when focus returns. Completion, setup errors and the back button all
 * end in dismissDialog, which releases the player and surface before closing.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MXRARActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewDialog extends Dialog implements View.OnClickListener, TextureView.SurfaceTextureListener {
    private Uri mUri = null;
    private TextureView mTextureView = null;
    private ImageView mBackView = null;
    private View mRootView = null;
    private String mPath = null;
    private Context mContext = null;
    private SeekBar mSeekbar = null;
    private ImageView mStartPauseView = null;
    /**
     * True while the user wants playback running. Only the pause button clears it, and it is
     * checked before resuming after a seek or after focus comes back.
     */
    private boolean mIsStart = true;
    private Timer mTimer = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Whether the root view is currently turned 90 degrees to fake landscape; the rotation button
     * toggles it.
     */
    private boolean mIsRotation = false;
    private MediaPlayer mMediaPlayer = null;
    private Surface mSurface = null;
    /**
     * Set once playback finishes, so focus changes that follow do not try to start or pause the
     * released player.
     */
    private boolean mIsCompleted = false;
    /**
     * Period and initial delay, in milliseconds, of the seek bar refresh timer.
     */
    private final int INTERVAL_TIME = 100;
    /**
     * Message code that the timer thread sends to mHandler to refresh the seek bar.
     */
    private final int ASSIGN_SEEKBAR = 1;

    public VideoViewDialog(Context context, int theme) {
        super(context, theme);
    }

    public VideoViewDialog(Context context, String path) {
        super(context, R.style.Dialog_Transparent);
        mContext = context;
        mPath = path;
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The screen size is captured once and reused for both orientations; the rotated layout
        // just swaps width and height.
        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        window.setWindowAnimations(R.style.Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_video_show_layout);
        // Playback starts unpaused each time the content view is built.
        mIsStart = true;
        initView();
    }

    private void initView() {
        if (!TextUtils.isEmpty(mPath)) {
            // An empty path leaves mUri null, which makes onSurfaceTextureAvailable skip creating
            // the player.
            mUri = Uri.parse(mPath);
        }

        mRootView = findViewById(R.id.fl_rootview);
        mTextureView = (TextureView)findViewById(R.id.vv_content);
        // The player stays null until the surface callback fires, which is why the seek bar and
        // the buttons check it for null.
        mTextureView.setSurfaceTextureListener(this);

        mBackView = (ImageView)findViewById(R.id.iv_back);
        mBackView.setOnClickListener(this);

        View rotationView = findViewById(R.id.iv_rotation);
        rotationView.setOnClickListener(this);

        mSeekbar = (SeekBar)findViewById(R.id.skb_video);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the user lets go of the thumb, playback resumes unless the user had paused
                // it; onProgressChanged paused it during the drag.
                if (mIsStart && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    if (seekBar.getProgress() <= seekBar.getMax()) {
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
                // Only drags by the user seek. Timer updates also arrive here, with fromUser
                // false, and must not seek the video back.
                if (fromUser) {
                    if (mTextureView == null || mMediaPlayer == null) {
                        // With no player yet, the thumb snaps back to zero.
                        seekBar.setProgress(0);
                        return;
                    }

                    // The timer stops during a drag so its ticks do not pull the thumb away from
                    // the user's finger.
                    if (mIsStart) {
                        stopTimer();
                        mMediaPlayer.pause();
                    }
                    setSeekbarProgress();
                }
            }
        });

        mStartPauseView = (ImageView)findViewById(R.id.iv_start_pause);
        mStartPauseView.setOnClickListener(this);
        mStartPauseView.setBackgroundResource(R.drawable.select_btn_pause);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void startTimer() {
        // Any running timer is cancelled first, so only one timer ticks at a time.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks are dropped while the user has paused, so the seek bar freezes.
                if (!mIsStart) {
                    return;
                }
                // This runs on the Timer's background thread, so the seek bar update is posted to
                // mHandler instead of touching the view here.
                mHandler.sendEmptyMessage(ASSIGN_SEEKBAR);
            }
        }, INTERVAL_TIME, INTERVAL_TIME);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus pauses playback. Regaining focus resumes it only if the user had not paused
        // it.
        if (!mIsCompleted) {
            if (hasFocus) {
                if (mUri == null || mMediaPlayer == null) {
                    return;
                }

                if (mIsStart) {
                    mMediaPlayer.start();
                    startTimer();
                }
            } else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                    stopTimer();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.iv_back:
                    dismissDialog();
                    break;
                case R.id.iv_rotation:
                    if (mIsRotation) {
                        mIsRotation = false;
                        // Back to portrait: the root returns to screen size with no offset or
                        // rotation, and the video is refitted to the unswapped screen.
                        mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight));
                        mRootView.setTranslationX(0.0f);
                        mRootView.setTranslationY(0.0f);
                        mRootView.setRotation(0.0f);
                        if (mTextureView == null || mMediaPlayer == null) {
                            return;
                        }
                        mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), false));
                    } else {
                        mIsRotation = true;
                        // Landscape is faked by sizing the root as height by width, rotating it 90
                        // degrees about its center and shifting it into place. On a 1080x1920
                        // screen the root becomes 1920x1080 and the shift is (1920-1080)/2 = 420.
                        // Moved 420 left and 420 down, its center sits at (540, 960), so after
                        // turning it covers exactly 0..1080 by 0..1920.
                        mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenHeight, mScreenWidth));
                        mRootView.setTranslationX(-(mScreenHeight - mScreenWidth)/2);
                        mRootView.setTranslationY((mScreenHeight - mScreenWidth)/2);
                        if (mContext instanceof MXRARActivity) {
                            mRootView.setRotation(90.0f);
                        } else {
                            mRootView.setRotation(90.0f);
                        }
                        if (mTextureView == null || mMediaPlayer == null) {
                            return;
                        }
                        mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), true));
                    }
                    break;
                case R.id.iv_start_pause:
                    if (mMediaPlayer == null) {
                        break;
                    }
                    // The button art shows what the next tap will do: continue while paused, pause
                    // while playing.
                    if (mMediaPlayer.isPlaying()) {
                        mStartPauseView.setBackgroundResource(R.drawable.select_btn_continue);
                        mMediaPlayer.pause();
                        mIsStart = false;
                    } else {
                        mStartPauseView.setBackgroundResource(R.drawable.select_btn_pause);
                        mMediaPlayer.start();
                        mIsStart = true;
                        startTimer();
                    }
                    break;
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds the dialog, so handleMessage can update the
     * seek bar that the timer thread cannot touch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case ASSIGN_SEEKBAR:
                        if (mMediaPlayer != null) {
                            int currentPosition = mMediaPlayer.getCurrentPosition();
                            int duration = mMediaPlayer.getDuration();
                            int max = mSeekbar.getMax();
                            // Maps play position onto the seek bar range. At 30000 ms of 120000 ms
                            // with max 100, progress is 30000*100/120000 = 25.
                            mSeekbar.setProgress(currentPosition * max / duration);
                        }
                        break;
                }
            }
        }
    };

    /**
     * 根据滑动条进度跳转视频播放位置
     */
    private void setSeekbarProgress() {
        // Inverse of the timer mapping: progress 25 of max 100 on a 120000 ms video seeks to
        // 120000*25/100 = 30000 ms.
        int dest = mSeekbar.getProgress();
        int videoDur = mMediaPlayer.getDuration();
        int max = mSeekbar.getMax();
        mMediaPlayer.seekTo(videoDur * dest / max);
    }

    private void dismissDialog() {
        // Calls resetState and resumeUnity on the host activity before the player is torn down.
        if (mContext instanceof MXRARActivity) {
            ((MXRARActivity)mContext).resetState();
            ((MXRARActivity)mContext).resumeUnity();
        }

        // The timer stops before release. The fields are nulled so that a queued tick or a later
        // callback finds no player.
        stopTimer();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        // Guarded because completion, errors and the back button can all reach here.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Without a URI no player is made, and the dialog stays open with no video.
        if (mUri == null) {
            return;
        }
        mSurface = new Surface(surface);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mContext,mUri);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The flag is set before dismissing so that the focus changes caused by
                    // closing do not touch the player.
                    mIsCompleted = true;
                    dismissDialog();
                }
            });
            mMediaPlayer.setSurface(mSurface);
            // prepare() blocks until the source is ready, so the video size is known for the
            // layout call below.
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            if (mTextureView != null) {
                mTextureView.setLayoutParams(getLayoutParams(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), false));
            }
            startTimer();
        } catch (IllegalArgumentException e) {
            // Each failure is logged and the dialog closes through closeOnError.
            Log.e("Iyike", "VideoViewDialog onSurfaceTextureAvailable error.");
            closeOnError();
        } catch (SecurityException e) {
            Log.e("Iyike", "VideoViewDialog onSurfaceTextureAvailable error.");
            closeOnError();
        } catch (IllegalStateException e) {
            Log.e("Iyike", "VideoViewDialog onSurfaceTextureAvailable error.");
            closeOnError();
        } catch (IOException e) {
            Log.e("Iyike", "VideoViewDialog onSurfaceTextureAvailable error.");
            closeOnError();
        }

    }

    private void closeOnError() {
        // A half-set-up player is released here, so dismissDialog finds it null and skips its
        // pause, stop and release sequence.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        dismissDialog();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Fits the video inside the screen, or the swapped screen when rotated, keeping its aspect
     * ratio by using the smaller scale factor. The limiting side fills the parent and the other is
     * scaled and centered. For a 1280x720 video on an unrotated 1080x1920 screen, X scale is
     * 0.84375 and Y scale about 2.67, so width fills and height is 720*0.84375 = 607.
     */
    private FrameLayout.LayoutParams getLayoutParams(int videoWidth, int videoHeight, boolean isRotation) {
        float maxWidth;
        float maxHeight;
        if (!isRotation) {
            maxWidth = (float) mScreenWidth;
            maxHeight = (float) mScreenHeight;
        } else {
            maxWidth = (float) mScreenHeight;
            maxHeight = (float) mScreenWidth;
        }

        FrameLayout.LayoutParams layoutParams;
        // 计算满足长／宽两个属性的缩放比例，选择最小的那个缩放比例
        float proportionX = maxWidth / videoWidth;
        float proportionY = maxHeight / videoHeight;
        // 映像宽度能达到最大宽度
        if (proportionX < proportionY) {
            layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (videoHeight * proportionX));
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams = new FrameLayout.LayoutParams((int) (videoWidth * proportionY),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
        }
        return layoutParams;
    }
}
