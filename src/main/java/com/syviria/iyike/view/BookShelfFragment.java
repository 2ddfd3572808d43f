/*
 * Presents the user's books as a grid over a stack of shelf background images and keeps each
 * book's download percentage current. initData rebuilds mBookList from the database and from
 * cached download progress, then signals mHandler, which creates the adapter on the first load and
 * refreshes it afterwards. The fragment registers as a download listener when its view is created
 * and unregisters when the view is destroyed. Progress callbacks edit the list under mListLock and
 * also redraw through mHandler. An edit mode, toggled by the edit button, is pushed to the adapter
 * on every refresh.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.adapter.BookShelfAdapter;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.IDownloadListener;
import com.syviria.iyike.model.LoadInfor;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.downloader.ExamBookDownloader;
import com.syviria.iyike.util.downloader.MXRDownloadManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 书架
 */
public class BookShelfFragment extends Fragment implements View.OnClickListener,IDownloadListener{

    /** 创建标识*/
    public static boolean sIsCreated = false;

    /**
     * Shared with the download callbacks. Clearing, filling, removal and nulling of the list all
     * happen under mListLock, and onDestroy sets the list to null.
     */
    private List<Book> mBookList = null;

    /**
     * True from resume, show or the first load until pause or hide; onDownLoading ignores progress
     * while it is false.
     */
    private boolean mResume = false;

    private MainManageActivity mContext = null;

    private Button mEditView = null;

    private GridView mGridView = null;

    private LinearLayout mContainerLayout = null;

    /**
     * Height of one shelf background row, read from a dimension resource in onCreateView.
     */
    private int mShelfHeight = 0;

    private long mCurrentTime = 0;

    /**
     * Whether the grid is in edit mode; it is copied to the adapter whenever the adapter is
     * created or refreshed.
     */
    private boolean mIsEditState = false;

    private BookShelfAdapter mBookShelfAdapter = null;

    /**
     * Guards mBookList against concurrent changes from initData, deletion, onDownLoading and
     * onDestroy.
     */
    private Object mListLock = new Object();

    /**
     * Bound to the thread that creates the fragment. DATA_CALL_BACK binds a new adapter after the
     * first load, and DOWNLOADING_CALL_BACK redraws the existing one.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg == null || mContext.isExist()){
                return;

            }
            switch (msg.what) {
                // 新建列表后加载完成
                case MXRConstant.DATA_CALL_BACK:

                    // The new adapter receives the current edit state, so rebuilding it does not
                    // drop edit mode.
                    mBookShelfAdapter = new BookShelfAdapter(
                            mContext, mBookList);
                    mBookShelfAdapter.setIsEditState(mIsEditState);
                    mGridView.setAdapter(mBookShelfAdapter);

                    mResume = true;

                    break;
                case 1003:

                    if(msg.obj == null){
                        return;

                    }

                    break;
                // 刷新进度显示
                case MXRConstant.DOWNLOADING_CALL_BACK:
                    // If progress arrives before the first load has built an adapter, one is built
                    // here instead.
                    if(mBookShelfAdapter != null){
                        mBookShelfAdapter.notifyDataSetChanged();

                    }else {
                        mBookShelfAdapter = new BookShelfAdapter(mContext, mBookList);
                        mBookShelfAdapter.setIsEditState(mIsEditState);
                        mGridView.setAdapter(mBookShelfAdapter);
                    }
                    break;

                default:
                    break;

            }
        }
    };



    @Override
    public void onAttach(Activity activity) {
        this.mContext = (MainManageActivity)activity;

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(container == null){
            return null;
        }

        View contentView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        contentView.setOnClickListener(this);

        mShelfHeight = (int)mContext.getResources().getDimension(R.dimen.bookshelf_icon_parent_height);

        initView(contentView);
        // 注册下载监听器
        MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
        ExamBookDownloader.getInstance(mContext).registerDownloadListener(this);

        // 重置下载数据
        loadDownloadInfo();

        // Posted so the container has been laid out and getHeight returns its measured size. One
        // extra row covers the remainder: a 1000-pixel container with 300-pixel rows gives
        // 1000/300 + 1 = 4 rows, 1200 pixels in all. Every row reuses the same layout params.
        mContainerLayout.post(new Runnable() {
            @Override
            public void run() {
                int count = mContainerLayout.getHeight()/mShelfHeight + 1;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mShelfHeight);

                ImageView tempImg = null;

                for (int i=0;i<count;i++){
                    tempImg = new ImageView(mContext);
                    tempImg.setBackgroundResource(R.drawable.bookshelf_bg);
                    tempImg.setLayoutParams(params);

                    mContainerLayout.addView(tempImg);
                }

            }
        });

        sIsCreated = true;

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mResume = true;

        // Data is reloaded on resume only when the activity reports the bookshelf as its current
        // fragment type.
        if(mContext.getFragmentType() == MXRConstant.FRAGMENT_TYPE.BOOKSHELF){
            initData();

        }
    }

    private void initView(View parentView){
        mGridView = (GridView) parentView.findViewById(R.id.gv_bookshelf);

        mContainerLayout = (LinearLayout) parentView.findViewById(R.id.ll_continer);

        mEditView = (Button) parentView.findViewById(R.id.iv_edit);
        mEditView.setOnClickListener(this);

    }

    /**
     * 重置下载数据
     */
    private void loadDownloadInfo(){
        // Reads the download records kept in the database; when there are none, there is nothing
        // to resume.
        List<LoadInfor> infors = MXRDBManager.getInstance(mContext).getDownloadInfo();

        if (infors == null || infors.size() <= 0) {
            return;

        }

        NetworkInfo info = ConnectServer.getInstance().checkNetwork(mContext);

        // Without a network connection the user is told, and the downloads are left unresumed.
        if (info == null) {
            mContext.showToast(getString(R.string.network_error));
            return;

        }

        // 继续下载任务
        MXRDownloadManager.getInstance(mContext).closeDownloadFlow();
        // The current flow is closed before the stored records are added back.
        MXRDownloadManager.getInstance(mContext).ctrlAddItemsToFlow(infors);
    }

