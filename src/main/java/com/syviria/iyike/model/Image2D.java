/*
 * A 2D image with position, size, appear type and resource path, built on BaseImage. The event
 * hooks forward to the inherited mContext: responseEvent asks it to show this image and
 * noResponseEvent asks it to hide it. This happens only when mContext is an ARInterface, so
 * position and size reach the screen only through that interface.
 */
package com.syviria.iyike.model;

import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;

public class Image2D extends BaseImage {
   private Vector2D mPosition = null ;
   private Size mSize = null ;
   /**
    * Defaults to DIRECTLY until setAppearType receives a known code.
    */
   private MXRConstant.APPEAR_TYPE mAppearType = MXRConstant.APPEAR_TYPE.DIRECTLY ;
   private String mResourcePath = null ;

   /**
    * @return the position
    */
   public Vector2D getPosition() {
      return mPosition;
   }

   /**
    * @param position the position to set
    */
   public void setPosition(Vector2D position) {
      this.mPosition = position;
   }

   /**
    * @return the size
    */
   public Size getSize() {
      return mSize;
   }

   /**
    * @param size the size to set
    */
   public void setSize(Size size) {
      this.mSize = size;
   }

   /**
    * @return the appearType
    */
   public MXRConstant.APPEAR_TYPE getAppearType() {
      return mAppearType;
   }

   /**
    * @param appearType the appearType to set
    */
   public void setAppearType(int appearType) {
	   // Maps codes 0 to 3 to UP_DOWN, LEFT_RIGHT, FADE_IN_OUT and DIRECTLY. Any other code leaves
	   // the current type unchanged: after setAppearType(2), calling setAppearType(7) keeps
	   // FADE_IN_OUT.
	   switch(appearType) {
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
			   break;
	   }
   }

   /**
    * @return the resourcePath
    */
   public String getResourcePath() {
      return mResourcePath;
   }

   /**
    * @param resourcePath the resourcePath to set
    */
   public void setResourcePath(String resourcePath) {
      this.mResourcePath = resourcePath;
   }

   @Override
   public void responseEvent() {
      showImage();
   }

   @Override
   public void noResponseEvent() {
      hideImage();
   }

   @Override
   public void print() {
      super.print();
      Log.v("Iyike", "mPosition:" + mPosition.toString() + "|mSize:" + mSize.toString() + "|mAppearType:" + mAppearType);
   }

   private void showImage() {
	   // instanceof is false for a null or non-ARInterface context, so the call is then silently
	   // skipped.
	   if(mContext instanceof ARInterface) {
		   ((ARInterface)mContext).showImage(this);
	   }
   }

   private void hideImage() {
	   if(mContext instanceof ARInterface) {
		   ((ARInterface)mContext).hideImage(this);
	   }

   }

}
