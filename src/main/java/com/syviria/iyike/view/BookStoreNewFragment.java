/*
 * Shows a book store grid for the study level (degree) saved in preferences, with one tab per tag
 * fetched from the server. Tags are loaded on a plain thread that posts back through
 * BookStoreHandler, which builds the tabs. Checking a tab calls selectTag, which either shows the
 * list cached in booksByTag or starts a LoadBooksTask. Each loader and task copies the tagsRequest
 * counter, so results that arrive after the degree changed are dropped. httpStates tracks the
 * fetch state of each tag and gates pull-to-refresh.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.activity.SearchActivity;
import com.syviria.iyike.adapter.BookStroeAdapter;
import com.syviria.iyike.constant.MXRConstant.HTTP_STATE_TYPE;
import com.syviria.iyike.model.BookStoreTag;
import com.syviria.iyike.model.HttpCallbackInterface;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class BookStoreNewFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, HttpCallbackInterface,
        DegreeChangeListener, HeaderRefreshListener {
    /**
     * Shared by onClick and onItemClick, so two taps on either within 400 ms count as one.
     */
    private long lastClickTime = 0;
    MainManageActivity activity;
    /**
     * Keys are tab ids, which StoreTabView sets to the tab's position, so the same number also
     * indexes tags.
     */
    SparseArray<List<StoreBook>> booksByTag ;
    /**
     * A missing entry for a tag means no fetch was started for it since the last degree change.
     */
    SparseArray<HTTP_STATE_TYPE> httpStates;
    int currentTag = 0;
    List<BookStoreTag> tags = null;
    private ArrayList<StoreBook> books;
    private BookStroeAdapter adapter;
    private GridView gridView;
    private StoreTabView tabView;
    PullToRefreshView refreshView = null;
    View noContentView = null;
    private ImageView loadingView = null;
    /**
     * Degrees are 1-based: the dialog stores the list position plus one, and 1 is the default.
     */
    int currentDegree = 1;
    /**
     * Bumped by each loadTags call. Loaders and tasks copy it at creation and compare it on return
     * to detect that a newer tag load has superseded them.
     */
    private int tagsRequest = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment; TagsLoader posts its result
     * here.
     */
    Handler handler = new BookStoreHandler(this);

    @Override
    public void setHttpState(HTTP_STATE_TYPE state) {
    }

    public void setTagHttpState(HTTP_STATE_TYPE state) {
    }

    /**
     * Hides the empty-state view so the spinner and the no-content text are not shown together.
     */
    final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        noContentView.setVisibility(View.GONE);
        loadingView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotateloading));

    }

    private void addTab(String tag) {
        tabView.addTab(tag);
    }

    /**
     * Refills the list handed to the adapter in onViewCreated rather than replacing it, then
     * notifies the adapter; null leaves the grid empty.
     */
    private void setBooks(List<StoreBook> books) {
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        adapter.notifyDataSetChanged();
    }

    final void hideLoading() {
        // Guarded so that a call while the spinner is already hidden does nothing.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }


    }

    private void selectTag(int tag) {
        this.currentTag = tag;
        final List<StoreBook> tagBooks = booksByTag.get(tag);
        // Failed fetches are not cached, so selecting such a tab again retries the fetch with the
        // spinner.
        if (tagBooks == null) {
            loadBooks(tag);
        } else {
            hideLoading();
            noContentView.setVisibility(View.GONE);

            setBooks(tagBooks);
        }
    }

    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(activity, SearchActivity.class);
        startActivity(intent);
    }

    private void loadBooks(int tag) {
        new LoadBooksTask(this, true,tag).execute();
    }

    private void loadTags() {
        showLoading();
        if (this.tags == null) {
            this.tags = new ArrayList<BookStoreTag>();
        }else {
            this.tags.clear();
        }
        // Incremented before the loader is created so TagsLoader captures the new value; any
        // handler message or LoadBooksTask from an earlier call then carries an older number and
        // is ignored.
        tagsRequest++;
        new Thread(new TagsLoader(this))
                .start();
    }

    @Override
    public void onDegreeChanged(int degree) {
        // Tab ids restart at 0 for the new tags, so keeping the old cache would show the previous
        // degree's books under the new tabs.
        booksByTag.clear();
        httpStates.clear();
        setBooks(null);
        tabView.removeAllViews();
        this.currentDegree = degree;
        loadTags();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A quiet reload (no spinner) starts only when the network is up and the current tag has a
        // finished fetch, either success or failure. With no state yet or a fetch in flight, the
        // header is released at once; for example, pulling while the tag is GETTING just completes
        // the refresh.
        HTTP_STATE_TYPE state = httpStates.get(currentTag);
        boolean isNetAvaliable=MethodUtil.getInstance().checkNetwork(activity);
        if (isNetAvaliable&&state!=null&&state!=HTTP_STATE_TYPE.GETTING) {
            new LoadBooksTask(this, false,currentTag).execute();
        }else {
            if(!isNetAvaliable){
                MethodUtil.getInstance().showCustomToast(activity,activity.getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
            refreshView.onHeaderRefreshComplete();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainManageActivity, because the cast fails for any other activity.
        this.activity = (MainManageActivity) activity;

    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectTag(checkedId);
    }
    @Override
    public void onClick(View v) {
        // Taps within 400 ms of the last accepted tap are ignored; the time is updated only for
        // accepted taps.
        if (System.currentTimeMillis() - lastClickTime < 400)
            return;
        lastClickTime = System.currentTimeMillis();
        if (v == null)
            return;
        switch (v.getId()) {
            case R.id.iv_back: {
                activity.finish();
                break;
            }
            case R.id.iv_search:
                openSearch();
                break;
            case R.id.iv_degree_major:
                showDegreeMajor();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookstore_new, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (System.currentTimeMillis() - lastClickTime < 400)
            return;
        lastClickTime = System.currentTimeMillis();
        // position indexes books, the list the adapter shows, so it matches the tapped cell.
        StoreBook book = books.get(position);
        if (book != null)
            activity.goBookDetailActivity(book, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before loadTags below, so the first tag request uses the saved degree.
        currentDegree = activity.getSharedPreferences(DEGREE, Context.MODE_PRIVATE).getInt(DEGREE, 1);
        // The caches are recreated with the view, so a new view starts with nothing cached.
        books = new ArrayList<StoreBook>();
        booksByTag=new SparseArray<List<StoreBook>>();
        httpStates=new SparseArray<HTTP_STATE_TYPE>();
        View backView = view.findViewById(R.id.iv_back);
        View searchView = view.findViewById(R.id.iv_search);
        View degreeView = view.findViewById(R.id.iv_degree_major);

        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        degreeView.setOnClickListener(this);
        refreshView = (PullToRefreshView) view.findViewById(R.id.bookstore_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        tabView = (StoreTabView) view.findViewById(R.id.store_tab);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        noContentView = view.findViewById(R.id.tv_no_content);
        loadingView = (ImageView) view.findViewById(R.id.iv_loading);
        adapter = new BookStroeAdapter(activity, books);
        gridView.setAdapter(adapter);
        // Registered before any tab exists, since adding the first tab checks it and that check
        // starts the first book load.
        tabView.setTagChangeListener(this);
        gridView.setOnItemClickListener(this);
        loadTags();
    }


    private static final String DEGREE = "degree";

    /**
     * 选择学段：保存后按新学段重新加载标签
     */
    private void showDegreeMajor() {
        new AlertDialog.Builder(activity).setItems(R.array.degree_names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the 0-based item position, so picking the second item saves and applies
                // degree 2; commit writes synchronously before the reload starts.
                activity.getSharedPreferences(DEGREE, Context.MODE_PRIVATE).edit().putInt(DEGREE, which + 1).commit();
                onDegreeChanged(which + 1);
            }
        }).show();
    }

    /**
     * Applies the loaded tags on the UI thread. Adding the first tab checks it, which selects it.
     */
    static class BookStoreHandler extends Handler {
        private final BookStoreNewFragment fragment;

        BookStoreHandler(BookStoreNewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops a reply from a TagsLoader started before the latest loadTags, whose tags
            // belong to an older degree.
            if (msg.arg1 != fragment.tagsRequest) {
                return;
            }
            // A null reply from a failed fetch adds nothing and so falls into the empty branch
            // below.
            if (msg.obj != null) {
                fragment.tags.addAll((List<BookStoreTag>) msg.obj);
            }
            // Otherwise the spinner stays on until the first tab's book load finishes.
            if (fragment.tags.isEmpty()) {
                fragment.hideLoading();
                fragment.noContentView.setVisibility(View.VISIBLE);
            }
            for (BookStoreTag tag : fragment.tags) {
                fragment.addTab(tag.getTagName());
            }
        }
    }

    /**
     * 加载当前学段的标签
     */
    static class TagsLoader implements Runnable {
        private final BookStoreNewFragment fragment;
        private final int request;

        TagsLoader(BookStoreNewFragment fragment) {
            this.fragment = fragment;
            // Copied at construction, which loadTags does right after incrementing the counter.
            this.request = fragment.tagsRequest;
        }

        @Override
        public void run() {
            // Runs on the worker thread and reads currentDegree when it runs.
            List<BookStoreTag> list = ConnectServer.getInstance().getBookTags(fragment.currentDegree);
            // arg1 carries the request number that BookStoreHandler checks, and obj carries the
            // list, which may be null.
            fragment.handler.obtainMessage(0, request, 0, list).sendToTarget();
        }
    }

    /**
     * 加载一个标签的书；列表缓存在booksByTag
     */
    static class LoadBooksTask extends AsyncTask<Void, Void, List<StoreBook>> {
        private final BookStoreNewFragment fragment;
        private final boolean showLoading;
        private final int tag;
        private final int request;
        private BookStoreTag storeTag;

        LoadBooksTask(BookStoreNewFragment fragment, boolean showLoading, int tag) {
            this.fragment = fragment;
            this.showLoading = showLoading;
            this.tag = tag;
            // Not a new request; it records which tag load this task belongs to.
            this.request = fragment.tagsRequest;
        }

        @Override
        protected void onPreExecute() {
            // tag is the tab id, which equals the tag's position in tags; the lookup happens on
            // the UI thread before the background step.
            storeTag = fragment.tags.get(tag);
            // Marking GETTING here makes onHeaderRefresh skip a second reload while this one runs.
            fragment.httpStates.put(tag, HTTP_STATE_TYPE.GETTING);
            if (showLoading) {
                fragment.showLoading();
            }
        }

        @Override
        protected List<StoreBook> doInBackground(Void... params) {
            return ConnectServer.getInstance().getBooksByTag(storeTag.getTagID());
        }

        @Override
        protected void onPostExecute(List<StoreBook> result) {
            // The degree changed after this task started, so its books belong to the old tags and
            // only the refresh header is released.
            if (request != fragment.tagsRequest) {
                fragment.refreshView.onHeaderRefreshComplete();
                return;
            }
            // Only non-null results are cached, so after a failure the next selectTag fetches
            // again.
            fragment.httpStates.put(tag, result == null ? HTTP_STATE_TYPE.FAILURE : HTTP_STATE_TYPE.SUCCESS);
            if (result != null) {
                fragment.booksByTag.put(tag, result);
            }
            // The user may have switched tabs while this ran; the result is still cached but is
            // shown only if its tag is current.
            if (tag == fragment.currentTag) {
                fragment.setBooks(result);
                fragment.hideLoading();
                // For example, an empty list shows the no-content view, and a list of 5 books
                // hides it.
                fragment.noContentView.setVisibility(result == null || result.isEmpty() ? View.VISIBLE : View.GONE);
            }
            // Released on every path, including loads started with the spinner rather than by
            // pulling.
            fragment.refreshView.onHeaderRefreshComplete();
        }
    }
}
