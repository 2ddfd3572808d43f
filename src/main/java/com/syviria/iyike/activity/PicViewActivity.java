/*
 * Shows one picture full screen, loaded from the "picAddress" extra through the application's
 * FinalBitmap. It then returns RESULT_OK to the caller. Back reports "flag" false. Delete reports
 * "flag" true and echoes the "picPosition" string back as "position". The result is the launching
 * intent with these extras added, so the caller also receives its own original extras.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;

import net.tsz.afinal.FinalBitmap;

/*
 * 大图Activity
 */
public class PicViewActivity extends Activity implements View.OnClickListener {
	/** 图片View */
	private ImageView mImageView;
	/** 删除按键 */
	private Button deleButton;
	/** 图片再相应Row数组内的位置 */
	private String picPosition;
	private FinalBitmap mFinalBitmap;
	private ImageView cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_view_layout);

		initView();
		setListener();
	}

	private void initView() {
		mImageView = (ImageView) findViewById(R.id.iv_pic_view);
		deleButton = (Button) findViewById(R.id.btn_delete);
		cancelButton = (ImageView) findViewById(R.id.iv_back);
		Intent intent = getIntent();
		String picAddress = intent.getStringExtra("picAddress");
		picPosition = intent.getStringExtra("picPosition");
		// The cast requires the app's Application class to be MXRApplication, otherwise it throws
		// ClassCastException.
		mFinalBitmap = ((MXRApplication) getApplicationContext())
				.getFinalBitmap();
		mFinalBitmap.display(mImageView, picAddress);
	}

	private void setListener() {
		deleButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			intent = getIntent();
			intent.putExtra("flag", false);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_delete:
			intent = getIntent();
			intent.putExtra("flag", true);
			// The position goes back as the same String that came in, so the caller must read it
			// with getStringExtra.
			intent.putExtra("position", picPosition);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

}
