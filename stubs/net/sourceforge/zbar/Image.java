// Stand-in for the ZBar Android library's Image: one camera frame (format "Y800": the luminance plane first).
package net.sourceforge.zbar;

public class Image {
    int width;
    int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
