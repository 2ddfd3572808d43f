/*
 * Modal confirm dialog for logging out, with confirm and cancel buttons that initView wires after
 * onCreate inflates the layout. Cancel just closes it. Confirm, when the dialog was opened from
 * SettingActivity, finishes that activity and clears the avatar-changed flag and the cached
 * province list in MXRApplication before closing.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.SettingActivity;

public class LogoutAccountDialog extends Dialog implements View.OnClickListener{

    private Context mContext = null;
    public LogoutAccountDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public LogoutAccountDialog(Context context) {
        super(context,R.style.Model_Dialog_Transparent);
        mContext = context;
        Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog cannot be cancelled by the back key or an outside touch, one of the
        // two buttons must be pressed to leave it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout_account_layout);
        initView();
    }

    private void initView() {
        View confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(this);
        View cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view != null){
            switch (view.getId()) {
            case R.id.btn_cancel:
                dismissDialog();
                break;
            case R.id.btn_confirm:
                // With any other context, confirm only closes the dialog and changes no state.
                if(mContext instanceof SettingActivity){
                    ((SettingActivity) mContext).finishActivity();
                    ((MXRApplication) ((SettingActivity) mContext).getApplication()).setUserAvatarChanged(false);
                    ((MXRApplication) ((SettingActivity) mContext).getApplication()).setProvinceList(null);
                }
                dismissDialog();
               break;

            default:
                break;
            }
        }
    }
    
    private void dismissDialog(){
        if(isShowing()){
            dismiss();
        }
    }
}
