// Stand-in for the ZBar Android library's ImageScanner (native code): decodes the frame's luminance plane
// with zxing core instead.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of codes found (0 or 1). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        try {
            Result r = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(image.data,
                    image.width, image.height, 0, 0, image.width, image.height, false))));
            switch (r.getBarcodeFormat()) {
            case QR_CODE:
                results.add(new Symbol(Symbol.QRCODE, r.getText()));
                break;
            case EAN_13:
                results.add(new Symbol(Symbol.EAN13, r.getText()));
                break;
            default:
                results.add(new Symbol(Symbol.NONE, r.getText()));
            }
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    public void destroy() {
    }
}
