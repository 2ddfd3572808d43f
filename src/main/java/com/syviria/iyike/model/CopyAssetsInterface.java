/*
 * Callback with one method for a finished asset copy and one for a failed copy.
 */
package com.syviria.iyike.model;

public interface CopyAssetsInterface {
    public void onFinishCopyAssets();
    
    public void onFailedCopyAssets();
}
