// Stand-in for the native tracker's SWIG wrapper: camera frames are only counted.
package com.syviria.mclswig;

public class mcl {
    /** Test hooks: sizes and data length of the last frame, and the number of frames. */
    public static int lastCamWidth, lastCamHeight, lastDesiredWidth, lastDesiredHeight, lastDataLength, frameCount;

    public static synchronized void mclTransferCamImg(int camW, int camH, int desiredW, int desiredH, byte[] data) {
        lastCamWidth = camW;
        lastCamHeight = camH;
        lastDesiredWidth = desiredW;
        lastDesiredHeight = desiredH;
        lastDataLength = data == null ? 0 : data.length;
        frameCount++;
    }
}
