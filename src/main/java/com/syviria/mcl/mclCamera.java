/*
 * Owns one Android Camera, shared through static fields and a singleton view, opens it at the
 * supported preview size closest to a requested size, and hands each preview frame to
 * mcl.mclTransferCamImg. Init closes any open camera, opens the one at camFacing, attaches a
 * SurfaceTexture, picks the size and queues one of two frame buffers; Start starts preview,
 * reopening through Init if needed. Stop, Release and chageFacing stop, close or reopen the camera
 * under the instance lock, and the surface callbacks drive Init, Start and Release. An optional
 * listener hears of open failures and successful starts.
 */
package com.syviria.mcl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syviria.mclswig.mcl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class mclCamera extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback{
	private SurfaceHolder mHolder;
	/**
	 * Static, so the static isCameraWorking and GetSupportedResolutions see the same camera; null
	 * means none is open.
	 */
	private static Camera mCamera = null;
	/**
	 * Last requested size, kept so Start can reopen the camera through Init with it.
	 */
	private static int width = 480;
	private static int height = 360;
	private static boolean mIsReadyForAutoFocus = false;
	private static boolean mCanSupportAutoFocus = false;
	private static int camFacing = 0;
	private static IMXRCameraListener camListener = null;	
	
	/**
	 * Two preview buffers; onPreviewFrame alternates camDataBufferID between index 0 and 1.
	 */
	private byte[][] camData = null;
	private int camDataBufferID = 0;
	private mclSize CamSizeDesired = new mclSize();
	private mclSize CamSizeActual = new mclSize();
	private static SurfaceTexture Tex;
	private static mclCamera myMCLCamera;
	private mclCamera(Context context) {
		super(context);
		Log.i("libmcl", "CamLayer");
		mHolder = getHolder();
		mHolder.addCallback(this);
	}
	
	/**
	 * Creates the single instance on first use; later calls ignore their context and return the
	 * same object.
	 */
	public static mclCamera getInstance(Context context){
		if(myMCLCamera == null){
			myMCLCamera = new mclCamera(context);
		}
		return myMCLCamera;
	}
	public void setListener(IMXRCameraListener listener)
	{
		camListener = listener;
	}
	
	public void Init(int Width, int Height)
	{
		Log.i("libmcl", "CamLayer Init");
	    synchronized (this) {
		    // An already open camera is stopped and released first, so the reopen does not collide
		    // with a camera this class still holds.
		    if (mCamera != null) {
		    	mCamera.stopPreview();
		    	mCamera.setPreviewCallback(null);
		    	mCamera.release();
		    	mCamera = null;
		    }

			width = Width;
			height = Height;

			CamSizeDesired.Set(Width, Height);
			try{
				mCamera = Camera.open(camFacing);
			}catch(RuntimeException e)
			{
				if (camListener != null) {
					camListener.onCameraOpenFailed(e.getMessage());
				}
				
				Release();
				
				return;
			}

			if (mCamera != null)
			{
				//set the SurfaceTexture to camera
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					try{
						// The preview needs an output target; this texture serves as one in place
						// of an on-screen surface.
						Tex = new SurfaceTexture(-1);
						mCamera.setPreviewTexture(Tex);
					}catch(IOException e){
						if (camListener != null) {
							camListener.onCameraOpenFailed(e.getMessage());
						}

						Release();

						return;
					}
				}
				
				CamSizeActual = InitGetBestCameraDimemsions(CamSizeDesired);

				Log.i("libmcl", "CamLayer Desired Size: " + CamSizeDesired.Width + "x" + CamSizeDesired.Height);
				Log.i("libmcl", "CamLayer Actual Size: " + CamSizeActual.Width + "x" + CamSizeActual.Height);

			    // Two bytes per pixel for each buffer: 640x480 gives 614400 bytes.
			    camData = new byte[2][CamSizeActual.Width * CamSizeActual.Height * 2];
			    Camera.Parameters params = mCamera.getParameters();
			    
			    // set preview size
			    params.setPreviewSize(CamSizeActual.Width, CamSizeActual.Height);
			    // check if camera supports auto focus
			    List<String> FocusModes = params.getSupportedFocusModes();
			    if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) { 
			    	mCanSupportAutoFocus = true;
			    }
			    mCamera.setParameters(params);

			    // Only one buffer is queued here; onPreviewFrame queues the other after each
			    // frame.
			    mCamera.addCallbackBuffer(camData[camDataBufferID]);
			    mCamera.setPreviewCallbackWithBuffer(this);
			}
	    }
	}

	public void Start()
	{
		Log.i("libmcl", "CamLayer Start");
	    synchronized (this) {
		    if (mCamera != null) {
		    	mCamera.startPreview();
		    } else {
		    	// With no open camera, Start reopens it through Init at the last requested size
		    	// and starts preview only if that open succeeded.
		    	Init(width, height);
		    	if (mCamera != null){
			    	mCamera.startPreview();
		    	}
		    }
		    if (mCamera != null) {
		    	// Auto focus is allowed, and the listener told of success, only once a camera is
		    	// open and previewing.
		    	mIsReadyForAutoFocus = true;
				if (camListener != null) {
					camListener.onCameraOpenCompleted();
				}
		    }
	    }
	}
	
	public void Stop()
	{
	    Log.i("libmcl", "CamLayer Stop");
	    mIsReadyForAutoFocus = false;

	    synchronized (this) {
	    	if (mCamera != null) mCamera.stopPreview();
	    }
	}
	
	public void Release()
	{
	    	Log.i("libmcl", "CamLayer Release");
		mIsReadyForAutoFocus = false;

		synchronized (this) {
			try {
				if (mCamera != null)
				{
					mCamera.stopPreview();
					mCamera.setPreviewCallback(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Tex.release();
					}
					Tex = null;
					mCamera.release();
					mCamera = null;
				}
			}
			catch (Exception e) {
				Log.e("Camera", e.getMessage());
			}
		}
	}

	public static boolean isCameraWorking()
	{
		return mCamera != null;
	}
	
	public static String GetSupportedResolutions()
	{
		Log.i("libmcl", "CamLayer GetSupportedResolutions");
		String SupportedResolutions = "";
		// If no camera is open, the one at camFacing is opened just for the query and released
		// afterwards, leaving the shared camera untouched.
		Camera Cam = mCamera != null ? mCamera : Camera.open(camFacing);
		for (Camera.Size Size : Cam.getParameters().getSupportedPreviewSizes()) {
			// Builds a comma-separated list such as "1280x720,640x480"; the result is empty if no
			// sizes are reported.
			SupportedResolutions += (SupportedResolutions.length() > 0 ? "," : "") + Size.width + "x" + Size.height;
		}
		if (Cam != mCamera) Cam.release();
		return SupportedResolutions;
	}
	
	public mclSize getActualCameraSize()
	{
		return CamSizeActual;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    Log.i("libmcl", "CamLayer surfaceChanged");
		this.Start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    Log.i("libmcl", "CamLayer surfaceCreated");
		Init(CamSizeDesired.Width, CamSizeDesired.Height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    Log.i("libmcl", "CamLayer surfaceDestroyed");
		this.Release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		mcl.mclTransferCamImg(CamSizeActual.Width, CamSizeActual.Height, CamSizeDesired.Width, CamSizeDesired.Height, data);

		// alternate between the two preview buffers
		camDataBufferID = (camDataBufferID + 1) & 1;
		// Queues the other buffer once the current frame is handed on; the index runs 0, 1, 0, 1
		// because (1+1)&1 is 0.
		mCamera.addCallbackBuffer(camData[camDataBufferID]);
	}
	

	/**
	 * Picks the supported preview size, at least as large as the desired one in both dimensions,
	 * with the smallest squared distance. For desired 640x480 and sizes 1280x720, 800x600 and
	 * 320x240, the distances are 640²+240² = 467200, 40000 and MAX_VALUE (too small), so 800x600
	 * wins. Ties keep the earlier size. When no size is large enough, the largest by area is used;
	 * with no sizes at all the result stays 0x0.
	 */
	public mclSize InitGetBestCameraDimemsions(mclSize SizeDesired)
	{
		mclSize SizeActual = new mclSize();
		List<Camera.Size> SupportedRes = mCamera.getParameters().getSupportedPreviewSizes();
		
		ArrayList<Integer> Dists = new ArrayList<Integer>(SupportedRes.size());
		
		int i = 0;
		for (i=0; i < SupportedRes.size(); ++i)
		{
			Dists.add(Integer.MAX_VALUE);
			if (SupportedRes.get(i).width >= SizeDesired.Width &&
				SupportedRes.get(i).height >= SizeDesired.Height)
			{
				int DistWidth = SupportedRes.get(i).width - SizeDesired.Width;
				int DistHeight = SupportedRes.get(i).height - SizeDesired.Height;
				Dists.set(i, DistWidth*DistWidth + DistHeight*DistHeight);
			}
		}
		
		int Index = -1;
		int IndexDist = Integer.MAX_VALUE;
		for (i=0; i < SupportedRes.size(); ++i)
		{
			if (Dists.get(i) < IndexDist)
			{
				Index = i;
				IndexDist = Dists.get(i);
			}
		}
		
		if (Index >= 0 && Dists.get(Index) < Integer.MAX_VALUE)
		{
			SizeActual.Set(SupportedRes.get(Index).width, SupportedRes.get(Index).height);
		}
		else
		{
			Log.i("libmcl", "CamLayer Could Not Find Suitable Camera Size");
			for (Camera.Size Size : SupportedRes)
			{
				if (Size.width * Size.height > SizeActual.Width * SizeActual.Height)
				{
					SizeActual.Set(Size.width, Size.height);
				}
			}
		}
		
		return SizeActual;
	}
	
	/**
	 * Returns 1 when the device reports more than one camera and 0 otherwise, without checking
	 * which way any camera faces; before Gingerbread it is always 0.
	 */
	public int hasFrontCamera() {
	    // Find the total number of cameras available
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		    int numberOfCameras = Camera.getNumberOfCameras();
		    if (numberOfCameras > 1)
		    {
			    return 1;
		    }
	    }
	    return 0;
	}

	/**
	 * Returns the id of the first back-facing camera, or -1 if there is none or on releases before
	 * Gingerbread; findFrontCamera does the same for front-facing cameras.
	 */
	public int findBackCamera() { 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo(); 
			int cameraCount = Camera.getNumberOfCameras(); 
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) 
			{ 
				Camera.getCameraInfo( camIdx, cameraInfo ); 
				if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) 
				{ 
					return camIdx; 
				} 
			} 
		}
		return -1; 
	}

	public int findFrontCamera() { 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo(); 
			int cameraCount = Camera.getNumberOfCameras(); 
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) 
			{ 
				Camera.getCameraInfo( camIdx, cameraInfo ); 
				if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) 
				{ 
					return camIdx; 
				} 
			} 
		}
		return -1; 
	}

	/**
	 * Closes the current camera, reopens the one with id FaceType, resets its preview size and
	 * buffers, and restarts preview through Start. On open failure the listener is told and
	 * mCamera stays null; an IOException from setPreviewTexture is only printed.
	 */
	public void chageFacing(int FaceType)
	{
		mIsReadyForAutoFocus = false;

		synchronized (this) {
			Log.i("mxr", "chageFacing called.............");
			if (mCamera != null)
			{
				mCamera.cancelAutoFocus();
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Tex.release();
				}

				mCamera.release();
				mCamera = null;
			}

			camFacing = FaceType;
			try {
				mCamera = Camera.open(FaceType);
			} catch (RuntimeException e) {
				if (camListener != null) {
					camListener.onCameraOpenFailed(e.getMessage());
				}
				return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				try {
					Tex = new SurfaceTexture(1);
					mCamera.setPreviewTexture(Tex);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mCamera != null) {
				CamSizeActual = InitGetBestCameraDimemsions(CamSizeDesired);
				Log.i("libmcl", "CamLayer Desired Size: " + CamSizeDesired.Width + "x" + CamSizeDesired.Height);
				Log.i("libmcl", "CamLayer Actual Size: " + CamSizeActual.Width + "x" + CamSizeActual.Height);

				// These buffers hold 3/2 bytes per pixel: 640x480 gives 460800 bytes.
				camData = new byte[2][CamSizeActual.Width * CamSizeActual.Height * 3 / 2];
				Camera.Parameters Params = mCamera.getParameters();

				Params.setPreviewSize(CamSizeActual.Width, CamSizeActual.Height);
				mCamera.setParameters(Params);

				mCamera.addCallbackBuffer(camData[camDataBufferID]);
				mCamera.setPreviewCallbackWithBuffer(this);
			}

			Start();
		}
	}

	/**
	 * Requests focus only when a camera is open, it supports FOCUS_MODE_AUTO and preview has been
	 * started; it passes no callback.
	 */
	public void autoFocus()
	{
		if (mCamera != null && mCanSupportAutoFocus && mIsReadyForAutoFocus)
		{
			mCamera.autoFocus(null);
		}
	}
}
