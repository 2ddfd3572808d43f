/*
 * Asks for a class's join password and sends a POST join request through the shared Volley request
 * queue. The answer goes to success and error listeners built around this activity. onCreate reads
 * the class id, class name, isJoin flag and teacher id from the intent before initViews, which
 * puts the class name in the title. The screen finishes when a child activity started with request
 * code 0 or 1 returns OK. Two dialog references, loadingDialog and tipDialog, are both closed in
 * onDestroy.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.umeng.analytics.MobclickAgent;

public class JudgePwdActivity extends Activity implements View.OnClickListener{

	private Button confirmButton,backButton;
	private TextView titleView;
    EditText pwdEdit;
	String classId,creatorId;
	String isJoin;
	String className;
	/**
	 * Message codes for the handler created below with this activity.
	 */
	final int msgJoinSucceeded=10,msgJoinFailed=20;	
    private Dialog loadingDialog;
    Dialog tipDialog;
	
	/**
	 * Click debounce: clicks within 500 ms of the last accepted one are dropped.
	 */
	private long lastClickTime=0;
	String teacherId;
	
	Handler handler=new JudgePwdHandler(this);
	
	 /**
	  * Must run after onCreate reads the extras, because the title uses className.
	  */
	 private void initViews(){
		 pwdEdit=(EditText)findViewById(R.id.et_pwd);
		 confirmButton=(Button) findViewById(R.id.btn_confirm_add);
		 backButton=(Button)findViewById(R.id.btn_edit_back);
		 creatorId = UserSession.getInstance(this).getUserId();
		 
		 titleView=(TextView)findViewById(R.id.tv_title_class);
         titleView.setText(className);
		 
		 
		 confirmButton.setOnClickListener(this);
		 backButton.setOnClickListener(this);
	 }
    
	private void showMessage(int resId){
		runOnUiThread(new JudgePwdShowMessageTask(this,resId));
	}
  
	/**
	 * A null or empty message is ignored; otherwise the showing dialog is closed and replaced by a
	 * tip dialog.
	 */
	private void showErrorDialog(String message){
		if(!TextUtils.isEmpty(message)){
		    dismissLoadingDialog();
		    loadingDialog=DialogFactory.getInstance().showTipDialog(JudgePwdActivity.this, message);
		}
	}
	
	/**
	 * The loading message is shown first; without network info no request is queued, and a network
	 * error tip replaces it.
	 */
	private void requestJoinClass() {
		showMessage(R.string.loading_message);
		if(NetworkChecker.getInstance().getNetworkInfo(JudgePwdActivity.this)!=null)
	 	 {
			// The request gets the activity and a null body, and its outcome is delivered to the
			// two listeners.
			JudgePwdRequest request=new JudgePwdRequest(
					JudgePwdActivity.this,
					Request.Method.POST,
					"http://api.classroom.example/Api/Class/takePartInClass/",
					null,
					new JudgePwdSuccessListener(this),
					new JudgePwdErrorListener(this)
		 	   );		
		     RequestManager.getInstance().getRequestQueue().add(request);
	 	 }
		else
		{
			dismissLoadingDialog();
			showErrorDialog("网络异常");
		}
	}
	 
	 final void dismissLoadingDialog(){
         if(loadingDialog!=null&&loadingDialog.isShowing())
    	    loadingDialog.dismiss();
     }
	 
	 /**
	  * Hides tipDialog but leaves its reference in place.
	  */
	 final void dismissTipDialog(){
		if(tipDialog!=null&&tipDialog.isShowing()){
			tipDialog.dismiss();
		}
	}
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 0 and 1 with RESULT_OK close this screen; anything else is ignored.
		if(resultCode==RESULT_OK){
			switch(requestCode) {
			case 0:
			case 1:
				finish();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	    if((System.currentTimeMillis() - lastClickTime) < 500){
	    	return;
	    }
	    lastClickTime=System.currentTimeMillis();
	    if(v!=null){
           switch(v.getId()){
    		case R.id.btn_edit_back:
                JudgePwdActivity.this.finish();
                break;
    		// Confirm sends the join request straight away, with no check on the password field
    		// here.
    		case R.id.btn_confirm_add:
            	   requestJoinClass();
                	break;
           }
	  }
	}
	 
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_judge_layout);	
		
	    Intent intent=getIntent();
	    isJoin=intent.getStringExtra("isJoin");
	    classId=intent.getStringExtra("classID");
	    className=intent.getStringExtra("className");
	    // The teacher id is read here but not used by the code shown in this class.
	    teacherId = intent.getStringExtra("teacherID");
	    
	    initViews();
	 }
	
	 @Override
	 protected void onDestroy(){
		 // Both dialogs are closed before super.onDestroy.
		 dismissLoadingDialog();
		 dismissTipDialog();
		 super.onDestroy();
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
