package com.syviria.mcl;

/**
 * Told by mclCamera whether opening the camera worked.
 */
public interface IMXRCameraListener {
	void onCameraOpenFailed(String msg);

	void onCameraOpenCompleted();
}
