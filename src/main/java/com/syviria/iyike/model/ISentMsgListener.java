/*
 * Callback with a single no-argument method that signals information was sent.
 */
package com.syviria.iyike.model;

public interface ISentMsgListener {
    public void onSentInfo();
}
