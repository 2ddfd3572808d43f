package com.syviria.iyike.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Hands back a loaded bitmap together with the view it was meant for.
 */
public interface ImgCallBack {
    /**
     * Set Bitmap
     * @param imgView
     * @param bitmap
     */
    public void resultImgCall(ImageView imgView, Bitmap bitmap);
}
