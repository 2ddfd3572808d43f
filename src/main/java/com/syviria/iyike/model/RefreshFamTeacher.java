/*
 * Callback with a single no-argument method, onRefreshNum, that an implementer uses to refresh a
 * count.
 */
package com.syviria.iyike.model;

public interface RefreshFamTeacher {
    /**
     * 刷新数量
     */
    void onRefreshNum();
}
