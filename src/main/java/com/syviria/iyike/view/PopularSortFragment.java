/*
 * Shows, in a pull-to-refresh grid, the books that MXRDBManager returns as popular for one press
 * ID, and opens a book's detail screen on tap. onCreateView loads the list at once, and
 * refreshData reloads it. The query fills mListItems synchronously, then posts DATA_UPDATE so that
 * mHandler builds the adapter later. A pull gesture only ends the refresh animation and does not
 * fetch anything.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.adapter.BookStroeAdapter;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.util.MXRDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门分类书籍
 *
 */
public class PopularSortFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView mPullToRefreshView = null;
    private GridView mGridview = null;
    private List<StoreBook> mListItems = null;
    /**
     * Press ID given to the popular-books query; it stays null with the no-argument constructor.
     */
    private String mPressID = null;
    private MainManageActivity mContext = null;

    public PopularSortFragment() {
        super();
    }

    public PopularSortFragment(String pressID) {
        super();
        this.mPressID = pressID;
    }

    public void onAttach(Activity activity) {
        // The host must be MainManageActivity, or the cast throws; the activity is needed for the
        // query and for opening details.
        this.mContext = (MainManageActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Without a container nothing is inflated or loaded, and the fields keep their null
        // values.
        if (container == null) {
            return null;
        }

        view = inflater.inflate(R.layout.bookstore_class_item, container, false);
        mGridview = (GridView) view.findViewById(R.id.grid_view);
        this.mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        this.mPullToRefreshView.setOnHeaderRefreshListener(this);

        getPopularBooks();

        return view;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Only stops the animation; refreshData is the path that reloads books.
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    public void refreshData() {
        mPullToRefreshView.onHeaderRefreshComplete();
        getPopularBooks();
    }

    private final int DATA_UPDATE = 1;

    private void getPopularBooks() {

        // Clearing first means a null or empty query result leaves an empty list, or none at all
        // if the list was never created.
        if (mListItems != null)
            mListItems.clear();
        List<StoreBook> books = MXRDBManager.getInstance(mContext).getPopularBooks(mPressID);

        if (books != null && books.size() > 0) {
            if (mListItems == null) {
                mListItems = new ArrayList<StoreBook>();
            }
            mListItems.addAll(books);

        }

        // Posting defers the grid update to mHandler, so it runs after onCreateView or refreshData
        // has returned.
        mHandler.sendEmptyMessage(DATA_UPDATE);
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg == null) {
                return;
            }

            // If isExist() on the activity returns true, the update is skipped entirely.
            if (mContext.isExist()) {
                return;
            }

            switch (msg.what) {
                case DATA_UPDATE:
                    // An empty but existing list still gets an adapter, showing an empty grid. A
                    // null list skips this branch, so the grid keeps whatever adapter it already
                    // had, or none on the first load.
                    if (mListItems != null) {
                        mGridview.setAdapter(new BookStroeAdapter(mContext, mListItems));
                        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long arg3) {

                                // Indexes the same list the adapter was built from, so the
                                // position maps straight to the tapped book.
                                StoreBook item = mListItems.get(position);
                                if (item != null) {
                                    mContext.goBookDetailActivity(item, false);
                                }
                            }
                        });
                    }
                    mPullToRefreshView.onHeaderRefreshComplete();
                    break;

                default:
                    break;
            }

        }
    };
}
