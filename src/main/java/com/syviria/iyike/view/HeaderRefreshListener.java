package com.syviria.iyike.view;

/**
 * Pull-down refresh of a PullToRefreshView.
 */
public interface HeaderRefreshListener extends PullToRefreshView.OnHeaderRefreshListener {
}
