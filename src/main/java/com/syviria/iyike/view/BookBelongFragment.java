/*
 * Lets the user tick books among the downloaded non-exam books and hands the choice back to the
 * fragment below it. Arguments give a user ID, class ID and type; with type
 * CLASS_MODIFY_TYPE_CLASS_BOOK, finish sends the ticked GUIDs to the server, and on success stores
 * them locally and, one second later through the handler, passes them to ClassDetailFragment and
 * pops itself. With any other type the ticked books go straight to ClassCreateFragment and the
 * fragment pops. setChoosedList must be called before the view is created, because initView merges
 * that list into the one shown.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.BookListAdapter;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.BookChoice;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerClassManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class BookBelongFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ServerClassManager.IClassModifyServerListener
{
	public static final String TAG = "FRAGMENT_TAG_BOOK_BELONG";
	/**
	 * Sent with a 1000 ms delay from onModifyClsInfoCompleted; handling it closes the tip, informs
	 * ClassDetailFragment and pops this fragment.
	 */
	private final int HANDLE_MODIFY_CLASS_COMPLEMENT = 1;

	// view
	private Button mBtnFinish = null;
	private ListView mBookListView = null;
	private BookListAdapter mBookListAdapter = null;

	// data
	private ArrayList<BookChoice> mBookAllList = null;
	private ArrayList<BookChoice> mBookChoosedList = null;
	private Dialog mDialog = null;
	private String mUserID = null;
	private String mClassID = null;
	/**
	 * Stays -1 until initView reads the type argument.
	 */
	private int mType = -1;
	private ClassInfo mClsInfo = null;
	private Activity mContext = null;
	private MXRHandler mHandler = null;

	/**
	 * Same soft-reference handler as the other fragments: a message arriving after the fragment is
	 * collected is dropped.
	 */
	private static class MXRHandler extends Handler
	{
		private SoftReference<Fragment> mFragRef = null;
		private BookBelongFragment mFrag = null;

		public MXRHandler(Fragment frag)
		{
			mFragRef = new SoftReference<Fragment>(frag);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			mFrag = (BookBelongFragment) mFragRef.get();
			if (mFrag == null)
			{
				return;
			}

			mFrag.onMXRHandler(msg);
		}
	}

	private void onMXRHandler(Message msg)
	{
		switch (msg.what)
		{
		case HANDLE_MODIFY_CLASS_COMPLEMENT:
			dismissDialog();

			// ClassDetailFragment is looked up by tag and must still be in the fragment manager,
			// since it receives the result before this fragment is popped.
			ClassDetailFragment clsDetailFragment = (ClassDetailFragment) getFragmentManager().findFragmentByTag(ClassDetailFragment.TAG);
			clsDetailFragment.onModifyCompleted(mType, mClsInfo);
			getFragmentManager().popBackStack();

			break;

		default:
			break;
		}
	}

	/**
	 * 提供静态实例对象
	 */
	public static BookBelongFragment getInstance(Bundle bundle)
	{
		BookBelongFragment fragment = new BookBelongFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/***
	 * 设置已选书籍列表
	 * 
	 * @param bookChoosedList
	 */
	public void setChoosedList(ArrayList<BookChoice> bookChoosedList)
	{
		// Stored by reference; initView reuses these BookChoice objects, so ticks toggled here
		// change the objects the caller holds.
		mBookChoosedList = bookChoosedList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mHandler = new MXRHandler(this);
		View view = inflater.inflate(R.layout.fragment_book_belong, container, false);

		initView(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view)
	{
		Button btnBack = (Button) view.findViewById(R.id.btn_choose_book_back);
		mBtnFinish = (Button) view.findViewById(R.id.btn_choose_book_finish);
		mBookListView = (ListView) view.findViewById(R.id.list_book);

		btnBack.setOnClickListener(this);
		mBtnFinish.setOnClickListener(this);
		mBookListView.setOnItemClickListener(this);

		Bundle bundle = getArguments();
		// getArguments is used without a null check, so the fragment must be created through
		// getInstance with a non-null bundle.
		mUserID = bundle.getString("userID");
		mClassID = bundle.getString("classID");
		mType = bundle.getInt("type");

		mBookAllList = new ArrayList<BookChoice>();

		// 排除掉考试用的书籍
		ArrayList<Book> downloadedBookList = (ArrayList<Book>) MXRDBManager.getInstance(mContext).getDownloadedBooksExcludeExam();

		// Chosen only: shown as given. Downloaded only: each is wrapped in a BookChoice. Both:
		// merged. Neither: empty list. When merging, a downloaded book whose GUID matches a chosen
		// one is skipped so the chosen object and its tick are kept, and each new book is inserted
		// at index 0, so chosen [A] with downloaded [B, C] shows as [C, B, A].
		if (downloadedBookList == null && mBookChoosedList != null)
		{
			mBookAllList = mBookChoosedList;
		}
		else if (downloadedBookList != null && mBookChoosedList == null)
		{
			for (int i = 0; i < downloadedBookList.size(); i++)
			{
				Book book = downloadedBookList.get(i);
				BookChoice bookChoice = new BookChoice();
				bookChoice.copy(book);
				mBookAllList.add(bookChoice);
			}
		}
		else if (downloadedBookList != null && mBookChoosedList != null)
		{
			mBookAllList.addAll(mBookChoosedList);
			for (int i = 0; i < downloadedBookList.size(); i++)
			{
				Book book = downloadedBookList.get(i);
				BookChoice bookChoice = new BookChoice();
				bookChoice.copy(book);

				boolean needAdd = true;
				for (int j = 0; j < mBookChoosedList.size(); j++)
				{
					if (bookChoice.getGUID().equals(mBookChoosedList.get(j).getGUID()))
					{
						needAdd = false;
					}
				}

				if (needAdd)
				{
					mBookAllList.add(0, bookChoice);
				}
			}
		}

		mBookListAdapter = new BookListAdapter(mContext, mBookAllList);
		mBookListView.setAdapter(mBookListAdapter);
		mBookListView.setOnItemClickListener(this);
	}

	private void showTipDialog(final int resId)
	{
		// Both dialog helpers run on the UI thread and close the previous dialog first, so mDialog
		// tracks the latest one; tips use showToast, loading uses showToastNoSleep.
		mContext.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToast(mContext, getString(resId));
			}
		});
	}

	private void showLoading(final int resId)
	{
		mContext.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToastNoSleep(mContext, getString(resId));
			}
		});
	}

	private void dismissDialog()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView()
	{
		// Closing the dialog and dropping pending messages keeps a delayed modify message from
		// popping the back stack after the view is gone.
		dismissDialog();

		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_choose_book_back)
		{
			getFragmentManager().popBackStack();
		}
		else if (v.getId() == R.id.btn_choose_book_finish)
		{
			if (mType == MXRConstant.CLASS_MODIFY_TYPE_CLASS_BOOK)
			{
				// Ticked GUIDs are joined with commas in list order, e.g. ticked A and C give
				// "A,C"; if nothing is ticked the server is not called and please_choose_one_book
				// is shown.
				String guids = "";
				if (mBookAllList != null && mBookAllList.size() > 0)
				{
					for (int i = 0; i < mBookAllList.size(); i++)
					{
						if (mBookAllList.get(i).isChoosed())
						{
							if (!TextUtils.isEmpty(guids))
							{
								guids = guids + "," + mBookAllList.get(i).getGUID();
							}
							else
							{
								guids = mBookAllList.get(i).getGUID();
							}
						}
					}
				}

				if (!TextUtils.isEmpty(guids))
				{
					showLoading(R.string.loading_modify);
					ServerClassManager.getInstance().modifyClassInfo(mUserID, mClassID, mType, guids, this);
				}
				else
				{
					showTipDialog(R.string.please_choose_one_book);
				}

			}
			else
			{
				// In create mode no server call is made; ClassCreateFragment is found by tag and
				// must already be in the fragment manager to receive the list before this fragment
				// pops.
				ArrayList<BookChoice> choosedBookList = new ArrayList<BookChoice>();
				if (mBookAllList != null && mBookAllList.size() > 0)
				{
					for (BookChoice book : mBookAllList)
					{
						if (book.isChoosed())
						{
							choosedBookList.add(book);
						}
					}
				}

				if (choosedBookList != null && choosedBookList.size() > 0)
				{
					ClassCreateFragment classCreateFragment = (ClassCreateFragment) getFragmentManager().findFragmentByTag(ClassCreateFragment.FRAGMENT_TAG_CLS_CREATE);
					classCreateFragment.onBookFinishChoosed(choosedBookList);
					getFragmentManager().popBackStack();
				}
				else
				{
					showTipDialog(R.string.please_choose_one_book);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Toggles the tick on the shared BookChoice after bounds-checking the position, then
		// redraws the list.
		if (mBookAllList != null && position < mBookAllList.size())
		{
			BookChoice bookChoice = mBookAllList.get(position);
			bookChoice.setChoosed(!bookChoice.isChoosed());
			if (mBookListAdapter != null)
			{
				mBookListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onModifyClsInfoCompleted()
	{
		// Returns early when detached, so nothing is stored or posted. The ClassInfo built here
		// holds only the ticked books; it is written to the database for mType and handed to
		// ClassDetailFragment when the delayed message arrives.
		if (mContext == null || !isAdded())
		{
			return;
		}

		showTipDialog(R.string.modify_completed);

		mClsInfo = new ClassInfo();
		ArrayList<Book> bookList = new ArrayList<Book>();
		if (mBookAllList != null && mBookAllList.size() > 0)
		{
			for (BookChoice book : mBookAllList)
			{
				if (book.isChoosed())
				{
					bookList.add(book);
				}
			}
		}
		mClsInfo.setBookList(bookList);
		MXRDBManager.getInstance(mContext).modifyClsInfo(mUserID, mClassID, mType, mClsInfo);

		if (mHandler != null)
		{
			mHandler.sendEmptyMessageDelayed(HANDLE_MODIFY_CLASS_COMPLEMENT, 1000);
		}
	}

	@Override
	public void onModifyClsInfoFailed(String errMsg)
	{
		if (mContext == null || !isAdded())
		{
			return;
		}

		// Replaces the loading dialog with a failure tip; the fragment stays open with the ticks
		// unchanged.
		showTipDialog(R.string.modify_failed);
	}
}
