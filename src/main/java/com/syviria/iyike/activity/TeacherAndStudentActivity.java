/*
 * Teacher version of the profile screen. It shows the user's name and head image from UserSession,
 * plus student, class, message and comment counts, in views that other package classes fill in.
 * Every onStart checks for an active network. If there is one, it starts TeacherDataTask on a new
 * thread with this activity; if not, it opens an error dialog. TeacherMsgHandler, also built with
 * this activity, shares the package-visible count fields and views. updateCountSpans wraps
 * msgCount and commentCount in brackets with only the digits coloured. The message-centre frame
 * opens TeacherReceivedMsgActivity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.MsgAndReplyNum;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.UserSession;
import com.umeng.analytics.MobclickAgent;

public class TeacherAndStudentActivity extends Activity implements View.OnClickListener {

	private FrameLayout msgCenterLayout = null;
	private ImageView teacherImage = null;
	TextView studentCountView = null;
	TextView classCountView = null;
	TextView newestCommentView = null;
	TextView msgNumberView = null;
	
	private ImageView headBgImage = null;
	private TextView teacherNameView = null;
	private Button backButton = null;

	private Dialog loadingDialog = null;
	String userId;
	int userRole;
	
	/**
	 * These are package-visible so other classes in the package can store loaded values here.
	 * updateCountSpans reads only msgCount and commentCount.
	 */
	int studentCount;
	int classCount;
	int msgCount;
	int commentCount;
	
	SpannableString msgCountSpan;
	SpannableString commentCountSpan;
	private final int viewType = 1;
	
	MsgAndReplyNum msgAndReplyNum;
	
	/**
	 * The handler keeps a reference to this activity, and the lint warning about that is
	 * suppressed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new TeacherMsgHandler(this);

	private void showMessage(String message) {
		// Empty or null text shows nothing. Otherwise any dialog still open is dismissed before
		// the new one is stored in loadingDialog.
		if (!TextUtils.isEmpty(message)) {
			dismissDialog();
			loadingDialog = DialogFactory.getInstance().showMessageDialog(this, message);
		}
	}

	/**
	 * 初始化所有的视图
	 **/
	private void initViews() {
		msgCenterLayout = (FrameLayout) findViewById(R.id.fl_teacher_msg_center);
		headBgImage = (ImageView) findViewById(R.id.iv_head_bg);
		teacherImage = (ImageView) findViewById(R.id.iv_teacher_img);
		teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
		// The name comes from the session once, at creation, and is not refreshed on later starts.
		teacherNameView.setText(UserSession.getInstance(this).getUserName());
		studentCountView = (TextView) findViewById(R.id.tv_stu_number);
		classCountView = (TextView) findViewById(R.id.tv_class_number); 
		msgNumberView = (TextView) findViewById(R.id.tv_teacher_msg_number);
		newestCommentView = (TextView) findViewById(R.id.tv_newest_comment_number);
		backButton = (Button) findViewById(R.id.btn_editpassword_back);
		// The session id and role are stored before onStart can launch TeacherDataTask.
		userId = UserSession.getInstance(this).getUserId();
		userRole = UserSession.getInstance(this).getUserRole();
		// The session's head image URL is passed to NetworkChecker together with both the avatar
		// view and the background view.
		NetworkChecker.getInstance().loadHeadImage(UserSession.getInstance(this).getHeadImageUrl(), teacherImage, headBgImage);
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
		// Each call creates and starts its own thread, so every onStart adds another one.
		Thread dataTask = new Thread(new TeacherDataTask(this));
		dataTask.start();
	}
	
	/**
	 * 关闭正在显示的对话框
	 **/
	private void dismissDialog(){
		// The isShowing check avoids dismissing a dialog that was never shown or is already
		// closed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 生成括号内数字着色的数量字符串
	 **/
	public void updateCountSpans() {
		// For commentCount 0 the text is "(0)", of length 3, so commentIndex is 2 and only
		// position 1, the "0", is coloured.
		String msgCountText = "(" + String.valueOf(this.msgCount) + ")";
		msgCountSpan = new SpannableString(msgCountText);
		int index = msgCountText.length() - 1;
		// Start 1 skips the opening bracket, and an end at length minus one excludes the closing
		// bracket.
		msgCountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String commentCountText = "(" + String.valueOf(this.commentCount) + ")";
		commentCountSpan = new SpannableString(commentCountText);
		int commentIndex = commentCountText.length() - 1;
		commentCountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), 1, commentIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the message frame and back button have this listener, so the default branch does
		// nothing.
		case R.id.fl_teacher_msg_center:
			Intent intent = new Intent(this, TeacherReceivedMsgActivity.class);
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
		setContentView(R.layout.activity_teacher_student_layout);
		initViews();
		setListeners();
	}
	
	@Override
	protected void onPause() {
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
		// Because this is in onStart rather than onCreate, counts are reloaded whenever the user
		// returns from another screen.
		if (NetworkChecker.getInstance().getActiveNetwork(this) != null) {
			loadData();
		} else {
			showMessage("网络异常");
		}
	}
}
