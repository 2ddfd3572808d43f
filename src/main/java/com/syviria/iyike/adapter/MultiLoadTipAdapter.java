/*
 * Lists the books found by CaptureActivity, each with its title in 《》 brackets, a status line and
 * a single button that either starts a download or opens the book. On each bind, the download
 * percentage and load state decide the button's label, enabled state and opacity. The click
 * handler reads the row position from the button tag and passes the book to
 * captureActivity.startDownload or openBook. The list is shared with the activity, which also
 * receives it through startDownload.
 */
package com.syviria.iyike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.activity.CaptureActivity;
import com.syviria.iyike.model.Book;

import java.util.List;
import java.util.Locale;

public class MultiLoadTipAdapter extends BaseAdapter {
	/**
	 * Held by reference and passed back to the activity on each download click.
	 */
	private List<Book> list;
	private CaptureActivity captureActivity;

	public MultiLoadTipAdapter(CaptureActivity captureActivity, List<Book> list) {
		this.captureActivity = captureActivity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Book getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Book book = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(captureActivity).inflate(
					R.layout.multiloadview_item, null);
			holder = new ViewHolder();
			holder.bookName = (TextView) convertView
					.findViewById(R.id.txt_bookname);
			// 开始下载或者开始ar可以用一个按钮实现
			holder.bookInfo = (TextView) convertView
					.findViewById(R.id.txt_book_info);
			holder.btnDownloadOrPlayAR = (Button) convertView
					.findViewById(R.id.btn_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Clears any animation left on a recycled button by an earlier row before the new state is
		// applied.
		holder.btnDownloadOrPlayAR.clearAnimation();
		holder.bookName.setText("《" + book.getBookName() + "》");
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.btnDownloadOrPlayAR
				.getLayoutParams();
		// A book at 100 percent takes precedence over its load state and always gets an enabled,
		// opaque button.
		if (book.getDownloadPercent() == 100) {
			holder.btnDownloadOrPlayAR.setText(R.string.btn_downloaded);
			holder.btnDownloadOrPlayAR.setEnabled(true);
			holder.btnDownloadOrPlayAR.setAlpha(1f);
			holder.bookInfo.setText(captureActivity.getResources().getString(
					R.string.state_downloaded));
		} else if (book.getLoadState() == MXRConstant.LOADSTATE_NEED_DOWNLOAD) {
			holder.btnDownloadOrPlayAR.setEnabled(true);
			holder.btnDownloadOrPlayAR.setAlpha(1f);
			holder.btnDownloadOrPlayAR.setText(R.string.btn_download);
			// Divides the total size by 1024² and appends "M". For example, 1572864 gives 1.5,
			// formatted as "1.50", parsed to Float 1.5 and shown as "1.5M". Locale.US keeps a dot
			// as the decimal separator so Float.valueOf can parse the result.
			holder.bookInfo.setText(Float.valueOf(String.format(Locale.US, "%.2f",
					book.getTotalSize() / Math.pow(1024, 2)))
					+ "M");
		} else if (book.getLoadState() == MXRConstant.LOADSTATE_LOADING) {
			// Loading, paused and waiting rows share a disabled, half-transparent button; only
			// their labels differ.
			holder.btnDownloadOrPlayAR.setEnabled(false);
			holder.btnDownloadOrPlayAR.setAlpha((float) 0.5);
			holder.btnDownloadOrPlayAR.setText(R.string.state_downloading);
			holder.bookInfo.setText(captureActivity.getResources().getString(
					R.string.state_downloading));
		} else if (book.getLoadState() == MXRConstant.LOADSTATE_PAUSE) {
			holder.btnDownloadOrPlayAR.setEnabled(false);
			holder.btnDownloadOrPlayAR.setAlpha((float) 0.5);
			holder.btnDownloadOrPlayAR.setText(R.string.state_paused);
			holder.bookInfo.setText(captureActivity.getResources().getString(
					R.string.state_paused));
		} else if (book.getLoadState() == MXRConstant.LOADSTATE_WAIT) {
			holder.btnDownloadOrPlayAR.setEnabled(false);
			holder.btnDownloadOrPlayAR.setAlpha((float) 0.5);
			holder.btnDownloadOrPlayAR.setText(R.string.state_waiting);
			holder.bookInfo.setText(captureActivity.getResources().getString(
					R.string.state_waiting));
		}
		// If no branch above matched, the button and the info text keep the values from the row
		// this view showed last.
		holder.btnDownloadOrPlayAR.setTag(position);
		holder.btnDownloadOrPlayAR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.valueOf(v.getTag().toString());
				Book book = getItem(position);
				// The choice uses only the load state, not the percentage, so every state other
				// than NEED_DOWNLOAD opens the book. Disabled buttons do not deliver clicks.
				if (book.getLoadState() == MXRConstant.LOADSTATE_NEED_DOWNLOAD) {
					captureActivity.startDownload(list, book, (Button) v);
				} else {
					captureActivity.openBook(book);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView bookName;
		private Button btnDownloadOrPlayAR;
		private TextView bookInfo;

	}
}
