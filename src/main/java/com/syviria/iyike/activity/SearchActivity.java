/*
 * Searches books by name and lists the results, with a shortcut to the scanner and a one-time help
 * overlay. A tap on the search icon takes the typed text, hides the keyboard and starts a
 * SearchTask. That task shows a progress dialog, fetches the list on a worker thread and then
 * fills the ListView or shows a not-found message. Tapping a result opens the account-binding
 * screen for a locked book and the detail screen otherwise. The help overlay, the progress dialog
 * and the not-found message all share the single mCurrentDialog slot, which dismissCurrentDialog
 * closes and clears.
 */
package com.syviria.iyike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.SearchAdapter;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.DataStatistics;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.view.ARDialog;

import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener {

	private EditText mEditText = null;
	/**
	 * Taken on the UI thread when search is tapped, so the background task reads a fixed string
	 * instead of the EditText.
	 */
	private String mBookName = null;
	private ImageView mSearchButton = null;
	private ImageView mScanImageView = null;
	private Button mCancelButton = null;
	private ListView mListView = null;
	/**
	 * Written by SearchTask on its worker thread and read in onPostExecute after the background
	 * work ends.
	 */
	private List<StoreBook> mListItems = null;
	/**
	 * Single slot shared by the help overlay, the progress dialog and the not-found message; only
	 * the latest one assigned can be dismissed through it.
	 */
	private Dialog mCurrentDialog = null;
	/**
	 * Looked up on the first click that needs to hide the keyboard.
	 */
	private InputMethodManager mImm;
	private ImageView mImgBack;
	private SearchTask mSearchTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan_layout);
		initView();
		// The help type is saved before the dialog is shown, so showing the help is recorded even
		// if the user never taps it.
		if (ARUtil.getInstance().canShowHelp(this, MXRConstant.HELP_TYPE.HELP_04)) {
			ARUtil.getInstance().saveSharedPreferences(this, MXRConstant.HELP_TYPE.HELP_04);
			showHelpDialog(MXRConstant.HELP_TYPE.HELP_04);
		}
		setListener();
	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.et_searchtext_search);
		mSearchButton = (ImageView) findViewById(R.id.search_mark);
		mListView = (ListView) findViewById(R.id.scan_list);
		mScanImageView = (ImageView) findViewById(R.id.scan_mark);
		mImgBack = (ImageView) findViewById(R.id.iv_back);
		mCancelButton = (Button) findViewById(R.id.ib_searchtext_delete);
	}

	private void setListener() {
		mImgBack.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The adapter's item for the tapped row; a null item is ignored.
				StoreBook storeBook = (StoreBook) parent.getItemAtPosition(position);
				if (storeBook != null) {
					// 已锁定的书需先绑定账号
					if (storeBook.isLock()) {
						goBindEcunAccountActivity(storeBook);
					} else {
						goBookDetailActivity(storeBook);
					}
				}
			}
		});
		mScanImageView.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (mCurrentDialog != null) {
				if (mCurrentDialog.isShowing()) {
					mCurrentDialog.dismiss();
				}
				mCurrentDialog = null;
			}
			if (mImm == null) {
				mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			}
			mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.scan_mark:
			DataStatistics.getInstance(this).goToScan();
			Intent toIntent = new Intent(this, CaptureActivity.class);
			startActivity(toIntent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
			break;
		case R.id.search_mark:
			mBookName = mEditText.getText().toString();
			if (mImm == null) {
				mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			}
			mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// A new task is built on each tap because an AsyncTask runs only once. mSearchTask
			// holds only the latest one, so it is the only task onDestroy cancels.
			mSearchTask = new SearchTask();
			mSearchTask.execute();
			break;
		case R.id.ib_searchtext_delete:
			// Clearing the field also swaps the search icon for the scan icon.
			mSearchButton.setVisibility(View.GONE);
			mScanImageView.setVisibility(View.VISIBLE);
			mEditText.setText("");
			break;
		case R.id.fl_ugc_help4:
			// The help layout's root view uses this listener, so a tap anywhere on the overlay
			// closes it.
			dismissCurrentDialog();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mSearchTask != null) {
			// With cancel(false) a running search finishes its network call, but AsyncTask then
			// skips onPostExecute, so no dialog or adapter touches the destroyed activity.
			mSearchTask.cancel(false);
		}
		dismissCurrentDialog();
		super.onDestroy();
	}

	private void dismissCurrentDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		// Cleared even when not showing, so the next showHelpDialog builds a new dialog.
		mCurrentDialog = null;
	}

	private void goBindEcunAccountActivity(StoreBook storeBook) {
		Intent intent = new Intent();
		intent.setClass(this, EcnuAccountBindActivity.class);
		intent.putExtra("storeBook", storeBook);
		startActivity(intent);
	}

	private void goBookDetailActivity(StoreBook storeBook) {
		if (storeBook != null) {
			ARUtil.getInstance().goBookDetailActivity(this, storeBook, false);
		}
	}

	@SuppressLint("InflateParams")
	private void showHelpDialog(MXRConstant.HELP_TYPE helpType) {
		// A new dialog gets the content for the help type. An existing dialog that is already
		// showing is left alone, and one that is hidden is shown again with its old content.
		if (mCurrentDialog == null) {
			mCurrentDialog = new ARDialog(this);
			View view = null;
			switch (helpType) {
			case HELP_04:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help4, null);
				View rootView = view.findViewById(R.id.fl_ugc_help4);
				rootView.setOnClickListener(this);
				break;
			default:
				break;
			}
			mCurrentDialog.setContentView(view);
		} else {
			if (mCurrentDialog.isShowing()) {
				return;
			}
		}
		mCurrentDialog.setCancelable(true);
		mCurrentDialog.setCanceledOnTouchOutside(true);
		mCurrentDialog.show();
	}

	private class SearchTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces whatever mCurrentDialog held, so the dismiss in onPostExecute closes this
			// progress dialog.
			mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(SearchActivity.this,
					getString(R.string.searching));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; a null or empty list is treated the same way, as no results.
			mListItems = ConnectServer.getInstance().searchBooks(mBookName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCurrentDialog();
			// When nothing is found, the previous adapter is kept, so earlier results stay listed
			// behind the message.
			if (mListItems != null && mListItems.size() > 0) {
				mListView.setAdapter(new SearchAdapter(SearchActivity.this,
						mListItems));
			} else {
				mCurrentDialog = MethodUtil.getInstance().showToast(SearchActivity.this,
						getString(R.string.sorry_search_nothing));
			}
		}
	}
}
