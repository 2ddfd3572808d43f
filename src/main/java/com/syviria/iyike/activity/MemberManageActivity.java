/*
 * Lists a class's members and lets the user select several, then remove, mute or release them,
 * each after a confirm dialog. onCreate reads the class id and member count, builds the views and
 * empty lists, then loads members with a GET request. That request sends the class id encrypted by
 * Cryption and Base64-encoded. Tapping a row flips its isChecked flag and adds it to or drops it
 * from selectedMembers, except for members whose state is "CT". Each action button refuses to act
 * when nothing is selected. Back returns the class id and memberCount as an int, which
 * ClassManageDetailActivity.onActivityResult reads.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.syviria.iyike.R;
import com.syviria.iyike.adapter.MemberAdapter;
import com.syviria.iyike.model.TeacherClassMember;
import com.syviria.iyike.util.ActionCallback;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.util.MemberOperationListener;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.kobjects.base64.Base64;

public class MemberManageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MemberOperationListener ,ActionCallback{

	private Button backButton;
	ListView memberListView;
	ImageView deleteButton;
	Button shutUpButton, releaseButton;
	View lineView;
	Dialog loadingDialog = null;
	ArrayList<TeacherClassMember> members = null;
	ArrayList<TeacherClassMember> selectedMembers = null;
	MemberAdapter adapter = null;
	String classId;
	/**
	 * The last row tapped, recorded on every tap, including "CT" rows.
	 */
	private int selectedPosition=0;
	/**
	 * Codes the callbacks post to the handler.
	 */
	final int msgMembersLoaded = 1, msgLoadFailed = 7,msgMemberUpdate=6,
			msgListRefresh = 2, msgRemoved = 3,msgShutUp = 4, msgRelease = 5;

	/**
	 * Parsed from the text extra and returned as an int when back is pressed.
	 */
	int memberCount;
	private String creatorId;
	
	private long lastClickTime=0;
	
	/**
	 * Reset to a new empty buffer on every press of an action button, even when no member is
	 * selected.
	 */
	StringBuffer selectedIds = null;
	
	private Handler handler = new MemberManageHandler(this);

	private void showMessage(int messageId) {
		runOnUiThread(new MemberManageShowMessageTask(this,messageId));
	}		
	
	private void showNotice(int messageId) {
		runOnUiThread(new MemberManageNoticeTask(this,messageId));
	}
	
	/**
	 * Shows the loading message first; with no network info nothing is queued, and a network error
	 * tip replaces the message.
	 */
	final void loadMembers(){
		showMessage(R.string.loading_message);
		if (NetworkChecker.getInstance().getNetworkInfo(this) != null) {
			// The classID query value is the class id passed through Cryption.encryption and then
			// Base64.encode.
			ApiRequest request = new ApiRequest(
	        Request.Method.GET,
	        "http://api.classroom.example/Api/Class/GetClassMemberByClassID/?classID="+Base64.encode(Cryption.encryption(classId, true)),
			null,
			new MemberLoadSuccessListener(this),
			new MemberLoadErrorListener(this)
	        );
	        RequestManager.getInstance().getRequestQueue().add(request);
		}else{
			dismissLoadingDialog();
			showErrorDialog("网络异常");			
		}
	}
	 private void showErrorDialog(String message) {
		 if(!TextUtils.isEmpty(message)){
	    	dismissLoadingDialog();
	    	loadingDialog=DialogFactory.getInstance().showTipDialog(MemberManageActivity.this, message);
		 }
	}
	 private void readIntentExtras(){
		Intent intent = getIntent();
		classId = intent.getStringExtra("classID");
		// Integer.parseInt throws if the extra is missing or not numeric;
		// ClassManageDetailActivity sends the text of its member count view.
		memberCount = Integer.parseInt(intent.getStringExtra("classMemberNum")); 
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_cls_member_back);
		memberListView = (ListView) findViewById(R.id.lv_memeber_list);
		deleteButton = (ImageView) findViewById(R.id.btn_delete);
		shutUpButton = (Button) findViewById(R.id.btn_shutup);
		releaseButton = (Button) findViewById(R.id.btn_release);
		lineView = findViewById(R.id.view_line);
		// Both lists are created here, so onCreate must call initViews before loadMembers and
		// before any row is tapped.
		selectedMembers = new ArrayList<TeacherClassMember>();
		members = new ArrayList<TeacherClassMember>();

		creatorId = UserSession.getInstance(this).getUserId();

		memberListView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shutUpButton.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
	}

	/**
	 * Does the same as dismissDialog below; both close loadingDialog if it is showing.
	 */
	final void dismissLoadingDialog(){
		if(loadingDialog!=null&&loadingDialog.isShowing())
	    	loadingDialog.dismiss();
	}
    
	final void dismissDialog(){
		if(loadingDialog!=null&&loadingDialog.isShowing())
	    	loadingDialog.dismiss();
	}
	
	@Override
	public void onMemberRemoved(){
		if(this!=null){
	    	showNotice(R.string.remove_completed);
	    	if(handler!=null)
		    	handler.sendEmptyMessage(msgRemoved);
		}
	}
	
	@Override
	public void onRemoveError(String error){
	}
	
	@Override
	public void onMemberShutUp(){
		if(this!=null){
	    	showNotice(R.string.shutup_completed);
	    	if(handler!=null)
		    	handler.sendEmptyMessage(msgShutUp);
		}
	}
	
	@Override
	public void onShutUpError(String error){
	}
	
	@Override
	public void onClick(View v) {
		if((System.currentTimeMillis() - lastClickTime) < 500){
	    	return;
	    }
	    lastClickTime=System.currentTimeMillis();
		if (v != null) {
			// Back always returns RESULT_OK, with memberCount as the int that
			// ClassManageDetailActivity reads with getIntExtra.
			if (v.getId() == R.id.btn_cls_member_back) {
				Intent intent = new Intent();
				intent.putExtra("classID", classId);
				intent.putExtra("classMemberNum", memberCount);
				setResult(RESULT_OK, intent);
				MemberManageActivity.this.finish();
				return;
			} else if (v.getId() == R.id.btn_release) {
				selectedIds = new StringBuffer();
				// With no member selected, only a notice is shown; otherwise the confirm dialog's
				// listener takes over.
				if (selectedMembers.size() == 0) {
					showNotice(R.string.choose_member);
				} else {
					   ConfirmDialog releaseDialog=new ConfirmDialog(MemberManageActivity.this);
					   releaseDialog.show();
					   releaseDialog.setMessage(R.string.release_student);
					   releaseDialog.setOnConfirmListener(new MemberReleaseListener(this));
				}
			} else if (v.getId() == R.id.btn_shutup) {
				selectedIds = new StringBuffer();
				if (selectedMembers.size() == 0) {
					showNotice(R.string.choose_member);
				} else {
				       ConfirmDialog shutUpDialog=new ConfirmDialog(MemberManageActivity.this);
				       shutUpDialog.show();
				       shutUpDialog.setMessage(R.string.shutup_student);
				       shutUpDialog.setOnConfirmListener(new MemberShutUpTaskListener(this));	
				}
			} else if (v.getId() == R.id.btn_delete) {
				// Delete has the same select-then-confirm flow as release and mute, with its own
				// message and listener.
				selectedIds = new StringBuffer();
				if (selectedMembers.size() == 0) {
					showNotice(R.string.choose_member);
				} else {
				       ConfirmDialog removeDialog=new ConfirmDialog(MemberManageActivity.this);
				       removeDialog.show();
				       removeDialog.setMessage(R.string.tip_remove_member);
				       removeDialog.setOnConfirmListener(new MemberDeleteListener(this));
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole screen uses the class_member_list_item layout.
		setContentView(R.layout.class_member_list_item);
		readIntentExtras();
		initViews();
		loadMembers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes members directly, so the adapter's rows must match this list's
		// order.
		TeacherClassMember memeber = members.get(position);
		selectedPosition=position;
		// the class teacher ("CT") cannot be selected
		if (!"CT".equals(
            memeber.getState())) {
			// The flag toggles: 0 becomes 1 and the member is added; tapping again turns 1 back
			// into 0 and removes it by equality.
			if (memeber.getIsChecked() == 0) {
				memeber.setIsChecked(1);
				selectedMembers.add(memeber);
			} else {
				memeber.setIsChecked(0);
				selectedMembers.remove(memeber);
			}
		}
		// The list is redrawn on every tap, even for "CT" rows that stay unchanged.
		adapter.notifyDataSetChanged();
	}
	
	//***************--Statistics--********************/
    
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with onResume.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
   
}
