/*
 * Plays a short reward sequence for the volume count passed in the intent. onCreate shows the
 * count, starts an unfolding frame animation on the scroll image through ARUtil and plays a sound
 * clip. It also posts a delayed message so that mHandler starts the fly-away animation 3.6 s
 * later. When that animation ends, the scroll image is hidden, the count panel is revealed, and
 * the activity finishes one second later. stopAudio releases the MediaPlayer when the clip
 * completes and in onDestroy.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.util.ARUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 展示获得卷界面
 */
public class VolumeShowActivity extends Activity {
	
	/**
	 * 中间动画持续时间
	 */
	private static final int DURATION_TIME = 1000;
	/**
	 * 语音播放对象
	 */
	private MediaPlayer mMediaPlayer = null;
	/**
	 * ViewGroup  用于显示动画结束后的卷
	 */
	private ViewGroup mLastShowView = null;
	/**
	 * ImageView
	 */
	private ImageView mScrollImage = null;
	/**
	 * TextView  用于显示现在的卷数
	 */
	private TextView mScrollNumTextView = null;
	/**
	 * 卷数
	 */
	private int mScrollNum = 0;
	/**
	 * Animation 用于控制卷飞向TextView的动画
	 */
	private Animation mAnimation = null;
	/**
	 * 扶着飞动卷动画开始的消息处理用
	 */
	private final int START_ANIMATION = 1;
	/**
	 * 用于消息处理的Handler
	 */
	private Handler mHandler = new Handler() {
		// START_ANIMATION relies on mAnimation having been loaded, which onCreate does before it
		// posts the delayed message.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_ANIMATION:
				mScrollImage.startAnimation(mAnimation);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volume_show_layout);
		Intent intent = getIntent();
		if(intent != null){
			// Without the scroll_num extra the count stays 0, and the panel shows 0 followed by
			// the volume character.
			mScrollNum = intent.getIntExtra("scroll_num", 0);
		}
		initView();
		/**
		 * 开始播放卷展开动画
		 */
		ARUtil.getInstance().startAnimDrawable(mScrollImage);
		
		// Loaded after initView so that mScrollImage exists when the listener is attached and when
		// the animation is later started.
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.bookanim);
		mAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mScrollImage.setVisibility(View.GONE);
				// Only an INVISIBLE panel is switched to VISIBLE, so a panel declared GONE in the
				// layout would stay hidden.
				if(mLastShowView.getVisibility() == View.INVISIBLE){
					mLastShowView.setVisibility(View.VISIBLE);
				}
				// The activity closes one second after the count panel is shown.
				mScrollImage.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
		});
		
		// The 3600 ms delay sets when the fly-away starts relative to the unfolding animation
		// started above; changing either timing shifts the two against each other.
		mScrollImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(START_ANIMATION);				
			}
		}, 3600);
		
		playAudio(R.raw.leveltip);
	}
	
	/**
	 * 用于初始化控件
	 */
	private void initView(){
		mScrollImage = (ImageView)findViewById(R.id.iv_scroll);
		mLastShowView = (ViewGroup)findViewById(R.id.ll_scroll);
		mScrollNumTextView = (TextView)findViewById(R.id.tv_num);
		// With mScrollNum 3, the text becomes "3卷".
		mScrollNumTextView.setText(String.valueOf(String.valueOf(mScrollNum))+"卷");
	}
	
	//播放音频
	private void playAudio(int resID) {
		// MediaPlayer.create returns null when the resource cannot be prepared; the method then
		// returns and the animations continue without sound.
		mMediaPlayer = MediaPlayer.create(this, resID);
		if (mMediaPlayer == null) {
			return;
		}
		// Releasing the player on completion frees it as soon as the clip ends, and the null field
		// lets the later call from onDestroy do nothing.
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				stopAudio();
			}
		});
		try {
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setVolume(0.8f, 0.8f);
			mMediaPlayer.start();
		} catch (java.lang.IllegalArgumentException e) {
		} catch (java.lang.SecurityException e) {
		} catch (java.lang.IllegalStateException e) {
		} catch (Exception e) {
			stopAudio();
		}
	}
	
	//停止音频资源
	private void stopAudio() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			// Clearing the field makes stopAudio safe to call twice, once from the completion
			// callback and once from onDestroy.
			mMediaPlayer = null;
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

	@Override
	protected void onDestroy() {
		// Runs before super so that a clip still playing when the activity finishes is stopped and
		// released.
		stopAudio();
		super.onDestroy();	
	}
}
