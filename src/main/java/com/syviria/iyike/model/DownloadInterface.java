/*
 * Callback with one method for a cancel-button click and one for a confirm-button click.
 */
package com.syviria.iyike.model;

public interface DownloadInterface {
    public void clickCancelButton();

    public void clickConfirmButton();
}
