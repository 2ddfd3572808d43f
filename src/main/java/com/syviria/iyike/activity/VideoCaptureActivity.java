/*
 * Records a short video from the device camera into an MP4 file named from the launching intent's
 * "path" extra, and hands that name back as the activity result. The inner CameraSurfaceView
 * opens, sizes and releases cameras, while the activity drives MediaRecorder from the shoot
 * button, a 30-second countdown that stops recording on its own, and the recorder error callback.
 * The accelerometer listener keeps mVideoOrientation current, so each recording gets a rotation
 * hint. mCamera is shared by the activity and the surface view: starting or stopping a recording
 * releases the current camera and opens a new one, either for the recorder or for plain preview.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.AppWork;
import com.syviria.iyike.util.FileOperator;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.mcl.mclCamera;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoCaptureActivity extends Activity implements
		View.OnClickListener, MediaRecorder.OnErrorListener, SensorEventListener {
	/**
	 * Created fresh for each recording in startRecord and set back to null once stopRecord or
	 * onError has released it.
	 */
	private MediaRecorder mMediaRecorder;
	/**
	 * The camera currently open. surfaceCreated, startRecord, switchCamera and restartNormalCamera
	 * each replace it with a newly opened instance.
	 */
	private Camera mCamera;
	private CameraSurfaceView mCameraSurface;
	private SurfaceHolder mSurfaceHolder;
	private View mSwitchCameraView, mShootView;
	private Button mCompleteBtn;
	/**
	 * Output file name built once in onStart. It stays null when the intent has no "path" extra.
	 */
	private String mLatestVideoPathName;
	/**
	 * True only between a successful MediaRecorder.start() and stopRecord or onError. It decides
	 * whether the shoot button starts or stops a recording, and it guards stopRecord.
	 */
	private boolean mIsRecording = false;
	/**
	 * Rotation in degrees (0, 90, 180 or 270), written by onSensorChanged and read by startRecord
	 * as the orientation hint. It starts at 90 until the first sensor event lands in one of the
	 * ranges.
	 */
	private int mVideoOrientation = 90;
	private Dialog mTipDialog;
	private TextView mDownCountView;
	private VideoDownTimer mVideoDownTimer;
	private SensorManager mSensorManager;
	/**
	 * Chooses which of the two sensor-to-angle tables onSensorChanged applies.
	 */
	private boolean mIsMobileDevice = true;
	/**
	 * Time of the last accepted click, used by the three-second click throttle in onClick.
	 */
	private long mClickTime = 0L;

	/**
	 * No camera is opened here. surfaceCreated opens it once the surface added to fl_camera_view
	 * exists. The accelerometer listener is registered here and removed in onDestroy, so
	 * orientation is tracked for the whole life of the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_capture_layout);

		FrameLayout layout = (FrameLayout) findViewById(R.id.fl_camera_view);
		//  Create a preview view.
		mCameraSurface = new CameraSurfaceView(this);
		//  Get the SurfaceHolder.
		mSurfaceHolder = mCameraSurface.getSurfaceHolder();
		//  Set the color format.
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		//  Show the preview on the main UI.
		layout.addView(mCameraSurface);

		mSwitchCameraView = findViewById(R.id.iv_camera_switch);
		mShootView = findViewById(R.id.iv_camera_shoot);
		mCompleteBtn = (Button) findViewById(R.id.btn_camera_complete);
		// Complete stays disabled until a recording has been stopped, by hand or by the countdown.
		mCompleteBtn.setEnabled(false);
		View cancelButton = findViewById(R.id.btn_camera_cancel);
		mDownCountView = (TextView) findViewById(R.id.tv_down_count);

		mSwitchCameraView.setOnClickListener(this);
		mShootView.setOnClickListener(this);
		mCompleteBtn.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		mSensorManager = (SensorManager) getSystemService(
				Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(
				Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		mIsMobileDevice = AppWork.isMobileDevice(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		//  Get the path.
		Intent intent = getIntent();
		if(intent != null){
			String path = intent.getStringExtra("path");
			if(path != null){
				// The name is made once, on the first onStart, so returning to this screen keeps it:
				// path + current millis + ".mp4". Without a "path" extra the name stays null.
				if (mLatestVideoPathName == null)
				mLatestVideoPathName = new StringBuilder(path)
						.append(System.currentTimeMillis()).append(".mp4")
						.toString();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs its teardown in order. When the application is an MXRApplication whose getIsUnityInit()
	 * is true and mclCamera.isCameraWorking() is false, it calls Start() on the mclCamera
	 * instance. It then closes the tip dialog, cancels the countdown and stops any recording still
	 * running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		boolean isUnityInit = false;
		if(getApplication() instanceof MXRApplication){
			isUnityInit = ((MXRApplication)getApplication()).getIsUnityInit();
		}
		if(isUnityInit && !mclCamera.isCameraWorking()){
			mclCamera.getInstance(VideoCaptureActivity.this).Start();
		}
		if(mTipDialog != null && mTipDialog.isShowing()){
			mTipDialog.dismiss();
		}
		// Clearing the counting flag before cancel() makes any onTick or onFinish that is already
		// queued do nothing.
		if(mVideoDownTimer != null && mVideoDownTimer.isCounting()){
			mVideoDownTimer.setCounting(false);
			//  Stop the timer.
			mVideoDownTimer.cancel();
		}
		//  Stop the recording.
		stopRecord();
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Calls follow the order MediaRecorder requires: camera, sources, format and encoders (or a
	 * profile), output file, preview surface, orientation, prepare, start. The camera must be
	 * unlocked before setCamera hands it to the recorder. The caller releases the preview camera
	 * first, because a new camera is opened here with Camera.open.
	 */
	private void startRecord() {
		try {
			// A previous take under the same name is deleted first, so each new take replaces the
			// last one.
			if(FileOperator.isFileExist(mLatestVideoPathName)){
				FileOperator.delFile(mLatestVideoPathName);
			}

			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.reset();
			//  Set the recorder camera.
			mCameraSurface.setRecorderCamera(true);
			mCamera = mCameraSurface.createCamera(mSurfaceHolder);
			//  Set the preview camera parameters.
			mCameraSurface.setCameraParams(mCamera);
			//  Unlock the camera so the recorder can use it.
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
			//  Set sources.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// Below Honeycomb, the default format and encoders are used. From Honeycomb on, the
			// QUALITY_LOW CamcorderProfile supplies format, encoders, frame size and bit rates, so
			// setProfile has to come after the two sources are set.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				//  Set the format and encoders.
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			} else {
				//  Set params from a profile.
				CamcorderProfile profile = CamcorderProfile
						.get(CamcorderProfile.QUALITY_LOW);
				mMediaRecorder.setProfile(profile);
			}

			//  Set the output file.
			mMediaRecorder.setOutputFile(mLatestVideoPathName);
			//  Set the preview surface.
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			//  Set the recorder rotation.
			if (mCameraSurface.getCameraFacing() != Camera.CameraInfo.CAMERA_FACING_BACK
					&& mVideoOrientation == 90) {
				mMediaRecorder.setOrientationHint(270);
			} else if (mCameraSurface.getCameraFacing() != Camera.CameraInfo.CAMERA_FACING_BACK
					&& mVideoOrientation == 270) {
				mMediaRecorder.setOrientationHint(90);
			} else
				mMediaRecorder.setOrientationHint(mVideoOrientation);
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			mIsRecording = true;
			//  Start the timer.
			mVideoDownTimer = new VideoDownTimer();
			mVideoDownTimer.start();
		} catch (Exception e) {
			Log.e("Iyike", "startRecord Exception error.");
			//  Stop the recording,
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException re) {
				Log.e("Iyike", "startRecord stop error.");
			}
			//  Release the recorder.
			mMediaRecorder.release();
			//  Release the camera.
			mCameraSurface.release(mCamera);
		}
	}

	/**
	 * Does nothing unless a recording is running, so repeated calls from cancel, the countdown and
	 * onDestroy are harmless. It releases the camera without reopening one, so callers that stay
	 * on screen follow it with restartNormalCamera.
	 */
	private void stopRecord(){
		if (mIsRecording && mMediaRecorder != null) {
			//  Stop the recording,
			mMediaRecorder.stop();
			//  Release the recorder.
			mMediaRecorder.release();
			//  Release the camera.
			mCameraSurface.release(mCamera);
			//  Clear the recorder.
			mMediaRecorder = null;
			mIsRecording = false;
		}
	}

	/**
	 * Any click within 3000 ms of the last accepted click, on any button, is dropped. Example: a
	 * click at t=1000 is accepted, one at t=3500 is ignored, and one at t=4000 is accepted, since
	 * 4000-1000 is not below 3000.
	 */
	@Override
	public void onClick(View v) {
		if (v == null || System.currentTimeMillis() -  mClickTime < 3 * 1000) {
			return;
		}
		mClickTime = System.currentTimeMillis();

		switch (v.getId()) {
			case R.id.iv_camera_switch:
				//  Switch camera.
				mCameraSurface.switchCamera();
				break;
			// Cancel stops the animation, countdown and recording, deletes the output file on a
			// background thread and finishes without setting a result.
			case R.id.btn_camera_cancel:
				//  End the camera.
				ARUtil.getInstance().stopAnimDrawable(mShootView);
				mShootView.setBackgroundResource(R.drawable.btn_shoot);
				if(mVideoDownTimer != null && mVideoDownTimer.isCounting()){
					mVideoDownTimer.setCounting(false);
					//  Stop the timer.
					mVideoDownTimer.cancel();
				}
				stopRecord();

				new Thread(new Runnable() {
					@Override
					public void run() {
						FileOperator.delFile(mLatestVideoPathName);
					}
				}).start();
				finish();
				break;
			// Result code 1 with the file name under "name" is set only when the file exists.
			// Otherwise the activity finishes with no result set.
			case R.id.btn_camera_complete:
				//  Ensure the file exist.
				if(!TextUtils.isEmpty(mLatestVideoPathName)
						&& FileOperator.isFileExist(mLatestVideoPathName)){
					//  以结果形式返回
					Intent intent = new Intent();
					intent.putExtra("name",
							mLatestVideoPathName);
					setResult(1, intent);
				}
				finish();
				break;
			case R.id.iv_camera_shoot:
				//  Start or stop recording.
				if (!mIsRecording) {
					mDownCountView.setVisibility(View.VISIBLE);
					mSwitchCameraView.setEnabled(false);
					mCompleteBtn.setEnabled(false);
					mCompleteBtn.setBackgroundResource(
							R.drawable.btn_white_press);
					mCompleteBtn.setTextColor(getResources().getColor(
							R.color.dark_gray));
					mShootView.setBackgroundResource(
							R.drawable.animation_record_video);
					ARUtil.getInstance().startAnimDrawable(mShootView);
					//  Release the original camera.
					mCameraSurface.release(mCamera);
					startRecord();
				} else {
					mDownCountView.setVisibility(View.GONE);
					mSwitchCameraView.setEnabled(true);
					mCompleteBtn.setEnabled(true);
					mCompleteBtn.setBackgroundResource(
							R.drawable.select_btn_blue_white);
					mCompleteBtn.setTextColor(getResources().getColorStateList(
							R.color.select_btn_blue_white_color));
					ARUtil.getInstance().stopAnimDrawable(mShootView);
					mShootView.setBackgroundResource(R.drawable.btn_shoot);
					if(mVideoDownTimer != null && mVideoDownTimer.isCounting()){
						mVideoDownTimer.setCounting(false);
						//  Stop the timer.
						mVideoDownTimer.cancel();
					}
					stopRecord();
					mTipDialog = MethodUtil.getInstance().showToast(
							VideoCaptureActivity.this,
							getString(R.string.take_video_complete_message),
							2000L);
					//  Restart the common camera.
					mCamera = mCameraSurface.restartNormalCamera();
				}
				break;
		}
	}

	/**
	 * Recorder failure path: try to stop, release the recorder and camera, cancel the countdown,
	 * reopen a preview camera, clear the recording state and show the failure toast.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			Log.e("Iyike", "onError stop error.");
		}
		mMediaRecorder.release();
		mCameraSurface.release(mCamera);
		if(mVideoDownTimer != null && mVideoDownTimer.isCounting()){
			mVideoDownTimer.setCounting(false);
			//  Stop the timer.
			mVideoDownTimer.cancel();
		}
		//  Restart the common camera.
		mCamera = mCameraSurface.restartNormalCamera();
		mMediaRecorder = null;
		mIsRecording = false;
		Toast.makeText(this, getString(R.string.take_video_failure_message),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * values[0] and values[1] are the accelerometer's x and y readings in m/s². On mobile devices,
	 * |roll|≤5 with pitch in [-10,-5) gives 270, any other |roll|≤5 gives 90, roll in [-10,-5)
	 * gives 180, and roll in (5,10] gives 0. Rolls beyond ±10 keep the previous angle. The other
	 * table gives each case 90 degrees less. Example: upright, x≈0 and y≈9.8 give 90 on mobile and
	 * 0 otherwise.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float pitch = event.values[1];
		float roll = event.values[0];
		if(mIsMobileDevice){
			if (roll <= 5 && roll >= -5 && pitch < -5 && pitch >= -10) {
				mVideoOrientation = 270;
			} else if (roll <= 5 && roll >= -5) {
				mVideoOrientation = 90;
			} else if (roll < -5 && roll >= -10) {
				mVideoOrientation = 180;
			} else if (roll <= 10 && roll > 5) {
				mVideoOrientation = 0;
			}
		}else{
			if (roll <= 5 && roll >= -5 && pitch < -5 && pitch >= -10) {
				mVideoOrientation = 180;
			} else if (roll <= 5 && roll >= -5) {
				mVideoOrientation = 0;
			} else if (roll < -5 && roll >= -10) {
				mVideoOrientation = 90;
			} else if (roll <= 10 && roll > 5) {
				mVideoOrientation = 270;
			}
		}
	}

	/**
	 * Custom SurfaceViews.
	 */
	class CameraSurfaceView extends SurfaceView
			implements SurfaceHolder.Callback {
		/**
		 * Target preview size passed to getActualPreviewSize. actualWidth and actualHeight then
		 * hold the size chosen by the latest setCameraParams.
		 */
		private final int DESIRED_WIDTH = 640;
		private final int DESIRED_HEIGHT = 480;
		public int actualWidth = DESIRED_WIDTH;
		public int actualHeight = DESIRED_HEIGHT;
		/**
		 * Used directly as the camera id for Camera.open and toggled between 0 and 1 by
		 * switchCamera. CAMERA_FACING_BACK is 0.
		 */
		private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		/**
		 * True while the open camera belongs to MediaRecorder. createCamera and release branch on
		 * it.
		 */
		private boolean mIsRecorderCamera = true;
		private SurfaceHolder mHolder;

		/**
		 * Registering itself as the holder callback ties camera opening and release to the
		 * surface's own life.
		 */
		public CameraSurfaceView(Context context) {
			super(context);
			mHolder = getHolder();
			mHolder.addCallback(this);
		}

		/**
		 * Skipped when no camera is open, for example after createCamera returned null. Otherwise
		 * sizes are reapplied and the preview starts on every surface change.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,
								   int width, int height) {
			if (mCamera == null) {
				return;
			}
			setCameraParams(mCamera);
			//  Start the preview.
			mCamera.startPreview();
		}

		/**
		 * Opens a preview-mode camera attached to the new surface. The preview itself starts in
		 * surfaceChanged.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			setRecorderCamera(false);
			mCamera = createCamera(holder);
		}

		/**
		 * Releases the camera when the surface goes away, for example when the screen is left.
		 * surfaceCreated opens a new one on return.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			release(mCamera);
		}

		public SurfaceHolder getSurfaceHolder() {
			return mHolder;
		}

		/**
		 * Each touch asks for a one-shot autofocus with no callback. The event is still passed on
		 * to SurfaceView.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mCamera != null) {
				//  Set the touch focus.
				mCamera.autoFocus(null);
			}
			return super.onTouchEvent(event);
		}

		public int getCameraFacing() {
			return cameraFacing;
		}

		/**
		 * switched camera
		 */
		public void switchCamera() {
			if (getCameraNumber() > 1) {
				cameraFacing = 1 - cameraFacing;
				release(mCamera);
				mCamera = Camera.open(cameraFacing);
				mCamera.setDisplayOrientation(90);
				try {
					mCamera.setPreviewDisplay(mHolder);
				} catch (IOException e) {
					Log.e("Iyike", "switchCamera IOException error.");
				}
				setCameraParams(mCamera);
				mCamera.startPreview();
			}
		}

		/**
		 * Get the back camera.
		 * @return the camera index, or -1
		 */
		public int findBackCamera() {
			// Returns the lowest index of a back-facing camera. It returns -1 below Gingerbread or
			// when none is found.
			int cameraId = -1;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				int numberOfCameras = Camera.getNumberOfCameras();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						cameraId = i;
						break;
					}
				}
			}
			return cameraId;
		}

		/**
		 * Get the front camera.
		 * @return the camera index, or -1
		 */
		public int findFrontCamera() {
			// Same search as findBackCamera, but for the lowest front-facing index.
			int cameraId = -1;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				//  Get the number of cameras.
				int numberOfCameras = Camera.getNumberOfCameras();
				//  Iterate all the cameras.
				Camera.CameraInfo info = new Camera.CameraInfo();
				for (int i = 0; i < numberOfCameras; i++) {
					//  Get the params of each camera.
					Camera.getCameraInfo(i, info);
					//  If it is a front camera.
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						cameraId = i;
						break;
					}
				}
			}
			return cameraId;
		}

		/**
		 * Gets the number of cameras.
		 *
		 * @return number
		 */
		public int getCameraNumber() {
			return Camera.getNumberOfCameras();
		}

		/**
		 * Chooses the supported preview size nearest the target and uses it for both preview and
		 * picture size. It then resizes this view to the scaled surface size, centred in its
		 * FrameLayout. Any exception is logged and the camera is returned as it was.
		 */
		private Camera setCameraParams(Camera camera) {
			try {
				//  Get the parameters of the camera.
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size previewSize = getActualPreviewSize(camera,
						DESIRED_WIDTH, DESIRED_HEIGHT);
				Camera.Size surfaceSize = getBestSurfaceSize(camera, previewSize);
				actualWidth = previewSize.width;
				actualHeight = previewSize.height;
				//  Set the preview size.
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				//  Set the pictures size.
				parameters.setPictureSize(previewSize.width,
						previewSize.height);
				//  Apply the camera parameters.
				camera.setParameters(parameters);
				setLayoutParams(new FrameLayout.LayoutParams(
						surfaceSize.width, surfaceSize.height, Gravity.CENTER));
			} catch (Exception ex) {
				Log.e("Iyike", "setCameraParams Exception error.");
			}
			return camera;
		}

		/**
		 * Gets the best preview size.
		 *
		 * @param camera
		 *            Camera
		 * @param actualSize
		 *            设备提供
		 * @return Size
		 */
		public Camera.Size getBestSurfaceSize(Camera camera,
											  Camera.Size actualSize) {
			// Show the video based on the screen width.
			DisplayMetrics dm = new DisplayMetrics();
			// The screen size comes from the window's default display metrics.
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			float screenWidth = dm.widthPixels;
			float screenHeight = dm.heightPixels;
			float rate;
			// The preview is rotated 90 degrees, so preview height is matched to screen width. The
			// side with the larger leftover space decides the scale. Example: 720x1280 pixels with
			// a 640x480 preview: 240 < 640, so rate = 1280/640 = 2 and the surface is 960x1280.
			if (screenWidth - actualSize.height > screenHeight
					- actualSize.width) {
				rate = screenWidth / actualSize.height;
			} else {
				rate = screenHeight / actualSize.width;
			}
			// Width comes from the preview height and height from the preview width, because the
			// display is rotated 90 degrees.
			int surfaceWidth = (int) (actualSize.height * rate);
			int surfaceHeight = (int) (actualSize.width * rate);
			return camera.new Size(
					surfaceWidth, surfaceHeight);
		}

		/**
		 * Get the actual preview size.
		 *
		 * @param camera
		 *            Camera
		 * @param defaultWidth
		 *            default width.
		 * @param defaultHeight
		 *            default height.
		 * @return Camera.Size
		 */
		public Camera.Size getActualPreviewSize(Camera camera,
												int defaultWidth, int defaultHeight) {
			// On the "MI 2" model the target becomes 768x432 instead of the passed size.
			if (Build.MODEL.equals("MI 2")) {
				defaultWidth = 768;
				defaultHeight = 432;
			}
			Camera.Size actualSize = camera.new Size(defaultWidth,
					defaultHeight);

			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> supportedSize = parameters
					.getSupportedPreviewSizes();

			// Only sizes at least as large as the target in both dimensions get a score: the
			// squared distance to the target. Others keep MAX_VALUE. Example with target 640x480:
			// 640x480 scores 0, 800x600 scores 160²+120²=40000, and 320x240 is excluded. The
			// strict < makes the first lowest score win.
			ArrayList<Integer> diffs = new ArrayList<Integer>(
					supportedSize.size());
			int minDiffIndex = -1;
			int minDiff = Integer.MAX_VALUE;

			int i;
			for (i = 0; i < supportedSize.size(); i++) {
				diffs.add(Integer.MAX_VALUE);

				if (supportedSize.get(i).width >= defaultWidth
						&& supportedSize.get(i).height >= defaultHeight) {
					diffs.set(i,
							(supportedSize.get(i).width - defaultWidth)
									* (supportedSize.get(i).width - defaultWidth)
									+ (supportedSize.get(i).height - defaultHeight)
									* (supportedSize.get(i).height - defaultHeight));
				}
			}
			for (i = 0; i < supportedSize.size(); ++i) {
				if (diffs.get(i) < minDiff) {
					minDiff = diffs.get(i);
					minDiffIndex = i;
				}
			}

			// When no supported size is large enough, the target size is returned unchanged and an
			// error is logged.
			if (minDiffIndex >= 0 && minDiff < Integer.MAX_VALUE) {
				actualSize.width = supportedSize.get(minDiffIndex).width;
				actualSize.height = supportedSize.get(minDiffIndex).height;
			} else {
				Log.e("mxr", "CamLayer Could Not Find Suitable Camera Size");
			}
			return actualSize;
		}

		/**
		 * Locks on the view instance. Only a preview-mode camera is stopped and has its callback
		 * cleared before release, and any exception is logged rather than thrown.
		 */
		public void release(Camera camera) {
			synchronized (CameraSurfaceView.this) {
				if (camera != null) {
					try {
						if(!mIsRecorderCamera){
							camera.stopPreview(); // 停预览取回调
							camera.setPreviewCallback(null);
						}
						camera.release();
					} catch (Exception e) {
						Log.e("Iyike", "release Exception error.");
					}
				}
			}
		}

		public void setRecorderCamera(boolean isRecorderCamera){
			mIsRecorderCamera = isRecorderCamera;
		}

		/**
		 * Opens the camera whose id is cameraFacing and rotates its display by 90 degrees. Only a
		 * preview-mode camera gets the holder. If attaching throws, that camera is released and
		 * null is returned.
		 */
		public Camera createCamera(SurfaceHolder holder) {
			Camera camera = Camera.open(cameraFacing);
			camera.setDisplayOrientation(90);
			if(!mIsRecorderCamera){
				try {
					camera.setPreviewDisplay(holder);
				} catch (IOException e) {
					Log.e("Iyike", "createCamera IOException error.");
					camera.release();
					camera = null;
				}
			}
			return camera;
		}

		/**
		 * Switches back to preview mode, then opens, sizes and starts a new camera. It is called
		 * after every recording ends while the screen stays open.
		 */
		public Camera restartNormalCamera(){
			setRecorderCamera(false);
			Camera camera = createCamera(mHolder);
			setCameraParams(camera);
			camera.startPreview();
			return camera;
		}
	}

	/**
	 * Countdown timer.
	 */
	private class VideoDownTimer extends CountDownTimer{
		/**
		 * 30000 ms total, with one tick per second.
		 */
		private static final long DURAIION = 30000L;
		private static final long INTERVAL = 1000L;
		/**
		 * In this pattern the "00" is literal text and mm:ss come from the date. UTC keeps the
		 * remaining milliseconds from being shifted by the local zone. Example: 25000 ms remaining
		 * prints "00:00:25".
		 */
		private SimpleDateFormat mSimpleDateFormat
				= new SimpleDateFormat("00:mm:ss", Locale.US);
		private Date mDate = new Date();
		/**
		 * Cleared by the activity before cancel() and by onFinish, so late callbacks do nothing
		 * and the onFinish body runs at most once.
		 */
		private boolean mIsCounting = true;

		/**
		 * Constructing the timer makes the countdown text visible.
		 */
		public VideoDownTimer(long millisInFuture, long interval) {
			super(millisInFuture, interval);
			mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			mDownCountView.setVisibility(View.VISIBLE);
		}

		public VideoDownTimer() {
			this(DURAIION, INTERVAL);
		}

		/**
		 * When the full 30 seconds pass while counting, it restores the idle controls, stops the
		 * recording, shows the tip for 2000 ms, reopens a preview camera and hides the countdown.
		 */
		@Override
		public void onFinish() {
			if(mIsCounting){
				mIsCounting = false;
				mSwitchCameraView.setEnabled(true);
				mCompleteBtn.setEnabled(true);
				mCompleteBtn.setBackgroundResource(
						R.drawable.select_btn_blue_white);
				mCompleteBtn.setTextColor(getResources().getColorStateList(
						R.color.select_btn_blue_white_color));
				mShootView.setBackgroundResource(R.drawable.btn_shoot);
				stopRecord();
				mTipDialog = MethodUtil.getInstance().showToast(
						VideoCaptureActivity.this,
						getString(R.string.take_video_complete_message),
						2000L);
				//  Restart the common camera.
				mCamera = mCameraSurface.restartNormalCamera();
				mDownCountView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(mIsCounting){
				// The Date holds the remaining milliseconds, which the UTC formatter prints as
				// minutes and seconds left.
				mDate.setTime(millisUntilFinished);
				mDownCountView.setText(mSimpleDateFormat.format(mDate));
			}
		}

		public boolean isCounting() {
			return mIsCounting;
		}

		public void setCounting(boolean isCounting) {
			this.mIsCounting = isCounting;
		}
	}

}
