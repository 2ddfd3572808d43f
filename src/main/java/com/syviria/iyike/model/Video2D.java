/*
 * Describes a 2D video with a position, a size and an appearance type, and passes event responses
 * on to its hosting context. When the event is answered, responseEvent asks the context to show
 * this video, and noResponseEvent asks it to hide the video. Both calls do nothing unless the
 * inherited mContext implements ARInterface.
 */
package com.syviria.iyike.model;

import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;

public class Video2D extends BaseVideo {

    private Vector2D mPosition = null;
    private Size mSize = null;
    /**
     * Starts as DIRECTLY, which stays in place if setAppearType only ever receives unknown codes.
     */
    private MXRConstant.APPEAR_TYPE mAppearType = MXRConstant.APPEAR_TYPE.DIRECTLY;

    public Vector2D getPosition() {
        return mPosition;
    }

    public void setPosition(Vector2D position) {
        this.mPosition = position;
    }

    public Size getSize() {
        return mSize;
    }

    public void setSize(Size size) {
        this.mSize = size;
    }

    public MXRConstant.APPEAR_TYPE getAppearType() {
        return mAppearType;
    }

    /**
     * Maps integer codes to APPEAR_TYPE: 0 is UP_DOWN, 1 is LEFT_RIGHT, 2 is FADE_IN_OUT and 3 is
     * DIRECTLY. Any other code, for example 7, leaves the current value unchanged.
     */
    public void setAppearType(int appearType) {
        switch (appearType) {
            case 0:
                mAppearType = MXRConstant.APPEAR_TYPE.UP_DOWN;
                break;
            case 1:
                mAppearType = MXRConstant.APPEAR_TYPE.LEFT_RIGHT;
                break;
            case 2:
                mAppearType = MXRConstant.APPEAR_TYPE.FADE_IN_OUT;
                break;
            case 3:
                mAppearType = MXRConstant.APPEAR_TYPE.DIRECTLY;
            default:
                break;
        }
    }

    @Override
    public void responseEvent() {
        showVideo();
    }

    @Override
    public void noResponseEvent() {
        hideVideo();
    }

    @Override
    public void print() {
        super.print();
        Log.v("Iyike", "mPosition:" + mPosition + "|mSize:" + mSize + "|mAppearType:" + mAppearType);
    }

    /**************************       Private       **************************/

    private void showVideo() {
        // instanceof is false for a null mContext, so this is a no-op when there is no context or
        // when the context is not an ARInterface.
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).showVideo(this);
        }
    }

    private void hideVideo() {
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).hideVideo(this);
        }
    }
}
