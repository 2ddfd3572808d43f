/*
 * Lets the user pick images from the folder passed in as the Parcelable "data" extra, shown in a
 * grid, and returns the chosen paths as the "files" string list with RESULT_OK. Each tap on a grid
 * cell toggles its checkbox: checking adds a square thumbnail to the selection strip, appends the
 * path to mFilelist and records the thumbnail in mHashImage by grid position, and unchecking
 * undoes all three. The count shown is num from the intent plus the strip's child count, and new
 * picks are refused once that sum passes 8. Tapping a thumbnail in the strip also deselects it.
 */
package com.syviria.iyike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.SendImgsAdapter;
import com.syviria.iyike.model.FileTraversal;
import com.syviria.iyike.model.ImgCallBack;
import com.syviria.iyike.model.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity which shows the all image address for user choice the image to send.
 * */
public class SendMsgImgsActivity extends Activity {
	private FileTraversal mFileTraversal;
	private GridView mImgGridView;
	private Bundle mBundle;
	private SendImgsAdapter mImgsAdapter;
	private LinearLayout mSelectLayout;
	private RelativeLayout mRelativeLayout;
	private Button mChoiseButton;
	private Util mUtil;
	private Button mButton;
	private int num;
	private ArrayList<String> mFilelist;
	private HashMap<Integer, ImageView> mHashImage;

	/**
	 * Handed to mUtil.imgExcute in iconImage, which gives back the bitmap for the given thumbnail
	 * view.
	 */
	private ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitMap) {
				imageView.setImageBitmap(bitMap);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsg_photogrally);
		mImgGridView = (GridView) findViewById(R.id.gridView1);
		mBundle = this.getIntent().getExtras();
		mFileTraversal = (FileTraversal) mBundle.getParcelable("data");
		mImgsAdapter = new SendImgsAdapter(this,mFileTraversal.filecontent,onItemClickClass);
		mImgGridView.setAdapter(mImgsAdapter);
		// The adapter is also the grid's recycler listener, so it is told when the grid recycles a
		// cell view.
		mImgGridView.setRecyclerListener(mImgsAdapter);
		
		mSelectLayout = (LinearLayout)findViewById(R.id.selected_image_layout);
		mRelativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout2);
		mChoiseButton = (Button)findViewById(R.id.button3);
		
		mHashImage = new HashMap<Integer, ImageView>();
		mFilelist = new ArrayList<String>();
		
		mUtil = new Util(SendMsgImgsActivity.this);

		mButton = (Button) findViewById(R.id.button2);
		Intent intent = this.getIntent();
		if (intent != null) {
			// num stays 0 when the extra is absent.
			num = intent.getIntExtra("num", 0);
		}
		mChoiseButton.setText(String.valueOf(num));
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button returns a result only when at least one path is selected; otherwise
				// the tap does nothing.
				if (mFilelist.size() != 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("files", mFilelist);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
	}

	SendImgsAdapter.OnItemClickClass onItemClickClass  = new SendImgsAdapter.OnItemClickClass() {
		
		@Override
		public void OnItemClick(View v, int Position,CheckBox checkBox) {
			try {
				// Adding is allowed while num plus thumbnails is at most 8, so the pick that makes
				// 9 still goes through: num=2 with 6 thumbnails gives 8 and a seventh can be
				// added, but with 7 the sum is 9 and the else branch only allows unchecking.
				if (num+mSelectLayout.getChildCount() <= 8) {
					String filapath = mFileTraversal.filecontent.get(Position);

					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
						mSelectLayout.removeView(mHashImage.get(Position));
						mFilelist.remove(filapath);
						mChoiseButton.setText("共选择("+(num+mSelectLayout.getChildCount())+")张");
					}else{
						checkBox.setChecked(true);
						
						Log.i("img", "img choise position->"+Position);
						
						ImageView imageView = iconImage(filapath, Position,
								checkBox);
						if (imageView != null) {
							// Keyed by grid position so the uncheck path can find and remove the
							// same thumbnail view.
							mHashImage.put(Position, imageView);
							mFilelist.add(filapath);
							mSelectLayout.addView(imageView);
							mChoiseButton.setText("共选择("+(num+mSelectLayout.getChildCount())+")张");
						}
					}
					
				}

				else if (num+mSelectLayout.getChildCount() > 8) {
					// A new pick over the limit shows a toast and leaves the checkbox unchecked.
					if (!checkBox.isChecked()) {
						Toast.makeText(SendMsgImgsActivity.this, "你最多只能选择9张",
								1000).show();
					}else {
						String filapath = mFileTraversal.filecontent.get(Position);
						checkBox.setChecked(false);
						mSelectLayout.removeView(mHashImage.get(Position));
						mFilelist.remove(filapath);
						mChoiseButton.setText("共选择("+(num+mSelectLayout.getChildCount())+")张");
					}
		
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, int index,
			CheckBox checkBox) throws FileNotFoundException {
		// Thumbnails are square, 10 px smaller than the measured strip container height: a 110 px
		// tall container gives 100 x 100.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mRelativeLayout.getMeasuredHeight() - 10,
				mRelativeLayout.getMeasuredHeight() - 10);
		ImageView imageView = new ImageView(SendMsgImgsActivity.this);
		imageView.setLayoutParams(params);
		imageView.setAlpha(1.0f);
		mUtil.imgExcute(imageView, imgCallBack, filepath);

		imageView.setOnClickListener(new ImgOnclick(filepath, checkBox));
		return imageView;
	}

	/**
	 * Strip thumbnail click: unchecks the grid checkbox it was made with, removes itself from the
	 * strip, updates the count and drops its path from mFilelist.
	 */
	private class ImgOnclick implements View.OnClickListener {
		private String filepath;
		private CheckBox checkBox;

		public ImgOnclick(String filepath, CheckBox checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View view) {
			checkBox.setChecked(false);
			mSelectLayout.removeView(view);
			mChoiseButton.setText("已选择("+(num+mSelectLayout.getChildCount())+")张");
			mFilelist.remove(filepath);
		}
	}

	/**
	 * Finishes without calling setResult, so the caller sees RESULT_CANCELED.
	 */
	public void tobreak(View view) {
		finish();
	}

	/**
	 * Returns the selection even when mFilelist is empty, unlike the confirm button wired in
	 * onCreate.
	 */
	public void sendfiles(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("files", mFilelist);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

}
