/*
 * Captures a single photo with the device camera and returns its saved path to the caller. The
 * activity builds the output path from the "path" extra and hosts a CameraSurfaceView that opens,
 * previews and releases the camera as its surface appears and goes away. It also tracks device
 * tilt from the accelerometer in mPhotoOrientation. A tap on take asks the view to capture; the
 * picture callback rotates the image by the tracked orientation, writes a JPEG and sets mIsTaked.
 * Complete then hands the path back through setResult, while cancel deletes any saved file before
 * finishing.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.util.AppWork;
import com.syviria.iyike.util.FileOperator;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.mcl.mclCamera;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCaptureActivity extends Activity implements OnClickListener, SensorEventListener {
	private SurfaceHolder mSurfaceHolder = null;
	private CameraSurfaceView mCameraSurface = null;
	private Button mCompleteBtn = null;
	private String mLatestPhotoPathName;

	private Dialog mTipDialog = null;
	/**
	 * Set only after a captured image has been written to disk; cancel and complete both rely on
	 * it to know whether the file exists.
	 */
	private boolean mIsTaked = false;
	
	private SensorManager mSensorManager = null;
	private boolean mIsMobileDevice = true;
	/**
	 * Rotation in degrees for the next capture; stays 90 until the accelerometer reports a reading
	 * inside one of the handled ranges.
	 */
	private int mPhotoOrientation = 90;
	private long mClickTime = 0;
	/**
	 * True from a take request until its picture callback runs or the camera is released, so take
	 * and complete are ignored while a capture is in flight.
	 */
	private boolean mIsTaking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_capture_layout);
		
		FrameLayout cameraContainer = (FrameLayout) findViewById(R.id.fl_camera_view);
		mCameraSurface = new CameraSurfaceView(this);
		
		mSurfaceHolder = mCameraSurface.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		cameraContainer.addView(mCameraSurface);
		
		View switchCameraView = findViewById(R.id.iv_camera_switch);
		View imageTakeView = findViewById(R.id.iv_camera_take);
		mCompleteBtn = (Button)findViewById(R.id.btn_camera_complete);
		mCompleteBtn.setEnabled(false);
		View cancelView = findViewById(R.id.btn_camera_cancel);
		
		switchCameraView.setOnClickListener(this);
		imageTakeView.setOnClickListener(this);
		mCompleteBtn.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			String imgPath = intent.getExtras().getString("path");
			if (imgPath != null) {
				// The extra is joined directly to the timestamp, so it acts as a path prefix;
				// without the extra this field stays null.
				mLatestPhotoPathName = imgPath + System.currentTimeMillis() + ".jpg";
			}
		}
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Registered here and unregistered only in onDestroy, so tilt is tracked for the whole
		// life of the activity, including while paused.
		mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		
		mIsMobileDevice = AppWork.isMobileDevice(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		boolean isUnityInit = false;
		
		if (getApplication() instanceof MXRApplication) {
			isUnityInit = ((MXRApplication)getApplication()).getIsUnityInit();
		}
		
		// The mclCamera instance is started again only when getIsUnityInit reports true and
		// mclCamera is not already working.
		if (isUnityInit && !mclCamera.isCameraWorking()) {
			mclCamera.getInstance(this).Start();
		}
		
		if (mTipDialog != null && mTipDialog.isShowing()) {
			mTipDialog.dismiss();
		}
		
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			// Taps within 400 ms of the last accepted one are dropped; for example, taps at 0 ms
			// and 250 ms run only the first.
			if (System.currentTimeMillis() - mClickTime < 400) {
				return;
			}
			
			mClickTime = System.currentTimeMillis();
			switch (view.getId()) {
			case R.id.iv_camera_switch:
				mCameraSurface.switchCamera();
				break;
				
			case R.id.btn_camera_cancel:
				if (mIsTaked) {
					// Deletion runs off the UI thread, and finish happens right away without
					// waiting for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileOperator.delFile(mLatestPhotoPathName);
						}
					}).start();
				}
				finish();
				break;
				
			case R.id.iv_camera_take:
				if (mIsTaking) {
					break;
				}
				mIsTaking = true;
				mCameraSurface.takePhoto();
				// The complete button is enabled as soon as capture is requested, before the file
				// exists; the mIsTaking check under complete covers that gap.
				mTipDialog = MethodUtil.getInstance().showToast(this, getString(R.string.take_image_complete_message), 2 * 1000);
				mCompleteBtn.setEnabled(true);
				mCompleteBtn.setTextColor(getResources().getColorStateList(R.color.select_btn_blue_white_color));
				mCompleteBtn.setBackgroundResource(R.drawable.select_btn_blue_white);
				break;
				
			case R.id.btn_camera_complete:
				if (mIsTaking) {
					break;
				}
				if (mIsTaked && !TextUtils.isEmpty(mLatestPhotoPathName)) {
					Intent intent = new Intent();
					intent.putExtra("name", mLatestPhotoPathName);
					// Result code 1 with the "name" extra is sent only when a file was saved;
					// otherwise the activity finishes without setting a result here.
					setResult(1, intent);
				}
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Values are gravity components in m/s², about ±9.8 on an axis at rest, so the ±5 limits
		// split each axis at roughly half of gravity.
		float x = event.values[0];
		float y = event.values[1];
		
		if (mIsMobileDevice) {
			// Branches are tested in order, so y matters only when x is within ±5; for example
			// x=0.3, y=-9.6 gives 270 here and 180 below, while x=0.3, y=9.6 gives 90. Readings
			// with x beyond ±10 match no branch and keep the previous value.
			if (x <= 5 && x >= -5 && y < -5 && y >= -10) {
				mPhotoOrientation = 270;
			} else if (x <= 5 && x >= -5) {
				mPhotoOrientation = 90;
			} else if (x < -5 && x >= -10) {
				mPhotoOrientation = 180;
			} else if (x <= 10 && x > 5) {
				mPhotoOrientation = 0;
			}
			
		} else {
			// Same ranges as above, with each result 90 degrees lower: 270 becomes 180, 90 becomes
			// 0, 180 becomes 90 and 0 becomes 270.
			if (x <= 5 && x >= -5 && y < -5 && y >= -10) {
				mPhotoOrientation = 180;
			} else if (x <= 5 && x >= -5) {
				mPhotoOrientation = 0;
			} else if (x < -5 && x >= -10) {
				mPhotoOrientation = 90;
			} else if (x <= 10 && x > 5) {
				mPhotoOrientation = 270;
			}
		}
	}
	
	/**
	 * Ties the android.hardware.Camera instance to the surface lifecycle: surfaceCreated opens the
	 * camera and attaches the preview, surfaceChanged applies sizes and starts previewing, and
	 * surfaceDestroyed releases it.
	 */
	class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
		private Camera mCamera;
		private final int DESIRED_WIDTH = 640;
		private final int DESIRED_HEIGHT = 480;
		/**
		 * Passed straight to Camera.open as a camera id; switchCamera flips it between 0 and 1.
		 */
		private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		private SurfaceHolder mHolder;
		
		public CameraSurfaceView(Context context) {
			super(context);
			mHolder = getHolder();
			mHolder.addCallback(this);
		}

		@SuppressWarnings("deprecation")
		public void surfaceCreated(SurfaceHolder holder) {
			mCamera = Camera.open(mCameraFacing);

			// Fixed at 90 for both cameras, whatever the current screen rotation.
			mCamera.setDisplayOrientation(90);
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				Log.e("Iyike", "surfaceCreated IOException error.");
				// On failure the camera is released and nulled so surfaceChanged skips parameter
				// setup and preview.
				mCamera.release();
				mCamera = null;
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			if (mCamera == null) {
				return;
			}
			setCameraParams();
			mCamera.startPreview();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			release();
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(mCamera != null) {
				// Any touch requests one autofocus pass with no completion callback.
				mCamera.autoFocus(null);
			}
			
			return super.onTouchEvent(event);
		}
		
		@SuppressWarnings("deprecation")
		public void switchCamera() {
			// With a single camera the call does nothing.
			if (getCameraNumber() > 1) {
				mCameraFacing = 1 - mCameraFacing;

				// The current camera is released before the other is opened; the preview is then
				// rebuilt on the same holder with fresh parameters.
				release();

				mCamera = Camera.open(mCameraFacing);

				mCamera.setDisplayOrientation(90);
				try {
					mCamera.setPreviewDisplay(mHolder);
				} catch (IOException e) {
					Log.e("Iyike", "switchCamera IOException error.");
				}
				setCameraParams();
				mCamera.startPreview();
			}
		}
		
		public void takePhoto() {
			mCamera.takePicture(null, null, new PictureCallback(){

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					try {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);	
						Matrix matrix = new Matrix();
						matrix.reset();
						
						// For any facing other than CAMERA_FACING_BACK, 90 and 270
						// are swapped, while 0 and 180 are applied unchanged.
						if (mCameraFacing != CameraInfo.CAMERA_FACING_BACK && mPhotoOrientation == 90) {
							matrix.postRotate(270);
						} else if (mCameraFacing != CameraInfo.CAMERA_FACING_BACK && mPhotoOrientation == 270) {
							matrix.postRotate(90);
						} else {
							matrix.postRotate(mPhotoOrientation);
						}
						
						// With filter true the pixels are resampled while rotating, and the
						// rotated copy replaces the decoded bitmap.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						
						File file = new File(mLatestPhotoPathName);
						BufferedOutputStream bos;
						bos = new BufferedOutputStream(new FileOutputStream(file));
						try {
							// Quality 100 is the highest JPEG setting; the stream is closed in
							// finally even if compression or flush throws.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
							bos.flush();
						} finally {
							bos.close();  
						}
						bitmap.recycle();

						// Reached only when decoding and writing both succeed; any exception
						// leaves mIsTaked unchanged.
						mIsTaked = true;
					} catch (Exception e) {
						Log.e("Iyike", "takePhoto Exception error.");
					}
					// Cleared on success or failure, and the preview is restarted because the
					// camera stops previewing after takePicture.
					mIsTaking = false;
					camera.startPreview();
				}
			});
		}
		
		public int findBackCamera() {
			// Returns the id of the first back-facing camera, or -1 when none is found or the SDK
			// is older than Gingerbread.
			int cameraId = -1;
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				CameraInfo info = new CameraInfo();
				int numberOfCameras = Camera.getNumberOfCameras();
				
				for ( int i = 0; i < numberOfCameras; i++ ) {
					Camera.getCameraInfo( i, info );
					if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
						cameraId = i;
						break;
					}
				}
			}
			
			return cameraId;
		}
		
		public int findFrontCamera() {
			// Same search as findBackCamera, for the first front-facing camera.
			int cameraId = -1;
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				CameraInfo info = new CameraInfo();
				int numberOfCameras = Camera.getNumberOfCameras();
				
				for ( int i = 0; i < numberOfCameras; i++ ) {
					Camera.getCameraInfo( i, info );
					if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
						cameraId = i;
						break;
					}
				}
			}
			
			return cameraId;
		}

		public int getCameraNumber() {
			return Camera.getNumberOfCameras();
		}
		
		@SuppressWarnings("deprecation")
		private void setCameraParams() {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				
				// Preview and picture share the size picked by getActualPreviewSize, so saved
				// photos have the preview resolution.
				Camera.Size actualSize = getActualPreviewSize(DESIRED_WIDTH, DESIRED_HEIGHT);
				Camera.Size bestSurfaceSize = getBestSurfaceSize(actualSize);

				parameters.setPreviewSize(actualSize.width, actualSize.height);
				parameters.setPictureSize(actualSize.width, actualSize.height);
				mCamera.setParameters(parameters);
				
				// Resizes this view to the scaled preview, centered in its parent, which can make
				// it larger than the screen on one axis.
				setLayoutParams(new FrameLayout.LayoutParams(bestSurfaceSize.width, bestSurfaceSize.height, Gravity.CENTER));
				
			} catch (Exception e) {
				// Any failure is only logged, leaving the camera with its previous parameters.
				Log.e("Iyike", "setCameraParams Exception error.");
			}
		}
		
		public Camera.Size getBestSurfaceSize(Camera.Size previewSize) {
			DisplayMetrics dm = new DisplayMetrics();     
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			
			int widthPixels = dm.widthPixels;
			int heightPixels = dm.heightPixels;
			float screenWidth = widthPixels;
			float screenHeight = heightPixels;
			float scale;
			
			// The preview width and height are swapped because the display is rotated 90 degrees.
			// For example, on 720x1280 with a 640x480 preview, 240 < 640, so scale = 1280/640 = 2
			// and the surface is 960x1280.
			if ((screenWidth - previewSize.height) > (screenHeight - previewSize.width) ) {
				scale = screenWidth / previewSize.height;
			} else {
				scale = screenHeight / previewSize.width;
			}
			
			int surfaceWidth = (int) (previewSize.height * scale);
			int surfaceHeight = (int) (previewSize.width * scale);
			
			return mCamera.new Size(surfaceWidth, surfaceHeight);
		}
		
		public Camera.Size getActualPreviewSize(int desiredWidth, int desiredHeight) {	
			// One specific Build.MODEL value asks for 768x432 instead of the requested size.
			if (Build.MODEL.equals("MI 2")) {
				desiredWidth = 768;
				desiredHeight = 432;
			}
			
			Camera.Size actualSize = mCamera.new Size(desiredWidth, desiredHeight);
			List<Camera.Size> supportedRes = mCamera.getParameters().getSupportedPreviewSizes();

			// Iterate through supportRes and find closest resolution
			ArrayList<Integer> dists = new ArrayList<Integer>(supportedRes.size());
			
			int i;
			for (i = 0; i < supportedRes.size(); i++) {
				dists.add(Integer.MAX_VALUE);
				// Only sizes at least as large as the request in both dimensions get a real score,
				// the squared distance; smaller ones keep Integer.MAX_VALUE. For 640x480, 800x600
				// scores 160²+120²=40000 and 1280x720 scores 467200, so 800x600 wins and 320x240
				// is never chosen.
				if ((supportedRes.get(i).width >= desiredWidth) && (supportedRes.get(i).height >= desiredHeight)) {
					int distWidth = supportedRes.get(i).width - desiredWidth;
					int distHeight = supportedRes.get(i).height - desiredHeight;
					dists.set(i, (distWidth * distWidth) + (distHeight * distHeight));
				}
			}
			int bestIndex = -1;
			int bestDist = Integer.MAX_VALUE;
			for (i = 0; i < supportedRes.size(); i++) {
				// Strict less-than keeps the earliest size on ties.
				if (dists.get(i) < bestDist) {
					bestIndex = i;
					bestDist = dists.get(i);
				}
			}
			// If no size qualifies, the requested size is returned unchanged.
			if (bestIndex >= 0 && dists.get(bestIndex) < Integer.MAX_VALUE) {
				actualSize.width = supportedRes.get(bestIndex).width; 
				actualSize.height = supportedRes.get(bestIndex).height;
			} else {
				Log.e("mxr", "CamLayer Could Not Find Suitable Camera Size");
			}

			return actualSize;
		}
		
		public void release() {
			// The null check makes repeated calls, as from switchCamera and then surfaceDestroyed,
			// a no-op after the first.
			synchronized (this) {
				try {
					if (mCamera != null) {
						mCamera.stopPreview();
						mCamera.setPreviewCallback(null);
						mCamera.release();
						mCamera = null;
						// Clearing mIsTaking here unblocks take and complete if a capture was
						// pending when the camera closed.
						mIsTaking = false;
					}
				} catch (Exception e) {
					Log.e("Iyike", "release Exception error.");
				}
			}
		}
	}
}
