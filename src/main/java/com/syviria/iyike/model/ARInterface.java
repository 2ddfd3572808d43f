package com.syviria.iyike.model;

/**
 * Because Actions like Audio、Video、Model3D need AR operate
 * So define interface between AR operate and Action
 */
public interface ARInterface {
	// Audio Interface
	public void playAudio(Audio audio);
	public void pauseAudio();
	public void restartAudio();
	/**
	 * Audio.noResponseEvent calls this with true. No caller in these files passes false.
	 */
	public void stopAudio(boolean isCallback);

	// Image Interface
	public void showImage(Image2D image);
	public void hideImage(Image2D image);

	// Video Interface
	public void showVideo(Video2D video);
	public void hideVideo(Video2D video);

	// 3D Model Interface
	public boolean isShowModel();
	public void showModel(Model3D model3d);
	public void hideModel(Model3D model3d);
	public Model3D getModel3D();

	// Website Interface
	public void showWebsite(Website website);
	public void hideWebsite(Website website);

	// Button Interface
	public void addView(Button3D button3d);
}