    /**
     * Rebuilds the list from the database and recomputes the percentages. The first call posts
     * DATA_CALL_BACK and later calls post DOWNLOADING_CALL_BACK, so the view is updated through
     * mHandler.
     */
    public void initData(){
        // isNew becomes true only when the list has to be created, and it selects which message is
        // sent at the end.
        boolean isNew = false;

        synchronized (mListLock) {
            if(mBookList != null){
                mBookList.clear();

            }else {
                // 初始化数据
                mBookList = new ArrayList<Book>();
                isNew =true;
            }
        }


        // 读取数据库中的数据
        List<Book> tempBook = MXRDBManager.getInstance(mContext).getAllBooks();

        if (tempBook != null && tempBook.size() > 0) {
            synchronized (mListLock) {
                mBookList.addAll(tempBook);
            }
        }


        // Books already at 100 keep that value. Others are recomputed from the bytes cached by the
        // download manager: 30 MB of 120 MB gives 30 * 100 / 120 = 25.0, and a total size of zero
        // or less gives 0.
        for(Book book:mBookList){
            // 更新下载进度
            if(book.getDownloadPercent() == 100){
                continue;
            }

            long progress = MXRDownloadManager.getInstance(mContext)
                    .getCachedProgressData(book.getGUID());

            if(book.getTotalSize() <= 0){
                book.setDownloadPercent(0);

            }else {
                book.setDownloadPercent(progress * 100.0F / book.getTotalSize());
            }
        }

        if(isNew){
            mHandler.sendEmptyMessage(MXRConstant.DATA_CALL_BACK);
        }else {
            mHandler.sendEmptyMessage(MXRConstant.DOWNLOADING_CALL_BACK);
        }

    }

    /**
     * The book is looked up by GUID. An empty GUID, or one not in the list (index -1), leaves
     * everything untouched.
     */
    public void deleteBookByPosition(String bookGUID){
        if(TextUtils.isEmpty(bookGUID)){
            return;
        }

        int position = getBookIndexByGUID(bookGUID);

        if(mBookList == null || mBookList.size() <= position
                || position < 0){
            return;

        }

        synchronized (mListLock) {
            mBookList.remove(position);
        }

        // Removing the last book also leaves edit mode and restores the button label, since
        // nothing is left to edit.
        if(mBookList == null || mBookList.size() == 0){
            mIsEditState = false;
            mEditView.setText(getString(R.string.editor));

        }

        notifyDataSetChanged();
    }

    /**
     * Scans the list and returns the first index whose GUID matches. Returns -1 for an empty GUID,
     * a null or empty list, or no match.
     */
    private int getBookIndexByGUID(String bookGUID){
        int bookPosition = -1;

        if(TextUtils.isEmpty(bookGUID)){
            return bookPosition;

        }

        if(mBookList == null || mBookList.size() <= 0){
            return bookPosition;
        }

        for(int i=0,count=mBookList.size();i<count;i++){
            Book book = mBookList.get(i);
            if(bookGUID.equals(book.getGUID())){
                return i;
            }
        }

        return bookPosition;
    }

