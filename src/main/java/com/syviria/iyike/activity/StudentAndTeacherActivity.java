/*
 * Shows the signed-in user's profile screen with a name and head image taken from UserSession and
 * two coloured counts. Each time the activity starts it checks for an active network. With a
 * network it runs StudentDataTask on a new thread; without one it shows an error dialog. The
 * counts, text views and handler are package-visible, so StudentDataTask and StudentMsgHandler,
 * both given this activity, can reach them. updateCountSpans turns msgCount and commentCount into
 * strings whose digits are coloured. Tapping the message area opens MessagePushActivity, and the
 * back button closes the screen.
 */
package com.syviria.iyike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.MsgAndReplyNum;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.UserSession;
import com.umeng.analytics.MobclickAgent;

public class StudentAndTeacherActivity extends Activity implements View.OnClickListener {

	private ImageView headBgImage = null;
	private ImageView studentImage = null;
	private TextView studentName = null;
	TextView studentClassName = null;
	TextView msgNumberView = null;
	/**
	 * Counts start at zero. In this class they are only read by updateCountSpans, so they must be
	 * set before that method runs for the spans to show real values.
	 */
	int msgCount = 0;
	int commentCount = 0;
	TextView commentNumberView = null;
	private View msgCenterLayout;

	private Button backButton = null;
	private Dialog loadingDialog = null;
    String userAccount;
	String userId;
	int userRole;
	
	/**
	 * These stay null until updateCountSpans has run at least once.
	 */
	SpannableString msgCountSpan;
	SpannableString commentCountSpan;
	
	MsgAndReplyNum msgAndReplyNum;
	/**
	 * The handler is built with a reference to this activity, and the lint warning about a Handler
	 * holding its outer class is suppressed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new StudentMsgHandler(this);
	
	private void showMessage(String message) {
		// Null or empty text is ignored. Otherwise the dialog still showing is closed before
		// loadingDialog is replaced, so the old one is not left open.
		if (!TextUtils.isEmpty(message)) {
			dismissDialog();
			loadingDialog = DialogFactory.getInstance().showMessageDialog(this, message);
		}
	}

	/**
	 * 初始化所有的视图
	 **/
	private void initViews() { 
		msgCenterLayout = findViewById(R.id.ll_student_msg_center);
		headBgImage = (ImageView) findViewById(R.id.iv_head_bg);
		studentImage = (ImageView) findViewById(R.id.iv_student_img);
		studentName = (TextView) findViewById(R.id.tv_student_name);
		// The name is set only once, in onCreate, so a later change in the session shows only
		// after the activity is recreated.
		studentName.setText(UserSession.getInstance(this).getUserName());
		studentClassName = (TextView) findViewById(R.id.tv_student_class_name);
		msgNumberView = (TextView) findViewById(R.id.tv_student_msg_number);
		commentNumberView = (TextView) findViewById(R.id.tv_student_comment_number);
		backButton = (Button) findViewById(R.id.btn_editpassword_back);
		
		// These are read in onCreate, which always runs before onStart starts the background task,
		// so the task sees them already set.
		userId = UserSession.getInstance(this).getUserId(); 
		userRole = UserSession.getInstance(this).getUserRole();
		NetworkChecker.getInstance().loadHeadImage(UserSession.getInstance(this).getHeadImageUrl(), studentImage, headBgImage);
	}

	/**
	 * 为消息中心和返回按钮设置点击监听
	 **/
	private void setListeners() {
		msgCenterLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * 在后台线程中加载数据
	 **/
	private void loadData(){
		// A fresh thread starts on every call, and nothing here stops or joins earlier ones.
		Thread dataTask = new Thread(new StudentDataTask(this));
		dataTask.start();
	}
	
	/**
	 * 关闭正在显示的对话框
	 **/
	private void dismissDialog(){
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 生成括号内数字着色的数量字符串
	 **/
	public void updateCountSpans() {
		// With msgCount 12 the text is "(12)", of length 4, so index is 3 and the span covers
		// positions 1 to 3 exclusive, which is exactly "12". A negative count such as -3 colours
		// "-3".
		String msgCountText = "(" + String.valueOf(this.msgCount) + ")";
		msgCountSpan = new SpannableString(msgCountText);
		int index = msgCountText.length() - 1;
		// SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge of the number from taking
		// the red colour.
		msgCountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String commentCountText = "(" + String.valueOf(this.commentCount) + ")";
		commentCountSpan = new SpannableString(commentCountText);
		int commentIndex = commentCountText.length() - 1;
		commentCountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 1, commentIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_student_msg_center:
			Intent intent = new Intent(this, MessagePushActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_editpassword_back:
			finish();
			break;

		default:
			break;
		}
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_teacher_layout);
		initViews();
		setListeners();
	}
	
	@Override
	protected void onPause() {
		// The analytics session is paused before the framework's own pause handling. onResume
		// starts it again on every return.
		MobclickAgent.onPause(this);
		super.onPause(); 
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when the user comes back from MessagePushActivity, so the data is
		// fetched again each time the screen becomes visible.
		if (NetworkChecker.getInstance().getActiveNetwork(this) != null) {
			loadData();
		} else {
			showMessage("网络异常");
		}
	}
}
