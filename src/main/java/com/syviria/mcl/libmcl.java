/*
 * Wraps the singleton mclCamera for a host activity. Init gets the camera and opens it on the UI
 * thread, blocking a non-UI caller until that is done, and Start, Stop, Release and Switch then
 * forward to that camera. Init must run before the other instance methods, because they use Cam
 * directly.
 */
package com.syviria.mcl;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Log;

public class libmcl {
	public libmcl(Activity act) {
		Log.i("libmcl", "libmcl Constructor: " + act);
		UnityActivity = act;
	}
	
	public void Init(final int Width, final int Height)
	{
		DesiredCamWidth = Width;
		DesiredCamHeight = Height;
		Runnable Run = new Runnable() {
			@Override
			public void run() {
				Log.i("libmcl", "libmcl Init");
				if (Cam == null)
				{
					Cam = mclCamera.getInstance(UnityActivity.getApplicationContext());
				}
				Log.i("libmcl", "libmcl Init: " + String.valueOf(Cam));
				Cam.Init(DesiredCamWidth, DesiredCamHeight);
				synchronized (this) {
					this.notify();
				}
			}
		};
		
		// The lock is held across runOnUiThread so the UI thread's notify cannot come before wait
		// releases it; on the main thread the Runnable has already run inline, so waiting would
		// never end.
		synchronized (Run) {
			UnityActivity.runOnUiThread(Run);
			
			try {
				if (Looper.myLooper() != Looper.getMainLooper()) Run.wait();
			} catch (InterruptedException Ex) {
				Ex.printStackTrace();
			}
		}
		
		Log.i("libmcl", "libmcl Init Done: " + Cam);
	}
	
	public void Start()
	{
		Log.i("libmcl", "libmcl Start");
		Cam.Start();
	}

	public void Stop()
	{
		Log.i("libmcl", "libmcl Stop");
		Cam.Stop();
	}
	
	public void Release()
	{
		Log.i("libmcl", "libmcl Release");
		Cam.Release();
	}
	
	public void Switch()
	{
		Log.i("libmcl", "libmcl Switch");
		// Toggles between 0 and 1, starting from the back-facing value 0; the result is used as
		// the camera id when reopening.
		CamFaceType = 1 - CamFaceType;
		Cam.chageFacing(CamFaceType);
	}
	
	public String GetSupportedResolutions()
	{
		Log.i("libmcl", "libmcl GetSupportedResolutions");
		return mclCamera.GetSupportedResolutions();
	}
	
	private Activity UnityActivity;
	private mclCamera Cam;
	private int CamFaceType = Camera.CameraInfo.CAMERA_FACING_BACK;
	private int DesiredCamWidth = 0;
	private int DesiredCamHeight = 0;
}