    @Override
    public void onPause() {
        super.onPause();
        mResume = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        // mResume follows visibility, so progress updates are skipped while the shelf is hidden.
        if(hidden){
            mResume = false;

        }else {
            mResume = true;
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView(){
        // 注销下载监听器
        MXRDownloadManager.getInstance(mContext).unregisterDownloadListener(toString());
        ExamBookDownloader.getInstance(mContext).unregisterDownloadListener(toString());

        // 停止下载任务
        MXRDownloadManager.getInstance(mContext).release();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clearing and nulling the list under the lock makes any later onDownLoading return at its
        // null check.
        if(mBookList != null){
            synchronized (mListLock) {
                mBookList.clear();
                mBookList = null;

            }
        }

        mBookShelfAdapter = null;

        super.onDestroy();
    }

    /**
     * Passing true leaves edit mode before the reload; the data is rebuilt in either case.
     */
    public void refreshDataAndView(boolean isResetEditStata){
        if(isResetEditStata){
            mIsEditState = false;
            mEditView.setText(getString(R.string.editor));
        }

        initData();
    }

    public void refreshData(){
        initData();
    }

    @Override
    public void onUpdateQueueView() {
        // Runs on the UI thread through runOnUiThread; passing false reloads the data while
        // keeping edit mode.
        mContext.runOnUiThread(new Runnable() {
            public void run() {

                refreshDataAndView(false);
            }
        });

    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        if(!mResume || loadInfor == null){
            return;
        }

        // 更新下载进度
        long downSize = MXRDownloadManager.getInstance(mContext)
                .getCachedProgressData(loadInfor.getBookGUID());

        // Cached bytes are capped at the book size so the percentage cannot pass 100. For example,
        // 250 of 200 is clamped to 200 and gives 100.0, while 60 of 200 gives 30.0. A size of zero
        // or less gives 0.
        if(downSize > loadInfor.getBookSize()) {
            downSize = loadInfor.getBookSize();

        }

        float percent = loadInfor.getBookSize() <= 0 ? 0 : (downSize * 100.0F)
                /loadInfor.getBookSize();
        Book book = null;

        // 更新书籍下载百分比
        synchronized (mListLock) {
        if(mBookList == null){
            return;
        }
        for(Iterator<Book> it = mBookList.iterator(); it.hasNext();){
            book = it.next();

            // Only the first book with a matching GUID is updated. It is marked as loading, given
            // a cover path from the database if it has none, and a redraw is requested through
            // mHandler.
            if(book.getGUID().equals(loadInfor.getBookGUID())){
                book.setDownloadPercent(percent);
                book.setLoadState(MXRConstant.LOADSTATE_LOADING);

                if(TextUtils.isEmpty(book.getCoverImagePath())){
                    Book temp = MXRDBManager.getInstance(mContext).getBook(book.getGUID());
                    if(temp != null) {
                        book.setCoverImagePath(temp.getCoverImagePath());
                    }
                }

                mHandler.sendEmptyMessage(MXRConstant.DOWNLOADING_CALL_BACK);

                break;

            }
        }
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {

    }

    @Override
    public void onClick(View view) {
        // Clicks within 400 ms of the last accepted click are dropped; e.g. after a click accepted
        // at 2000, a click at 2300 is ignored.
        if(System.currentTimeMillis() - mCurrentTime < 400){
            return;

        }

        mCurrentTime = System.currentTimeMillis();

        if(view == null){
            return;

        }

        // Click 事件处理
        switch (view.getId()){
            case R.id.iv_edit:
                // && binds before ||, so the button acts when the list has books or when edit mode
                // is already on. Edit mode can always be left, but it cannot be entered on an
                // empty shelf.
                if(mBookList != null && mBookList.size() != 0 || mIsEditState){
                    if(mIsEditState){
                        mIsEditState = false;
                        mEditView.setText(getString(R.string.editor));

                        notifyDataSetChanged();

                    }else {
                        mIsEditState = true;

                        mEditView.setText(getString(R.string.cancel_message));

                        notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pushes the current edit state into the adapter before redrawing; does nothing until the
     * first load has created an adapter.
     */
    private void notifyDataSetChanged(){
        if(mBookShelfAdapter != null){
            mBookShelfAdapter.setIsEditState(mIsEditState);
            mBookShelfAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Leaves edit mode only if it is active, restoring the button label and redrawing; otherwise
     * does nothing.
     */
    public void resetState(){
        if(mIsEditState){
            mIsEditState = false;
            mEditView.setText(getString(R.string.editor));
            notifyDataSetChanged();
        }
    }
}
