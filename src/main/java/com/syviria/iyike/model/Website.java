/*
 * Action that holds a link. When an event is answered it asks the hosting context to show this
 * website, and when it is not answered it asks the context to hide it.
 */
package com.syviria.iyike.model;

import android.util.Log;

public class Website extends BaseAction {

    /**
     * Stays null until setLink is called; the whole object, not the bare link, is handed to the
     * context.
     */
    private  String mLink = null;

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    @Override
    public void responseEvent() {
        showWebsite();
    }

    @Override
    public void noResponseEvent() {
        hideWebsite();
    }

    @Override
    public void print() {
        super.print();
        Log.v("Iyike", "mLink:" + mLink);
    }

    /**************************       Private       **************************/

    private void showWebsite() {
        // Skipped when mContext is null or does not implement ARInterface, since instanceof is
        // false in both cases.
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).showWebsite(this);
        }
    }

    private void hideWebsite() {
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).hideWebsite(this);
        }
    }
}
