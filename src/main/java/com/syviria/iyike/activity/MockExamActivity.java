package com.syviria.iyike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.util.MXRDBManager;

import java.io.File;
import java.util.List;

/**
 * Exam screen of an exam book (type "2") on the shelf: shows the pages kept in the book's folder. Started by the menu
 * hub (no book) it shows the exam message, and hands the hub the exam messages not yet seen: none, once shown.
 */
public class MockExamActivity extends Activity implements View.OnClickListener {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mock_exam_layout);
		findViewById(R.id.iv_back).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.wv_content);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient());

		if (getIntent().getStringExtra("bookID") == null) {
			webView.loadDataWithBaseURL(null, getString(R.string.mock_exam_message), "text/html", "utf-8", null);
			setResult(RESULT_OK, new Intent().putExtra("msgCount", "0"));
			return;
		}
		List<Book> books = MXRDBManager.getInstance(this).getBooksWithSelection("bookID=?",
				new String[] { getIntent().getStringExtra("bookID") }, null);
		if (books != null) {
			Book book = books.get(0);
			((TextView) findViewById(R.id.tv_title)).setText(book.getBookName());
			webView.loadUrl("file://" + MXRConstant.APP_ROOT_PATH + book.getGUID() + File.separator + "index.html");
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
