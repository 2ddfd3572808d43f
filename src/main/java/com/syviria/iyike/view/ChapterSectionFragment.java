/*
 * Loads a class's books and the chapters and sections of the chosen book, then opens a score page
 * for a tapped section. initView reads the user, class and class name from the arguments, shows a
 * loading dialog and requests the class books. Each server callback stores its result in a field
 * and posts a message code to MXRHandler. onMXRHandler then updates the views on the thread that
 * created the handler in onCreateView. A book result selects the first book and requests its
 * chapters. A chapter result fills the expandable list and closes the loading dialog.
 * onDestroyView drops the handler, so later callbacks post nothing.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.AssignmentBookListAdapter;
import com.syviria.iyike.adapter.BookChapterSectionAdapter;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.BookChapter;
import com.syviria.iyike.model.BookSection;
import com.syviria.iyike.model.IItemBtnClickListener;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerAssignmentManager;
import com.syviria.iyike.util.ServerClassManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ChapterSectionFragment extends Fragment implements View.OnClickListener, 
																ExpandableListView.OnChildClickListener, ServerClassManager.IGetClassBooksServerListener, 
																ServerAssignmentManager.IGetChapterSectionServerListener, IItemBtnClickListener{
	public static final String TAG = "FRAGMENT_TAG_CHAPTER_SECTION";
	/**
	 * Message codes come in pairs per request: a positive code for completion and a negative one
	 * for failure, and onMXRHandler dispatches on them.
	 */
	private final int HANDLE_GET_CLASS_BOOKS_COMPLEMENT = 1;
	private final int HANDLE_GET_CLASS_BOOKS_FAILED = -1;
	
	private final int HANDLE_GET_CHAPTER_SECTION_COMPLEMENT = 2;
	private final int HANDLE_GET_CHAPTER_SECTION_FAILED = -2;
	
	// 章节小节列表
	private ArrayList<BookChapter> mBookChapterList = null;
	// 章节小节列表的ListView
	private ExpandableListView mChapterSectionExpListView = null;
	// 章节小节列表的适配器
	private BookChapterSectionAdapter mChapterSectionAdapter = null;
	
	// 选择书籍Button
	private Button mBtnChooseBook = null;
	// 选中书籍名字的TextView
	private TextView mTxtBookName = null;
	// 书籍列表的容器
	private RelativeLayout mRLBookView = null;
	// 书籍列表的ListView
	private ListView mBookListView = null;
	// 书籍列表的适配器
	private AssignmentBookListAdapter assignmentBookListAdapter = null;
	
	// 提示用对话框
	private Dialog mDialog = null;
	
	/**
	 * Read from the arguments in initView, sent with both server requests and forwarded to the
	 * score page in onChildClick.
	 */
	private String mUserID = null;
	
	private String mClassID = null;
	
	private String mClassName = null;
	
	/**
	 * The book currently shown, set by showChoosedBookContent; onChildClick copies its GUID and
	 * name into the next page's arguments.
	 */
	private Book mBook = null;
	
	/**
	 * Written by onGetClsBooksCompleted just before the completion message is posted, then read by
	 * the handler and by showChoosedBookContent.
	 */
	private ArrayList<Book> mBookList = null;
	
	private Activity mContext = null;
	/**
	 * Created in onCreateView and nulled in onDestroyView; callbacks skip posting while it is
	 * null, so results arriving after the view is gone are dropped.
	 */
	private MXRHandler mHandler = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before initView because initView starts the book request whose callback posts to
		// this handler.
		mHandler = new MXRHandler(this);
		View view = inflater.inflate(R.layout.fragment_chapter_section, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}
	
	private void initView(View view) {
		mRLBookView = (RelativeLayout) view.findViewById(R.id.rl_book_list);
		
		Button btnBack = (Button) view.findViewById(R.id.btn_chapter_section_back);
		// 初始化选书籍的按钮
		mBtnChooseBook = (Button) view.findViewById(R.id.btn_choose_book);
		// 初始化书籍的名字的textview
		mTxtBookName = (TextView) view.findViewById(R.id.txt_book_name);
		// 初始化书籍列表的ListView
		mBookListView = (ListView) view.findViewById(R.id.list_book);
		
		// 初始化本页的ExpandableListview
		mChapterSectionExpListView = (ExpandableListView) view.findViewById(R.id.elv_chapter_section);
	
		btnBack.setOnClickListener(this);
		// 给选择书籍的按钮设置单击事件
		mBtnChooseBook.setOnClickListener(this);
		
		// 给列表设置点击事件
		mChapterSectionExpListView.setOnChildClickListener(this);
		
		// 读取传入的参数并请求班级书籍
		Bundle bundle = getArguments();
		// getArguments returns null when no bundle was set, so the fragment must be built through
		// getInstance with these three keys.
		mUserID = bundle.getString("userID");
		mClassID = bundle.getString("classID");
		mClassName = bundle.getString("className");
		
	
		showLoading(R.string.loading_message);
		// The loading dialog stays up until the chapter result or an empty book list arrives, or
		// a failure tip replaces it.
		ServerClassManager.getInstance().getClassBooks(mUserID, mClassID,this);
		

	}
	
	/**
	 *  获取Fragment的实例
	 * @param bundle
	 * @return
	 */
	public static ChapterSectionFragment getInstance(Bundle bundle){
		// The bundle is expected to carry userID, classID and className, which initView reads.
		ChapterSectionFragment chapterSectionFragment = new ChapterSectionFragment();
		chapterSectionFragment.setArguments(bundle);
		return chapterSectionFragment;
	}
	/**
	 * 显示对话框
	 * @param messageId
	 */
	private void showTipDialog(final int messageId){
		// Work is posted to the activity's UI thread so the call is valid from any thread; nothing
		// is shown once the activity is unknown or the fragment is detached.
		if(mContext!=null&&!isDetached()){
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Closing the current dialog first keeps at most one dialog referenced by
					// mDialog.
					dismissDialog();
					mDialog = MethodUtil.getInstance().showToast(mContext,
							getString(messageId));
				}
			});
		}
		
		
	}
	
	/**
	 * 显示加载中对话框
	 * @param messageId
	 */
	private void showLoading(final int messageId){
		if(mContext!=null&&!isDetached()){
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Replaces any earlier dialog so the later dismissDialog call closes this
					// loading dialog.
					dismissDialog();
					mDialog = MethodUtil.getInstance().showToastNoSleep(mContext,
							getString(messageId));
				}
			});
		}
		
	}
	private void dismissDialog(){
		// A no-op when no dialog was created or it is already closed.
		if(mDialog!=null&&mDialog.isShowing())
			mDialog.dismiss();
	}

	/**
	 * 切换书籍列表的布局
	 */
	private void toggleBookView(){
		// Only VISIBLE counts as shown, so an INVISIBLE container becomes VISIBLE on the next
		// toggle.
		if(mRLBookView!=null&&mRLBookView.getVisibility()==View.VISIBLE)
			mRLBookView.setVisibility(View.GONE);
		else if(mRLBookView!=null)
			mRLBookView.setVisibility(View.VISIBLE);
	}
	
	public void showChoosedBookContent(int position){
		// Nothing happens until views exist and at least one book is known; position indexes
		// mBookList, so the handler's call with 0 picks the first book.
		if(mTxtBookName!=null&&mBookList!=null&&mBookList.size()>0){
			mBook = mBookList.get(position);
			mTxtBookName.setText(mBook.getBookName());
			String guid = mBookList.get(position).getGUID();
			// The reply arrives through onGetChapterSectionCompleted or onGetChapterSectionFailed,
			// and either one ends the loading dialog.
			ServerAssignmentManager.getInstance().getChapterSection(mUserID, mClassID,guid, this);
		}
	}
	
	@Override
	public void onDestroyView() {
		if(mHandler!=null){
			// Clearing queued messages keeps onMXRHandler from touching views that no longer
			// exist.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroyView();
	}

	/**
	 * The fragment is held through a SoftReference so queued messages do not keep it strongly
	 * reachable; once it is collected, messages are dropped.
	 */
	private static class MXRHandler extends Handler{
		private SoftReference<Fragment> mFragRef = null;
		private ChapterSectionFragment mFrag = null;
		public MXRHandler(Fragment frag){
			mFragRef = new SoftReference<Fragment>(frag);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mFrag = (ChapterSectionFragment) mFragRef.get();
			if(mFrag != null){
				mFrag.onMXRHandler(msg);
			}
		}
	}
	
	private void onMXRHandler(Message msg){
		// Runs on the handler's thread, so views are only touched here and not inside the server
		// callbacks.
		if(msg.what == HANDLE_GET_CLASS_BOOKS_COMPLEMENT){
			if(mBookList!=null&&mBookList.size()>0){
				// The choose button appears only with two or more books; for example, three books
				// show the button, load the first book and fill the book list.
				if(mBookList.size()>1)
					mBtnChooseBook.setVisibility(View.VISIBLE);
				showChoosedBookContent(0);
				 assignmentBookListAdapter = new AssignmentBookListAdapter(mContext,mBookList);
				 // Routes the row buttons of the book list to onItemBtnClickListener.
				 assignmentBookListAdapter.setOnItemBtnClickListener(this);
				 if(mBookListView!=null)
				 mBookListView.setAdapter(assignmentBookListAdapter);
			}	
			else{
				// Nothing more will arrive for an empty list, so the loading state ends here.
				dismissDialog();
			}
		}else if (msg.what == HANDLE_GET_CHAPTER_SECTION_COMPLEMENT){
			// An empty or null chapter list leaves the previous adapter in place, but the loading
			// dialog still closes.
			if(mBookChapterList!=null&&mBookChapterList.size()>0){
				// 设置列表的数据
				mChapterSectionAdapter = new BookChapterSectionAdapter(mContext,mBookChapterList);
				if(mChapterSectionExpListView!=null){
					mChapterSectionExpListView.setAdapter(mChapterSectionAdapter);
				}
				
			}
			dismissDialog();
		}else if(msg.what == HANDLE_GET_CLASS_BOOKS_FAILED
				||msg.what == HANDLE_GET_CHAPTER_SECTION_FAILED){
			// showTipDialog closes the loading dialog before showing the failure text.
			showTipDialog(R.string.loading_failed);
		}
			
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.btn_chapter_section_back){
				// Pops the top entry of the fragment manager's back stack.
				getFragmentManager().popBackStack();
		}else if(view.getId()==R.id.btn_choose_book){
			toggleBookView();
		}
	}

	@Override
	public void onGetClsBooksCompleted(ArrayList<Book> bookList) {
		if(mContext!=null||isAdded()){
			// The list is stored before the message is posted, so the handler reads the new value.
			mBookList = bookList;
			if(mHandler!=null)
			mHandler.sendEmptyMessage(HANDLE_GET_CLASS_BOOKS_COMPLEMENT);
		}
	}

	@Override
	public void onGetClsBooksFailed(String errMsg) {
		// Failures are only reported while the activity is known and the fragment is added.
		if(mContext!=null&&isAdded()){
			if(mHandler!=null)
				mHandler.sendEmptyMessage(HANDLE_GET_CLASS_BOOKS_FAILED);
		}
	}

	@Override
	public void onGetChapterSectionCompleted(
			ArrayList<BookChapter> bookChapterList) {
		if(mContext!=null||isAdded()){
			// Stored before posting, so the handler reads this list when it fills the adapter.
			mBookChapterList = bookChapterList;
			if(mHandler!=null)
				mHandler.sendEmptyMessage(HANDLE_GET_CHAPTER_SECTION_COMPLEMENT);
		}
	}

	@Override
	public void onGetChapterSectionFailed(String errMsg) {
		if(mContext!=null&&isAdded()){
			if(mHandler!=null)
				mHandler.sendEmptyMessage(HANDLE_GET_CHAPTER_SECTION_FAILED);
		}
	}

	@Override
	public void onItemBtnClickListener(View view, int position) {
		// Both row buttons select the book at position and request its chapters again; the book
		// list container is not hidden here.
		if(view.getId()==R.id.btn_book_name1){
			showChoosedBookContent(position);
		}else if(view.getId()==R.id.btn_book_name2){
			showChoosedBookContent(position);
		}
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The group index is checked against the chapter list. For example, group 1 and child 2
		// send the second chapter and that chapter's third section.
		if(mBookChapterList!=null&&groupPosition<mBookChapterList.size()){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("userID", mUserID);
			bundle.putString("classID", mClassID);
			// 往下一页传递班级名字
			bundle.putString("className", mClassName);
			
			// Book keys are left out when no book has been chosen yet.
			if(mBook!=null){
				bundle.putString("guid",mBook.getGUID());
				bundle.putString("bookName", mBook.getBookName());
			}
			bundle.putString("chapterID", mBookChapterList.get(groupPosition).getChapterID());
			bundle.putString("chapterName",mBookChapterList.get(groupPosition).getChapterName());
			
			ArrayList<BookSection> bookSectionList = mBookChapterList.get(groupPosition).getSectionList();
			// Section keys are left out when the chapter has no section list or childPosition is
			// out of range.
			if(bookSectionList!=null&&childPosition<bookSectionList.size()){
				bundle.putString("sectionID", bookSectionList.get(childPosition).getSectionID());
				bundle.putString("sectionName", bookSectionList.get(childPosition).getSectionName());
			}
			// 跳转下个页面进入习题的统计页面
			StudentScoreFragment studentGradeFragment = StudentScoreFragment.getInstance(bundle);
			// The score page is added and this fragment is hidden rather than replaced, so this
			// list stays built, and the back-stack entry returns here on back.
			ft.add(R.id.content, studentGradeFragment,StudentScoreFragment.TAG);
			ft.addToBackStack(null);
			ft.hide(this);
			ft.commit();
		}
		
		// Returning false reports the click as not handled by this listener.
		return false;
	}
	

}
