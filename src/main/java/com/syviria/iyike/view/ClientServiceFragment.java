/*
 * Shows a title and a contact message picked by the host activity's edit type and colours the last
 * 19 characters of the message blue. The fragment assumes its activity is an AccountEditActivity,
 * which supplies getEditType and is finished by the back button.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.AccountEditActivity;

public class ClientServiceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Time of the last accepted click; starting at 0 lets the first click through.
	 */
	private long mCurrentTime = 0l;

	private Button mButtonBack = null;
	private TextView mTextViewTitle = null;
	private TextView mTextViewContent = null;
	private AccountEditActivity mContext = null;
	
	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be an AccountEditActivity; getEditType and finish are
		// called on it later.
		mContext = (AccountEditActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_client_service,
				container, false);
		initView(rootView);
		setListener();

		return rootView;
	}

	/**
	 * @Description 初始化view
	 * @param rootView
	 */
	private void initView(View rootView) {
		mButtonBack = (Button) rootView
				.findViewById(R.id.btn_client_service_back);
		mTextViewTitle=(TextView)rootView.findViewById(R.id.tv_client_title);
		mTextViewContent=(TextView)rootView.findViewById(R.id.tv_client_service);
		changeText();
	}

	/**
	 * @Description 设置监听
	 */
	private void setListener() {
		mButtonBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks within 400 ms of the last accepted one are ignored; e.g. clicks at 1000 and 1300
		// ms, only the first is handled.
		if (System.currentTimeMillis() - mCurrentTime >= 400) {
			mCurrentTime = System.currentTimeMillis();
			if (null != v) {
				switch (v.getId()) {
				case R.id.btn_client_service_back:
					mContext.finish();
					break;
				default:

					break;
				}
			}
		}
	}

	/**@注　改变文本文字样式*/
	public void changeText(){
		int editType=mContext.getEditType();
		// Type 3 shows the teacher_licence strings and type 2 the real_name strings; any other
		// type leaves the layout text unchanged.
		if(editType==3){
			mTextViewTitle.setText(getString(R.string.teacher_licence));
			mTextViewContent.setText(getString(R.string.contact_mxr_teacher));
			//末尾19个字符设置蓝色
			setTextColor(mTextViewContent.length()-19);
			
		}
		if(editType==2){
			mTextViewTitle.setText(getString(R.string.real_name));
			mTextViewContent.setText(getString(R.string.contact_mxr));
			setTextColor(mTextViewContent.length()-19);
			
		}
		
	}

	/**
	 * Spans from start to the text's end; with a 50-character message, start is 31 and characters
	 * 31 to 49 turn blue.
	 */
	private void setTextColor(int start){
		SpannableStringBuilder style=new SpannableStringBuilder(mTextViewContent.getText().toString());
		ForegroundColorSpan blueSpan=new ForegroundColorSpan(getResources().getColor(R.color.blue));
		style.setSpan(blueSpan, start, mTextViewContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextViewContent.setText(style);
	}
}
