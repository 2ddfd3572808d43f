/*
 * Shows a static screen explaining how to get volumes. After the layout is set, initView recolours
 * a fixed character range in each of five TextViews with one shared blue ForegroundColorSpan
 * instance. It also replaces three characters of the instruction text with drawables through
 * ImageSpans. The only interaction is the back view, whose click finishes the activity once it
 * passes a 400 ms repeat guard, and onResume and onPause report the page to MobclickAgent.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.umeng.analytics.MobclickAgent;

/**
 *卷获得系统
 */
public class VolumeGetActivity extends Activity implements OnClickListener{

	private long mCurrentTime = 0;
	private TextView mHowToGetVolumeView = null;
	private TextView mVolume4View = null;
	private TextView mVolume5View = null;
	private TextView mVolume6View = null;
	private TextView mVolume7View = null;
	private TextView mVolume8View = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volume_get_layout);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		View backView = findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
		//4~8卷的TextView
		mVolume4View = (TextView)findViewById(R.id.tv_volume4);
		SpannableStringBuilder volume4Builder = new SpannableStringBuilder(mVolume4View.getText().toString());
		// Offsets 10 to 14 are fixed character positions in the layout's text, so setSpan throws
		// IndexOutOfBoundsException if that string is shorter than 14 characters. Any rewording of
		// these strings must keep the highlighted words at these offsets.
		volume4Builder.setSpan(colorSpan, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume4View.setText(volume4Builder);
		
		mVolume5View = (TextView)findViewById(R.id.tv_volume5);
		SpannableStringBuilder volume5Builder = new SpannableStringBuilder(mVolume5View.getText().toString());
		volume5Builder.setSpan(colorSpan, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume5View.setText(volume5Builder);
		
		mVolume6View = (TextView)findViewById(R.id.tv_volume6);
		SpannableStringBuilder volume6Builder = new SpannableStringBuilder(mVolume6View.getText().toString());
		volume6Builder.setSpan(colorSpan, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume6View.setText(volume6Builder);
		
		mVolume7View = (TextView)findViewById(R.id.tv_volume7);
		SpannableStringBuilder volume7Builder = new SpannableStringBuilder(mVolume7View.getText().toString());
		volume7Builder.setSpan(colorSpan, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume7View.setText(volume7Builder);
		
		mVolume8View = (TextView)findViewById(R.id.tv_volume8);
		SpannableStringBuilder volume8Builder = new SpannableStringBuilder(mVolume8View.getText().toString());
		// Volume 8 uses the range 14 to 18 rather than 10 to 14, so its string has to line up with
		// these offsets separately.
		volume8Builder.setSpan(colorSpan, 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume8View.setText(volume8Builder);
		
		mHowToGetVolumeView = (TextView)findViewById(R.id.tv_how_to_get_volume);
		// Each ImageSpan draws its drawable in place of the one character it covers, so the
		// resource string needs placeholder characters at offsets 8 and 26 and as its last
		// character.
		SpannableString spanStr = new SpannableString(mHowToGetVolumeView.getText().toString());
		ImageSpan defaultImageSpan = new ImageSpan(this, R.drawable.volume_1);
		spanStr.setSpan(defaultImageSpan, 8, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ImageSpan startSpan = new ImageSpan(this, R.drawable.volume_2);
		spanStr.setSpan(startSpan, 26, 27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		
		ImageSpan volumeSpan = new ImageSpan(this, R.drawable.volume_3);
		// Covering length()-1 to length() turns the final character into the image whatever the
		// string's length; an empty string would give a start of -1 and throw.
		spanStr.setSpan(volumeSpan, spanStr.length()-1, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mHowToGetVolumeView.setText(spanStr);
	}
	
	@Override
	public void onClick(View v) {
		// A click within 400 ms of the last accepted one is dropped, and only accepted clicks
		// update the timestamp. With taps at 0, 300 and 600 ms, the 300 ms tap is dropped (300 <
		// 400) and the 600 ms tap is accepted (600 - 0 >= 400).
		if(System.currentTimeMillis() - mCurrentTime < 400){
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		if(v == null){
			return;
		}
		
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// The analytics call comes before super here, and in onPause, so each period in which the
		// page is visible is reported.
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
		super.onDestroy();	
	}
}
