/*
 * Runs the digital book-store screen. Three sort buttons switch between free, paid and popular
 * child fragments inside bookstore_content, and a category drop-down filters the free list.
 * onCreateView inflates the layout, wires the clicks, fills a fixed three-entry category list and
 * shows the free tab. setTabSelection hides every child that already exists, then either adds the
 * chosen one on first use or refreshes it and shows it. The chosen category ID and index are
 * shared by the popup, the tab switch and the public refresh methods. A click that comes within
 * 500 ms of the last accepted click is ignored.
 */
package com.syviria.iyike.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.adapter.CategoryAdapter;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字书城
 * 
 */
public class BookStoreFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onAttach and used both as the Context and for showToast, so the host activity must be
     * a MainManageActivity.
     */
    private MainManageActivity mContext = null;
    /**
     * Both this and mCategoryView are rebuilt by initCategory each time the category button is
     * accepted.
     */
    private ListView mListView = null;
    /**
     * Non-null while a drop-down exists; dismissPopupWindow clears it only when the popup is
     * showing.
     */
    private PopupWindow mPopupWindow = null;
    private List<Category> mCategoryList = null; // 存储书籍类型列表

    /**
     * Time of the last accepted click, read by the 500 ms check in onClick.
     */
    private long mCurrentTime = 0; // 上次点击的时间

    private Button mFreeSortButton = null; // 免费书籍
    private Button mPaySortButton = null; // 收费书籍
    private Button mPopularSortButton = null; // 热门书籍

    private Button mCategoryButton = null; // 书籍类型
    private View mCategoryIcon = null;

    /**
     * "0" matches the first entry of initCategoryData, and getCategoryIDByName also falls back to
     * "0".
     */
    private String mCurrentCategoryID = "0"; // 书籍类型ID
    /**
     * Position in mCategoryList that the adapter highlights when the drop-down opens again.
     */
    private int mCurrrentCategoryIndex = 0; // 选中书籍类型的位置

    private View mCategoryView = null;

    private TextView mTitleView = null;
    /**
     * The child fragments are created lazily by setTabSelection and kept for reuse instead of
     * being replaced.
     */
    private FreeSortFragment mFreeSortFragment = null;
    private PopularSortFragment mPopularSortFragment = null;
    private PaySortFragment mPaySortFragment = null;

    private FragmentManager mFragmentManager = null;
    /**
     * Stays UN_KNOW until onCreateView picks FREE_SORT; on UN_KNOW, setTabSelection would only
     * hide the children.
     */
    private MXRConstant.FRAGMENT_TYPE mFragmentType = MXRConstant.FRAGMENT_TYPE.UN_KNOW;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mContext = (MainManageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // With no parent container the fragment supplies no view, and no buttons, manager or tabs
        // are set up.
        if (container == null) {
            return null;
        } 

        View rootView = inflater.inflate(
                R.layout.fragment_bookstore, container, false);

        // The child manager keeps the tab fragments inside this fragment's own view and lifecycle.
        mFragmentManager = getChildFragmentManager();
        // 初始化控件
        initView(rootView);
        // 获取书籍类型的数据
        initCategoryData();
        // The type must be set before setTabSelection, because its switch chooses the tab from
        // this field.
        mFragmentType = MXRConstant.FRAGMENT_TYPE.FREE_SORT; // 默认显示免费阅读的Fragment
        setTabSelection(); // 设置此Fragment需要显示的viewpager

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The popup is anchored below a view of this layout, so it is closed when that layout is
        // torn down.
        super.onDestroyView();
        // 退出界面时，popupWindows也应该被移除
        dismissPopupWindow();
    }

    private void dismissPopupWindow() {
        // A popup that is not showing keeps its reference until addCategory replaces it.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * 初始化控件的方法
     * 
     * @param rootView
     */
    private void initView(View rootView) {
        mFreeSortButton = (Button) rootView.findViewById(R.id.btn_free_sort);
        mPaySortButton = (Button) rootView.findViewById(R.id.btn_pay_sort);
        mPopularSortButton = (Button) rootView
                .findViewById(R.id.btn_popular_sort);
        mCategoryButton = (Button) rootView.findViewById(R.id.btn_category);
        mCategoryIcon = rootView.findViewById(R.id.iv_category_icon);
        View mSearchIcon = rootView.findViewById(R.id.iv_search);
        mSearchIcon.setOnClickListener(this);
        mTitleView = (TextView) rootView.findViewById(R.id.tv_title);

        mFreeSortButton.setOnClickListener(this);
        mPaySortButton.setOnClickListener(this);
        mPopularSortButton.setOnClickListener(this);
        mCategoryButton.setOnClickListener(this);
    }

    /**
     * 动态的显示listview的内容,并让listview相关的部分响应点击事件
     */
    private void addCategory() {
        // The up arrow marks the list as open; the dismiss listener below restores btn_down.
        mCategoryIcon.setBackgroundResource(R.drawable.btn_up);

        CategoryAdapter adapter = new CategoryAdapter(mContext,
                mCategoryList);

        // Highlights the last chosen category so the reopened list shows the current filter.
        adapter.setSelectItem(mCurrrentCategoryIndex);
        mListView.setAdapter(adapter);

        // getDimension returns pixels as a float; the casts truncate any fraction.
        int width = (int) getResources().getDimension(
                R.dimen.category_download_bg_width);
        int height = (int) getResources().getDimension(
                R.dimen.category_download_bg_height);

        // A drop-down that is still showing is closed before its replacement is built, so two
        // never stack.
        dismissPopupWindow();
        mPopupWindow = new PopupWindow(mCategoryView, width, height);
        // With a background set, plus focusable and outside-touchable, a touch outside the window
        // or the back key dismisses the popup.
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.press_down_bg));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCategoryIcon.setBackgroundResource(R.drawable.btn_down);
            }
        });

        // 显示位置到btn_category下面
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mCategoryButton);
        }

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // The bounds check stops a stale position from indexing past the list.
                    // Example: tapping row 2 sets index 2 and ID "2", sets the title to 题库类, then
                    // refreshes the current tab.
                    if (mCategoryList != null
                            && position < mCategoryList.size()) {
                        mCurrrentCategoryIndex = position;
                        mCurrentCategoryID = mCategoryList.get(position)
                                .getCategoryID(); // 更新类型id

                        // Position 0 is the 全部 (all) entry, so the title goes back to the store
                        // name instead of showing that word.
                        if (position == 0) { // 返回显示“数字书城”
                            mTitleView.setText(R.string.bookstore_title);
                        } else { // 更新显示的类型
                            mTitleView.setText((mCategoryList.get(position))
                                    .getCategoryName());
                        }
                        // Only the free tab receives the category ID; the paid and popular tabs
                        // refresh without it.
                        setTabSelection(); // 刷新显示的数据
                        dismissPopupWindow();
                    }
                }
            });
    }

    /**
     * 初始化目录名称的数据
     */
    private void initCategoryData() {
        // The list is fixed, with IDs "0", "1" and "2" in that order; the item click handler
        // treats position 0 as "all".
        mCategoryList = new ArrayList<Category>();
        Category all = new Category("0", "全部");
        Category cur = new Category("1", "教材类");
        Category exam = new Category("2", "题库类");
        mCategoryList.add(all);
        mCategoryList.add(cur);
        mCategoryList.add(exam);
    }

    /**
     * 加载书籍类型的自定义布局
     */
    @SuppressLint("InflateParams")
    private void initCategory() {
        // Inflated with no parent because it becomes the popup's content; each call makes a fresh
        // view and ListView.
        mCategoryView = LayoutInflater.from(mContext).inflate(
                R.layout.category_listview, null);
        mListView = (ListView) mCategoryView
                .findViewById(R.id.lv_category_content);

        // The drop-down opens only when there is at least one category to show.
        if (mCategoryList != null && mCategoryList.size() > 0) {
            addCategory();
        }
    }

    /**
     * 根据mFragmentType显示对应的Fragment
     */
    private void setTabSelection() {
        // One transaction hides every child, then adds or shows a single one, so after the commit
        // only the chosen tab is visible.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (mFragmentType) {
        case FREE_SORT:
            setFreeSortButton(); // 选中免费书籍的样式
            // On first selection the fragment is added, and it is visible without a refresh. On
            // later selections it is refreshed with the current category, then shown again.
            if (mFreeSortFragment == null) {
                mFreeSortFragment = new FreeSortFragment();
                transaction.add(R.id.bookstore_content, mFreeSortFragment);
            } else {
                mFreeSortFragment.refreshData(mCurrentCategoryID);
                transaction.show(mFreeSortFragment);
            }
            break;
        case PAY_SORT:
            setPaySortButton(); // 选中收费书籍的样式
            if (mPaySortFragment == null) {
                mPaySortFragment = new PaySortFragment();
                transaction.add(R.id.bookstore_content, mPaySortFragment);
            } else {
                mPaySortFragment.refreshData();
                transaction.show(mPaySortFragment);
            }
            break;
        case POPULAR_SORT:
            setPopularSortButton(); // 选中热门书籍的样式
            if (mPopularSortFragment == null) {
                mPopularSortFragment = new PopularSortFragment();
                transaction.add(R.id.bookstore_content, mPopularSortFragment);
            } else {
                mPopularSortFragment.refreshData();
                transaction.show(mPopularSortFragment);
            }
            break;
        default:
            break;
        }

        // This commit does not throw if it runs after the state is saved, but the change can be
        // lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A tab that is still null has never been added, so there is nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mFreeSortFragment != null) {
            transaction.hide(mFreeSortFragment);
        }
        if (mPaySortFragment != null) {
            transaction.hide(mPaySortFragment);
        }
        if (mPopularSortFragment != null) {
            transaction.hide(mPopularSortFragment);
        }
    }

    /**
     * 免费分类样式，其余样式恢复初始化
     */
    private void setFreeSortButton() {
        // Each style method gives the chosen button a dark_blue background and white text, and
        // resets the other two to btn_sonfragment with dark_blue text.
        mFreeSortButton.setBackgroundResource(R.color.dark_blue);
        mPaySortButton.setBackgroundResource(R.drawable.btn_sonfragment);
        mPopularSortButton.setBackgroundResource(R.drawable.btn_sonfragment);
        mPaySortButton.setTextColor(getResources().getColor(R.color.dark_blue));
        mPopularSortButton.setTextColor(getResources().getColor(
                R.color.dark_blue));
        mFreeSortButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 收费分类样式，其余样式恢复初始化
     */
    private void setPaySortButton() {
        mFreeSortButton.setBackgroundResource(R.drawable.btn_sonfragment);
        mPaySortButton.setBackgroundResource(R.color.dark_blue);
        mPopularSortButton.setBackgroundResource(R.drawable.btn_sonfragment);
        mFreeSortButton.setTextColor(getResources().getColor(R.color.dark_blue));
        mPopularSortButton.setTextColor(getResources()
                .getColor(R.color.dark_blue));
        mPaySortButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 最热分类样式，其余样式恢复初始化
     */
    private void setPopularSortButton() {
        mFreeSortButton.setBackgroundResource(R.drawable.btn_sonfragment);
        mPaySortButton.setBackgroundResource(R.drawable.btn_sonfragment);
        mPopularSortButton.setBackgroundResource(R.color.dark_blue);
        mFreeSortButton.setTextColor(getResources().getColor(R.color.dark_blue));
        mPaySortButton.setTextColor(getResources().getColor(R.color.dark_blue));
        mPopularSortButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 依据Category的名称获取CategoryID值
     * 
     * @param categoryName :显示搜索的目录的名称，ex:全部,教材类,题库类
     * @return 找到的CategoryID，找不到时返回"0"
     */
    public String getCategoryIDByName(String categoryName) {
        // Null or empty input maps to "0", the all category.
        if (TextUtils.isEmpty(categoryName)) {
            return "0";
        }

        if (mCategoryList != null && mCategoryList.size() > 0) {
            // The first exact name match wins and null entries are skipped. Example: "教材类" gives
            // "1", and an unknown name falls through to "0".
            for (Category category : mCategoryList) {
                if (category != null
                        && categoryName.equals(category.getCategoryName())) {
                    return category.getCategoryID();
                }
            }
        }
        return "0";
    }
    
    /**
     * 按当前书籍类型刷新免费书籍Fragment的数据
     */
    public void refreshData(){
        // Does nothing until the free tab has been created by setTabSelection.
        if(mFreeSortFragment != null){
            mFreeSortFragment.refreshData(mCurrentCategoryID);
        }
    }
    
    /**
     * 通知免费书籍Fragment刷新数据
     */
    public void refreshDataByNotify(){
        // Same guard as refreshData, but calls the free tab's notify path, which takes no
        // category.
        if(mFreeSortFragment != null){
            mFreeSortFragment.refreshDataByNotify();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are debounced. A click 300 ms after the last accepted one is dropped and does not
        // reset the time, so a click at 600 ms is accepted.
        if((System.currentTimeMillis() - mCurrentTime) >= 500){
            mCurrentTime = System.currentTimeMillis();
        }else{
            return;
        }
        
        if(v == null){
            return;
        }

        switch (v.getId()) {
        case R.id.iv_search:
            // Search, paid and popular clicks only show a toast; only the free button switches
            // tabs.
            mContext.showToast(getString(R.string.to_be_continue));
            break;
            
        case R.id.btn_free_sort:
            mFragmentType = MXRConstant.FRAGMENT_TYPE.FREE_SORT; // 显示免费阅读的Fragment
            setTabSelection(); // 设置此Fragment需要显示的viewpager
            break;
            
        case R.id.btn_pay_sort:
            mContext.showToast(getString(R.string.to_be_continue));
            break;

        case R.id.btn_popular_sort:
            mContext.showToast(getString(R.string.to_be_continue));
            break;

        case R.id.btn_category:
            // The drop-down opens only once the free tab exists and its request state is not
            // GETTING; otherwise a message toast is shown.
            if(mFreeSortFragment != null && mFreeSortFragment.getHttpStateType() != MXRConstant.HTTP_STATE_TYPE.GETTING){
                initCategory();
            }else {
                mContext.showToast(getString(R.string.data_resource_message));
            }
            break;

        default:
            break;
        }
    }
}
