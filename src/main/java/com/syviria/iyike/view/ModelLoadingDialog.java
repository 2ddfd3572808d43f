/*
 * Non-cancelable transparent dialog that shows a spinning image while something loads; onCreate
 * inflates the layout and starts the rotateloading animation on it. It has no dismiss logic of its
 * own, so whoever shows it must also close it.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syviria.iyike.R;

public class ModelLoadingDialog extends Dialog{

    private Context mContext = null;
    public ModelLoadingDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
    
    public ModelLoadingDialog(Context context) {
        super(context,R.style.Model_Dialog_Transparent);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // initView needs mContext to load the animation.
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_model_loading_layout);
        initView();
    }

    private void initView() {
        ImageView loadImage = (ImageView)findViewById(R.id.iv_loading);
        // Both constructors set mContext, so the animation loads whichever constructor built the
        // dialog.
        Animation loadAnamation = AnimationUtils.loadAnimation(mContext, R.anim.rotateloading);
        loadImage.startAnimation(loadAnamation);
    }
}
