/*
 * Full-screen dialog that shows one image, either a bitmap handed in or one loaded from a file
 * path and turned upright from its stored orientation. The constructors record the source and the
 * screen size, then onCreate inflates the layout and initView decodes and displays the image. A
 * tap on the rotation icon toggles the whole root view between its normal layout and a 90-degree
 * turn. A tap anywhere on the root closes the dialog; it frees the bitmap only when the dialog
 * decoded it itself, and when shown over MXRARActivity it asks that activity to reset its state
 * and resume Unity.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MXRARActivity;
import com.syviria.iyike.util.ARUtil;

public class ImageViewDialog extends Dialog implements View.OnClickListener{

    private ImageView mImageView = null;
    private View mRootView = null;
    private String mPath = null;
    private Context mContext = null; 
    private Bitmap mBitmap = null;
    /**
     * The screen size is read once in the constructor, and the rotation toggle swaps these two
     * values to size the root view, so later display changes are not picked up.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private boolean mIsRotation = false;
    public ImageViewDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public ImageViewDialog(Context context,Bitmap bitmap) {
        super(context,R.style.Dialog_Transparent);
        mContext = context;
        mBitmap = bitmap;
        Window window = getWindow();
        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        window.setWindowAnimations(R.style.Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel and outside-touch both disabled, the back key does nothing and only a click
        // on the root view closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    
    public ImageViewDialog(Context context,String path) {
        super(context,R.style.Dialog_Transparent);
        mContext = context;
        mPath = path;
        Window window = getWindow();
        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        window.setWindowAnimations(R.style.Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_show_layout);
        initView();
    }

    private void initView() {
        mImageView = (ImageView)findViewById(R.id.iv_content);
        mRootView = findViewById(R.id.ll_rootview);
        mRootView.setOnClickListener(this);
        View rotationView = findViewById(R.id.iv_rotation);
        rotationView.setOnClickListener(this);
        // A non-empty path takes priority over a bitmap given to the constructor; only the path
        // constructor sets mPath, so each constructor leads to one branch.
        if(!TextUtils.isEmpty(mPath)){
            mBitmap = ARUtil.getInstance().createChangedImage(mPath);
            if(mBitmap != null){
                // The bitmap is rotated by the orientation reported for the file, and any value
                // other than 90, 180 or 270 leaves it as decoded. If decoding returns null, the
                // image view stays empty.
                switch (ARUtil.getInstance().getImageOrientation(mPath)) {
                case 90:
                    mBitmap = ARUtil.getInstance().rotate(mBitmap, 90);
                    break;
                case 180:
                    mBitmap = ARUtil.getInstance().rotate(mBitmap, 180);
                    break;
                case 270:
                    mBitmap = ARUtil.getInstance().rotate(mBitmap, 270);
                    break;
                }
                mImageView.setImageBitmap(mBitmap);
            }
        }else{
            if(mBitmap != null){
                mImageView.setImageBitmap(mBitmap);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        if(view != null){
            switch (view.getId()) {
            case R.id.ll_rootview:
                dismissDialog();
                break;
            case R.id.iv_rotation:
                // Each branch flips mIsRotation first, so repeated taps alternate between the two
                // layouts.
                if(mIsRotation){
                    mIsRotation = false;
                    mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight));
                    mRootView.setTranslationX(0);
                    mRootView.setTranslationY(0);
                    mRootView.setRotation(0);
                }else{
                    mIsRotation = true;
                    // Swapping width and height and then shifting lays the view out in landscape
                    // and moves its centre onto the screen centre, so the 90-degree turn around
                    // the default centre pivot fills the screen. On a 1080x1920 screen the params
                    // are 1920x1080 and the centre starts at (960,540); shifting by -420 and +420
                    // moves it to (540,960).
                    mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenHeight,mScreenWidth));
                    mRootView.setTranslationX(-(mScreenHeight - mScreenWidth)/2);
                    mRootView.setTranslationY((mScreenHeight - mScreenWidth)/2);
                    if(mContext instanceof MXRARActivity){
                        mRootView.setRotation(90);
                    }else{
                        mRootView.setRotation(90);
                    }
                }
                break;

            default:
                break;
            }
        }
    }
    
    private void dismissDialog(){
        // Only a bitmap decoded here from mPath is recycled, while a bitmap supplied by the caller
        // is just dropped and its lifetime stays with the caller.
        if(!TextUtils.isEmpty(mPath)){
            if(mBitmap != null && !mBitmap.isRecycled()){
                mBitmap.recycle();
                mBitmap = null;
            }
        }else{
            mBitmap = null;
        }
        if(mContext instanceof MXRARActivity){
            ((MXRARActivity) mContext).resetState();
            ((MXRARActivity) mContext).resumeUnity();
        }
        // The isShowing check means this can run after the dialog is already gone.
        if(isShowing()){
            dismiss();
        }
    }
}
