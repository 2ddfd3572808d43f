/*
 * Runs a camera scanner for QR and bar codes, looks each scanned code up on the server, and then
 * offers, resumes or opens the matching books while showing the download queue's progress.
 * PreviewCallbackImpl decodes preview frames with zbar. On a hit it stops the preview and posts
 * msgDecodeResult to UiHandler, whose handleUiMessage passes each symbol to handleScanResult and
 * so to ScanTask on a worker thread. ScanTask sets selectedBook or scannedBooks on the main thread
 * and calls processScanResult, which picks a single-book tip, a multi-book list, an open or a
 * message. restartScan re-arms the preview after 500 ms, and download-listener callbacks redraw
 * the progress ball through runOnUiThread.
 */
package com.syviria.iyike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.adapter.MultiLoadTipAdapter;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.manager.LoadQueueHelper;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.DownloadInterface;
import com.syviria.iyike.model.IDownloadListener;
import com.syviria.iyike.model.IOldBookInterface;
import com.syviria.iyike.model.LoadInfor;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MXRFileListManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.downloader.MXRDownloadManager;
import com.syviria.iyike.view.CircleProgress;
import com.syviria.iyike.view.NoWifiDownloadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sourceforge.zbar.CameraPreview;
import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * The activity is its own click listener, download listener and old-book callback. Most of its
 * state sits in package-private fields that the static nested tasks read and write through their
 * act reference.
 */
public class CaptureActivity extends Activity implements View.OnClickListener, DownloadInterface, IDownloadListener,
		IOldBookInterface {
	// 处理图像的Activity（处理扫描结果）

	private final int msgStartPreview = 1;
	/**
	 * msgStopPreview removes the frame callback, msgScanAnimation flips the scan-frame drawable,
	 * and msgDecodeResult carries the zbar symbol count in arg1.
	 */
	private final int msgStopPreview = 2;
	private final int msgScanAnimation = 3;
	private final int msgDecodeResult = 4;

	/**
	 * Null after releaseCamera, or when openCamera fails in onCreate.
	 */
	Camera camera = null;
	/**
	 * Main-thread handler for the autofocus retry loop and for the delayed close after a camera
	 * failure; it is created before the camera check, so it exists on both paths.
	 */
	Handler handler = null;
	/**
	 * Kept after scanImage so that handleUiMessage can read that scan's symbols through
	 * getResults.
	 */
	ImageScanner scanner = null;
	/**
	 * Gates both frame decoding and the autofocus retry. A decoded frame clears it at once, and
	 * msgStartPreview sets it again.
	 */
	boolean previewing = true;

	View scanView = null;
	ImageView scanLine = null;
	private ImageView progressImage = null;

	ListView loadInfoList = null;

	RelativeLayout progressLayout = null;
	CircleProgress circleProgress = null;
	TextView progressText = null;
	View subView = null;
	TextView bookNameText = null;

	View singleLoadTip = null;// 单本下载提示
	private TextView tipContentText = null;
	View multiLoadTip = null;// 多本下载提示
	private Button cancelMultiButton = null;
	private ListView multiListView = null;// 多本下载列表
	private MultiLoadTipAdapter multiAdapter = null;
	private List<Book> multiBooks = null;// 多本下载列表适配器持有的列表

	List<Book> scannedBooks = null;// 扫描得到的书列表
	Book selectedBook = null;// 单本扫描结果

	private List<Book> pendingBooks = null;// 列表扫描处理后的需显示的列表
	
	/**
	 * Cleared in onDestroy so that BookFetchTask threads still sleeping do not post queue
	 * refreshes afterwards.
	 */
	boolean running = true;
	/**
	 * True while the scan frame and moving line are shown. The first handled frame sets it and
	 * resetScan clears it; msgScanAnimation hides the frame when it is false.
	 */
	boolean scanning = false;
	/**
	 * Alternates on each msgScanAnimation to switch between the two barcode frame drawables.
	 */
	private boolean flashOn = false;

	private LoadQueueHelper loadQueueHelper = null;

	/**
	 * Time of the last accepted click, used by the 500 ms debounce in onClick.
	 */
	private long lastClickTime = 0;

	/**
	 * The one dialog or toast currently tracked; showMessageDialog and showNetworkDialog dismiss
	 * it before they replace it.
	 */
	Dialog dialog = null;
	UiHandler uiHandler = null;

	/**
	 * True between onPause and onResume; while it is set, scan results restart quietly instead of
	 * showing a message.
	 */
	boolean paused = false;
	boolean overwrite = false;

	/**
	 * onCreate returns early when this is set, leaving views, uiHandler and loadQueueHelper null,
	 * so the lifecycle methods skip their work.
	 */
	private boolean cameraFailed = false;

	/**
	 * One shared instance, so each focus callback posts the same runnable.
	 */
	Runnable retryRunnable = new RetryRunnable(this);

	// 自动对焦回调
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusHandler(this);

	// 扫描回调
	private Camera.PreviewCallback previewCallback = new PreviewCallbackImpl(this);

	/**
	 * Returns null when Camera.open throws; onCreate treats null as a camera failure.
	 */
	public static Camera openCamera() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception localException) {

		}
		return c;
	}

	/**
	 * Dismisses any showing dialog first, so that only one message is on screen, and keeps the
	 * returned dialog for dismissDialog.
	 */
	private void showMessageDialog(int stringID) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = MethodUtil.getInstance().showToast(this, getString(stringID));
	}

	/**
	 * Tells loadQueueHelper that a scan happened and hides the scan animation. With no network it
	 * re-arms scanning and shows a message only while in the foreground; otherwise it shows the
	 * spinner and looks the code up off the main thread.
	 */
	final void handleScanResult(int type, String data) {
		loadQueueHelper.onScanned();
		resetScan();
		NetworkInfo info = ConnectServer.getInstance().checkNetwork(this);
		if (info == null) {
			this.restartScan();
			if (!paused) {
				showMessageDialog(R.string.network_error);
			}
		} else {
			setLoading(true);
			// The spinner stays until processScanResult calls setLoading(false).
			new Thread(new ScanTask(this, type, data)).start();
		}
	}

	/**
	 * 重新开启扫描
	 * 
	 * @param delay
	 * @return void
	 */
	private void postRestartPreview(long delay) {
		// uiHandler is null after onDestroy or when the camera failed, which makes this a no-op.
		if (uiHandler != null) {
			uiHandler.sendEmptyMessageDelayed(msgStartPreview, delay);
		}
	}

	private void handleUiMessage(Message msg) {
		switch (msg.what) {
		// 开始预览线程
		case msgStartPreview:
			// Restarts autofocus as well as the callback, because RetryRunnable stops refocusing
			// while previewing is false.
			if (camera != null && previewCallback != null) {
				camera.setPreviewCallback(previewCallback);// 设置回调
				camera.autoFocus(autoFocusCallback);
				previewing = true;
			}
			break;

		// 停止预览线程
		case msgStopPreview:
			if (camera != null) {
				previewing = false;
				camera.setPreviewCallback(null);
			}
			break;
		case msgScanAnimation:
			// When scanning has been reset, the next toggle message hides the frame and stops the
			// line animation instead.
			if (scanning) {
				if (flashOn) {
					flashOn = false;
					scanView.setBackgroundResource(R.drawable.barcode_01);
				} else {
					flashOn = true;
					scanView.setBackgroundResource(R.drawable.barcode_02);
				}
			} else {
				scanView.setVisibility(View.GONE);
				scanLine.clearAnimation();
			}
			break;
		case msgDecodeResult:
			setLoading(false);
			// arg1 is the count from scanImage; every symbol found goes through handleScanResult.
			if (msg.arg1 != 0 && scanner != null) {
				SymbolSet symbols = scanner.getResults();
				for (Symbol sym : symbols) {
					int type = sym.getType();
					String data = sym.getData();
					handleScanResult(type, data);
				}
			} else {
				showMessageDialog(R.string.not_found_qr);
				this.restartScan();
			}
			break;
		}
	}

	/**
	 * 显示多本书籍的下载提示
	 * 
	 * @param books
	 * @return void
	 */
	private void showMultiBooks(List<Book> books) {
		// Hides the single-book tip and the queue panel (with a shrink animation) before the list
		// is shown.
		if (singleLoadTip.getVisibility() == View.VISIBLE) {
			singleLoadTip.setVisibility(View.GONE);
		}
		if (subView.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.scalesmall);
			subView.startAnimation(animation);
			subView.setVisibility(View.GONE);
		}

		// On the first call the adapter takes the given list itself as multiBooks; later calls
		// refill that same list in place and notify the adapter.
		if (multiAdapter == null) {
			multiLoadTip.setVisibility(View.VISIBLE);
			multiBooks = books;
			multiAdapter = new MultiLoadTipAdapter(this, books);
			multiListView.setAdapter(multiAdapter);
		} else {
			multiLoadTip.setVisibility(View.VISIBLE);
			// The copy is made first, so that if books is the same list as multiBooks, clearing
			// multiBooks does not empty the source before it is re-added.
			List<Book> newBooks = new ArrayList<Book>();
			newBooks.addAll(books);
			multiBooks.clear();
			multiBooks.addAll(newBooks);
			multiAdapter.notifyDataSetChanged();
			newBooks.clear();
		}
	}

	/**
	 * Redraws the queue via BookFetchTask on a new thread after delay ms.
	 */
	private void refreshBookList(long delay) {
		new Thread(new BookFetchTask(this, delay)).start();
	}

	/**
	 * 显示单本下载提示
	 * 
	 * @param book
	 * @return void
	 */
	private void showSingleBook(Book book) {
		// Stored so that btn_ok_single and clickConfirmButton know which book to queue.
		selectedBook = book;
		if (multiLoadTip.getVisibility() == View.VISIBLE) {
			multiLoadTip.setVisibility(View.GONE);
		}
		if (subView.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.scalesmall);
			subView.startAnimation(animation);
			subView.setVisibility(View.GONE);
		}
		singleLoadTip.setVisibility(View.VISIBLE);
		// The size is divided by 1024 squared and rounded to two places: 3,145,728 gives 3.0,
		// formatted as "3.00", then parsed back to 3.0. Locale.US keeps a '.' decimal point, which
		// Float.valueOf needs in order to parse.
		tipContentText.setText(String.format(getString(R.string.confrim_download_book_message), book.getBookName(),
				Float.valueOf(String.format(Locale.US, "%.2f", book.getTotalSize() / Math.pow(1024, 2)))));
	}

	/**
	 * 释放相机
	 * 
	 * @return void
	 */
	private void releaseCamera() {
		// The callback is removed before release so that no frame reaches a released camera; the
		// scanner is destroyed only when a camera was held.
		if (camera != null) {
			previewing = false;
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
			if (scanner != null) {
				scanner.destroy();
			}
		}
	}

	/**
	 * 停止预览
	 * 
	 * @return void
	 */
	final void stopPreview() {
		// The stop is posted rather than done inline, so the callback is removed on the main
		// thread after the current onPreviewFrame has returned.
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(msgStopPreview);
		}
	}

	/**
	 * 重置扫描
	 * 
	 * @return void
	 */
	final void resetScan() {
		// Hides the scan frame and stops the line; a later msgScanAnimation sees scanning false
		// and keeps it hidden.
		scanning = false;
		scanView.setVisibility(View.GONE);
		scanLine.clearAnimation();
	}

	/**
	 * 网络提示
	 * 
	 * @return void
	 */
	private void showNetworkDialog() {
		// Replaces any tracked dialog with the non-Wi-Fi download prompt.
		dismissDialog();
		dialog = new NoWifiDownloadDialog(this, this);
		dialog.show();
	}

	/**
	 * Finishes the scanner first, then opens exam books in MockExamActivity by book ID and other
	 * books in MXRARActivity by GUID; a null book only finishes.
	 */
	public void openBook(Book book) {
		finish();
		if (book != null) {
			Intent intent;
			if (MXRConstant.EXAM_TYPE.equals(book.getBookType())) {
				intent = new Intent(this, MockExamActivity.class);
				intent.putExtra("bookID", book.getBookID());
			} else {
				intent = new Intent(this, MXRARActivity.class);
				intent.putExtra("guid", book.getGUID());
			}
			startActivity(intent);
		}
	}

	/**
	 * waiting is read before the book is added, so when a flow is already downloading the new book
	 * is marked WAIT, otherwise LOADING. The button is then disabled and dimmed to 0.5 alpha.
	 */
	public void startDownload(List<Book> books, Book book, Button button) {
		NetworkInfo info = ConnectServer.getInstance().checkNetwork(this);
		if (info == null) {
			showMessageDialog(R.string.network_error);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
			MXRDownloadManager.DownloadFlow task = MXRDownloadManager.getInstance(this).getDownloadFlow();
			boolean waiting = task != null && task.isDownloading();
			MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
			if (waiting) {
				book.setLoadState(MXRConstant.LOADSTATE_WAIT);
				button.setText(R.string.state_waiting);
			} else {
				book.setLoadState(MXRConstant.LOADSTATE_LOADING);
				button.setText(R.string.state_downloading);
			}
			button.setLayoutParams(params);
			button.setEnabled(false);
			button.setAlpha(0.5f);
		}
	}

	/**
	 * 设置加载中是能否点击
	 * 
	 * @param isLoading
	 * @return void
	 */
	public void setLoading(boolean isLoading) {
		// While loading, the progress image spins and the progress ball ignores taps; false
		// reverses both.
		if (isLoading) {
			progressImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotateloading));
			progressImage.setVisibility(View.VISIBLE);
			progressLayout.setEnabled(false);
		} else {
			progressImage.clearAnimation();
			progressImage.setVisibility(View.GONE);
			progressLayout.setEnabled(true);
		}
	}

	/**
	 * With no result it re-arms scanning. Otherwise scannedBooks takes priority over selectedBook.
	 * A known, fully downloaded book opens; a known but unfinished book gets a state message and
	 * the scan restarts; an unknown book gets the download tip.
	 */
	public void processScanResult() {
		setLoading(false);
		if (selectedBook == null && scannedBooks == null) {
			this.restartScan();
			if (!paused) {
				showMessageDialog(R.string.tip_qr_try_again);
			}
		} else if (scannedBooks != null) {
			// A one-entry list takes the same path as a single QR result.
			if (scannedBooks.size() == 1) {
				Book oldBook = MXRDBManager.getInstance(this).getBook(scannedBooks.get(0).getGUID());
				if (oldBook != null) {
					if (oldBook.getDownloadPercent() >= 100) {
						this.openBook(oldBook);
					} else {
						// A paused download is resumed here; waiting and loading books only get a
						// message.
						if (oldBook.getLoadState() == MXRConstant.LOADSTATE_PAUSE) {
							showMessageDialog(R.string.do_best_downloading_please_patient);
							MXRDownloadManager.getInstance(this).ctrlPauseOrWaitToDownload(oldBook.getGUID());
						} else if (oldBook.getLoadState() == MXRConstant.LOADSTATE_WAIT) {
							showMessageDialog(R.string.in_download_list_please_patient);
						} else if (oldBook.getLoadState() == MXRConstant.LOADSTATE_LOADING) {
							showMessageDialog(R.string.downloading_please_patient);
						}

						this.restartScan();
					}
				} else {
					this.showSingleBook(this.scannedBooks.get(0));
				}
			} else {
				// The list is built in a fixed order. Given scans A (stored at 100%), B (not
				// stored), C (paused) and D (loading), the result is A, B, D, C: finished books,
				// then new, loading, paused and waiting. Stored books below 100% in any other
				// state are left out.
				this.pendingBooks = new ArrayList<Book>(this.scannedBooks.size());
				List<Book> booksNotOnDevice = new ArrayList<Book>();
				List<Book> downloadingBooks = new ArrayList<Book>();
				List<Book> pausedBooks = new ArrayList<Book>();
				List<Book> waittingBooks = new ArrayList<Book>();
				for (Book element : this.scannedBooks) {
					Book oldBook = MXRDBManager.getInstance(this).getBook(element.getGUID());

					if (oldBook != null) {
						if (oldBook.getDownloadPercent() == 100) {
							this.pendingBooks.add(oldBook);
						} else {
							if (oldBook.getLoadState() == MXRConstant.LOADSTATE_LOADING) {
								downloadingBooks.add(oldBook);
							} else if (oldBook.getLoadState() == MXRConstant.LOADSTATE_PAUSE) {
								pausedBooks.add(oldBook);
							} else if (oldBook.getLoadState() == MXRConstant.LOADSTATE_WAIT) {
								waittingBooks.add(oldBook);
							}
						}
					} else {
						// Marks the book as needing download for the list row.
						element.setLoadState(MXRConstant.LOADSTATE_NEED_DOWNLOAD);
						booksNotOnDevice.add(element);
					}
				}
				for (Book element : booksNotOnDevice) {
					this.pendingBooks.add(element);
				}
				for (Book element : downloadingBooks) {
					this.pendingBooks.add(element);
				}
				for (Book element : pausedBooks) {
					this.pendingBooks.add(element);
				}
				for (Book element : waittingBooks) {
					this.pendingBooks.add(element);
				}
				this.showMultiBooks(pendingBooks);
			}
		} else if (selectedBook != null) {
			// QR path: the same checks as the single-entry list, made against the book's stored
			// copy by GUID.
			Book oldBook = MXRDBManager.getInstance(this).getBook(selectedBook.getGUID());
			if (oldBook != null) {
				if (oldBook.getDownloadPercent() >= 100) {
					this.openBook(oldBook);
				} else {
					if (oldBook.getLoadState() == MXRConstant.LOADSTATE_PAUSE) {
						showMessageDialog(R.string.do_best_downloading_please_patient);
						MXRDownloadManager.getInstance(this).ctrlPauseOrWaitToDownload(oldBook.getGUID());
					} else if (oldBook.getLoadState() == MXRConstant.LOADSTATE_WAIT) {
						showMessageDialog(R.string.in_download_list_please_patient);
					} else if (oldBook.getLoadState() == MXRConstant.LOADSTATE_LOADING) {
						showMessageDialog(R.string.downloading_please_patient);
					}
					this.restartScan();
				}
			} else {
				this.showSingleBook(this.selectedBook);
			}
		}
	}

	/**
	 * Restarts scanning only if a dialog was actually dismissed and the queue panel is hidden.
	 */
	public void closeDialogAndRestart() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			if (this.subView.getVisibility() == View.GONE) {
				this.restartScan();
			}
		}
	}

	@Override
	public void clickCancelButton() {

	}

	@Override
	public void clickConfirmButton() {
		progressLayout.setVisibility(View.VISIBLE);
		MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(selectedBook, false);
	}

	/**
	 * 重新开始扫描
	 * 
	 * @return void
	 */
	public void restartScan() {
		// Both the preview restart and the queue redraw run after 500 ms, which gives dismissed UI
		// time to settle.
		this.postRestartPreview(500);
		this.refreshBookList(500);
	}

	/**
	 * Nulls the field even when nothing was showing, so later checks see no dialog.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted one are dropped.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.btn_back:
			resetScan();
			this.finish();
			break;
		case R.id.preview_view:
			// A tap on the preview collapses the queue panel.
			if (this.subView.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.scalesmall);
				subView.startAnimation(animation);
				subView.setVisibility(View.GONE);
				// Scanning resumes only when no download tip is showing, so that the camera does
				// not decode behind a prompt.
				if (multiLoadTip.getVisibility() == View.GONE && singleLoadTip.getVisibility() == View.GONE) {
					this.restartScan();
				}
			}
			break;
		case R.id.progress_qiu:
			// The progress ball toggles the queue panel: opening it hides both tips and stops
			// scanning, and closing it resumes scanning when no tip is up.
			if (this.subView.getVisibility() == View.GONE) {
				if (multiLoadTip.getVisibility() == View.VISIBLE) {
					multiLoadTip.setVisibility(View.GONE);
				}
				if (singleLoadTip.getVisibility() == View.VISIBLE) {
					singleLoadTip.setVisibility(View.GONE);
				}
				resetScan();
				stopPreview();
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.scalebig);
				subView.startAnimation(animation);
				this.subView.setVisibility(View.VISIBLE);
			} else {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.scalesmall);
				subView.startAnimation(animation);
				subView.setVisibility(View.GONE);
				if (multiLoadTip.getVisibility() == View.GONE && singleLoadTip.getVisibility() == View.GONE) {
					this.restartScan();
				}
			}
			break;
		case R.id.btn_ok_single:
			// The scan restarts before the download decision. Then no network shows an error, a
			// non-Wi-Fi connection asks first, and Wi-Fi queues selectedBook at once.
			if (this.subView.getVisibility() == View.GONE) {
				this.restartScan();
			}
			singleLoadTip.setVisibility(View.GONE);

			NetworkInfo info = ConnectServer.getInstance().checkNetwork(this);
			if (info == null) {
				showMessageDialog(R.string.network_error);
			} else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
				showNetworkDialog();
			} else {
				progressLayout.setVisibility(View.VISIBLE);
				MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(selectedBook, false);
			}
			break;
		case R.id.btn_cancel_single:
			// Clears the pending book so that a later confirm cannot queue it.
			selectedBook = null;
			singleLoadTip.setVisibility(View.GONE);
			if (this.subView.getVisibility() == View.GONE) {
				this.restartScan();
			}
			break;
		case R.id.btn_cancel_multi:
			multiLoadTip.setVisibility(View.GONE);
			if (this.subView.getVisibility() == View.GONE) {
				this.restartScan();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_layout);

		// Created before the camera check because the failure path needs it for its delayed close.
		handler = new Handler();
		camera = openCamera();

		// After a failure, the message shows for 2 seconds and then CameraFailRunnable closes the
		// activity.
		if (camera == null) {
			cameraFailed = true;
			showMessageDialog(R.string.camera_lanuch_failed);
			handler.postDelayed(new CameraFailRunnable(this), 2000);
			return;
		}

		// 配置
		scanner = new ImageScanner();
		// Sets zbar's scan density to 3 on both axes.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// Built on the main thread, so its messages, and the camera calls in handleUiMessage, run
		// there.
		uiHandler = new UiHandler(this);

		loadQueueHelper = new LoadQueueHelper(this);

		// The preview view gets both callbacks, and since previewing starts true, frames are
		// decoded from the first one.
		CameraPreview preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
		FrameLayout layoutPreview = (FrameLayout) findViewById(R.id.preview_view);
		layoutPreview.addView(preview);

		// 界面控件
		Button btnBack = (Button) findViewById(R.id.btn_back);
		Button btnPhotos = (Button) findViewById(R.id.btn_photos);
		btnBack.setOnClickListener(this);
		btnPhotos.setOnClickListener(this);

		progressLayout = (RelativeLayout) findViewById(R.id.progress_qiu);
		this.progressLayout.setOnClickListener(this);
		circleProgress = (CircleProgress) findViewById(R.id.progressBar1);
		progressText = (TextView) findViewById(R.id.txt_jindu);
		bookNameText = (TextView) findViewById(R.id.txt_bookname);
		progressImage = (ImageView) findViewById(R.id.img_progress);

		scanView = this.findViewById(R.id.scan_view);
		scanLine = (ImageView) findViewById(R.id.img_line);

		singleLoadTip = this.findViewById(R.id.rll_singleloadtip);
		Button singleConfirm = (Button) findViewById(R.id.btn_ok_single);
		Button singleCancel = (Button) findViewById(R.id.btn_cancel_single);
		singleConfirm.setOnClickListener(this);
		singleCancel.setOnClickListener(this);
		tipContentText = (TextView) findViewById(R.id.txt_tipcontent);

		multiLoadTip = this.findViewById(R.id.rll_multiloadtip);
		cancelMultiButton = (Button) findViewById(R.id.btn_cancel_multi);
		cancelMultiButton.setOnClickListener(this);
		multiListView = (ListView) findViewById(R.id.list_multiloadview);

		subView = findViewById(R.id.subview);
		loadInfoList = (ListView) subView.findViewById(R.id.list_loadinfo);
		MXRDownloadManager downQueue = MXRDownloadManager.getInstance(this);
		downQueue.registerDownloadListener(this);
		// Shows the head of the queue at once. For example, progress 512 of size 1024 gives
		// 512*100/1024 + 0.05 = 50.05, which truncates to 50%. The 0.05 lifts values like 49.99 to
		// 50.
		if (downQueue.getDownloadQueueCount() > 0) {
			LoadInfor infor = downQueue.getDownloadQueue().get(0);
			progressLayout.setVisibility(View.VISIBLE);
			bookNameText.setText(infor.getBookName());
			float progress = downQueue.getCachedProgressData(infor.getBookGUID());
			int downloadProgress = (int) (progress * 100 / infor.getBookSize() + 0.05f);
			circleProgress.setMainProgress(downloadProgress);
			progressText.setText(String.format(getString(R.string.download_progress), downloadProgress));
			this.onUpdateQueueView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing queued messages after releaseCamera stops a pending msgStartPreview from
		// touching the released camera.
		if (cameraFailed == false) {
			running = false;
			MXRDownloadManager.getInstance(this).unregisterDownloadListener(this.toString());
			dismissDialog();
			setResult(RESULT_CANCELED);
			releaseCamera();
			if (uiHandler != null) {
				uiHandler.removeCallbacksAndMessages(null);
				uiHandler = null;
			}
			((MXRApplication) getApplicationContext()).setCaptureFinished(true);
		}
	}

	@Override
	public void onDownLoading(LoadInfor loadInfor) {
		// The listener may be called off the main thread, so the view update is posted to it.
		runOnUiThread(new DownloadProgressTask(this, loadInfor));
	}

	@SuppressLint("InflateParams")
	@Override
	public void onDownloadSuccessful(LoadInfor loadInfor) {
		// Hides the progress ball when the queue has emptied, refreshes the queue helper, and
		// marks the finished book in the multi-book list.
		List<LoadInfor> list = MXRDownloadManager.getInstance(this).getDownloadQueue();
		if (list == null || list.size() == 0) {
			runOnUiThread(new QueueEmptyTask(this));
		}
		new Thread(new QueueLoadTask(this)).start();
		runOnUiThread(new DownloadSuccessTask(this, loadInfor));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (cameraFailed == false) {
			// Hides the scan animation while in the background; paused suppresses result messages
			// until onResume.
			paused = true;
			resetScan();
			((MXRApplication) this.getApplication()).setCaptureFinished(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (cameraFailed == false) {
			paused = false;

			// finish does not return, so the rest of onResume still runs.
			if (MXRConstant.exist) {
				this.finish();
			}

			// Redraws the queue right away only when no panel or tip covers the preview.
			if (subView.getVisibility() == View.GONE && multiLoadTip.getVisibility() == View.GONE
					&& singleLoadTip.getVisibility() == View.GONE) {
				this.refreshBookList(0);
			}
			loadQueueHelper.refresh();
		}
	}

	@Override
	public void onUpdateQueueView() {
		// Posts the queue refresh to the main thread.
		runOnUiThread(new QueueViewUpdateTask(this));
	}

	@Override
	public void showOldBookDialog() {
		// Any tracked dialog is dismissed before the old-book message is shown.
		dismissDialog();
		showMessageDialog(R.string.old_book_tip);
	}

	/**
	 * Hands uiHandler's messages to handleUiMessage on the main thread.
	 */
	static class UiHandler extends Handler {
		private final CaptureActivity act;

		UiHandler(CaptureActivity act) {
			this.act = act;
		}

		@Override
		public void handleMessage(Message msg) {
			act.handleUiMessage(msg);
		}
	}

	/**
	 * 重新对焦（仅在预览中）
	 */
	static class RetryRunnable implements Runnable {
		private final CaptureActivity act;

		RetryRunnable(CaptureActivity act) {
			this.act = act;
		}

		@Override
		public void run() {
			// Refocusing stops while a result is handled or after release; msgStartPreview starts
			// it again.
			if (act.previewing && act.camera != null) {
				act.camera.autoFocus(act.autoFocusCallback);
			}
		}
	}

	/**
	 * Focuses again one second after each focus ends.
	 */
	static class AutoFocusHandler implements Camera.AutoFocusCallback {
		private final CaptureActivity act;

		AutoFocusHandler(CaptureActivity act) {
			this.act = act;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Posts the retry whether or not focus succeeded, so focusing repeats about once a
			// second.
			act.handler.postDelayed(act.retryRunnable, 1000);
		}
	}

	/**
	 * Decodes each preview frame while previewing. The first frame that holds a code stops the
	 * preview and posts msgDecodeResult with the number of codes found.
	 */
	static class PreviewCallbackImpl implements Camera.PreviewCallback {
		private final CaptureActivity act;
		private Camera.Size size = null;
		private long lastFlash = 0;

		PreviewCallbackImpl(CaptureActivity act) {
			this.act = act;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Frames are skipped after a hit, or before the scanner exists.
			if (!act.previewing || act.scanner == null) {
				return;
			}
			if (!act.scanning) {
				act.scanning = true;
				act.scanView.setVisibility(View.VISIBLE);
				act.scanLine.startAnimation(AnimationUtils.loadAnimation(act, R.anim.scan_line));
			}
			// Limits the frame toggle to about two per second, however fast frames arrive.
			if (System.currentTimeMillis() - lastFlash > 500) {
				lastFlash = System.currentTimeMillis();
				act.uiHandler.sendEmptyMessage(act.msgScanAnimation);
			}
			// The preview size is read once and reused for later frames.
			if (size == null) {
				size = camera.getParameters().getPreviewSize();
			}
			// Y800 is zbar's 8-bit greyscale format, so the scanner reads width*height bytes from
			// the start of the frame.
			Image image = new Image(size.width, size.height, "Y800");
			image.setData(data);
			int result = act.scanner.scanImage(image);
			if (result != 0) {
				// Cleared here rather than waiting for msgStopPreview, so that frames arriving
				// before the callback is removed are ignored.
				act.previewing = false;
				act.stopPreview();
				act.uiHandler.sendMessage(act.uiHandler.obtainMessage(act.msgDecodeResult, result, 0));
			}
		}
	}

	/**
	 * Looks the code up on the server: a QR code names one book (selectedBook), a bar code may
	 * name several (scannedBooks). The books' file lists are fetched so they can be downloaded.
	 */
	static class ScanTask implements Runnable {
		private final CaptureActivity act;
		private final int type;
		private final String data;

		ScanTask(CaptureActivity act, int type, String data) {
			this.act = act;
			this.type = type;
			this.data = data;
		}

		@Override
		public void run() {
			List<Book> books = new ArrayList<Book>();
			final Book single;
			final List<Book> multi;
			// A QR code yields at most one book; any other type yields a list, which becomes null
			// when empty so that processScanResult treats it as no result.
			if (type == Symbol.QRCODE) {
				single = ConnectServer.getInstance().getLoadObjectFromScan(data, true);
				multi = null;
				if (single != null) {
					books.add(single);
				}
			} else {
				List<Book> list = ConnectServer.getInstance().getGUIDsFromScan(data);
				if (list != null) {
					books.addAll(list);
				}
				single = null;
				multi = books.isEmpty() ? null : books;
			}
			MXRFileListManager fileListManager = new MXRFileListManager();
			for (Book book : books) {
				// Fetches a book's file list only if none is stored. An empty response saves
				// nothing but still reports the book.
				if (!fileListManager.isLoaded(act, book.getGUID())) {
					String json = fileListManager.getWebFileContent(book.getFileListURL());
					if (!TextUtils.isEmpty(json)) {
						fileListManager.saveFileList(act, book.getGUID(), Cryption.decryption(json));
					}
				}
			}
			// The result fields are written on the main thread, where processScanResult reads
			// them.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					act.selectedBook = single;
					act.scannedBooks = multi;
					act.processScanResult();
				}
			});
		}
	}

	/**
	 * Waits delay ms, then redraws the progress ball and the queue panel.
	 */
	static class BookFetchTask implements Runnable {
		private final CaptureActivity act;
		private final long delay;

		BookFetchTask(CaptureActivity act, long delay) {
			this.act = act;
			this.delay = delay;
		}

		@Override
		public void run() {
			try {
				// An interrupted sleep returns without a refresh.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
			if (act.running) {
				act.runOnUiThread(new QueueViewUpdateTask(act));
			}
		}
	}

	/**
	 * Refreshes the queue with no delay, for use after a download finishes.
	 */
	static class QueueLoadTask extends BookFetchTask {
		QueueLoadTask(CaptureActivity act) {
			super(act, 0);
		}
	}

	static class QueueViewUpdateTask implements Runnable {
		private final CaptureActivity act;

		QueueViewUpdateTask(CaptureActivity act) {
			this.act = act;
		}

		@Override
		public void run() {
			// Runs on the main thread by way of runOnUiThread.
			act.loadQueueHelper.refresh();
		}
	}

	static class QueueEmptyTask implements Runnable {
		private final CaptureActivity act;

		QueueEmptyTask(CaptureActivity act) {
			this.act = act;
		}

		@Override
		public void run() {
			// Posted when the download queue has emptied.
			act.progressLayout.setVisibility(View.GONE);
		}
	}

	static class CameraFailRunnable implements Runnable {
		private final CaptureActivity act;

		CameraFailRunnable(CaptureActivity act) {
			this.act = act;
		}

		@Override
		public void run() {
			act.dismissDialog();
			// Runs 2 seconds after the camera-failure message.
			act.finish();
		}
	}

	/**
	 * Shows the book's name and percent on the progress ball.
	 */
	static class DownloadProgressTask implements Runnable {
		private final CaptureActivity act;
		private final LoadInfor infor;

		DownloadProgressTask(CaptureActivity act, LoadInfor infor) {
			this.act = act;
			this.infor = infor;
		}

		@Override
		public void run() {
			float progress = MXRDownloadManager.getInstance(act).getCachedProgressData(infor.getBookGUID());
			// Same rounding as in onCreate: 0.05 is added before truncating to an int.
			int percent = (int) (progress * 100 / infor.getBookSize() + 0.05f);
			act.progressLayout.setVisibility(View.VISIBLE);
			act.bookNameText.setText(infor.getBookName());
			act.circleProgress.setMainProgress(percent);
			act.progressText.setText(String.format(act.getString(R.string.download_progress), percent));
		}
	}

	/**
	 * Marks the finished book as downloaded in the scanned-books list.
	 */
	static class DownloadSuccessTask implements Runnable {
		private final CaptureActivity act;
		private final LoadInfor infor;

		DownloadSuccessTask(CaptureActivity act, LoadInfor infor) {
			this.act = act;
			this.infor = infor;
		}

		@Override
		public void run() {
			if (act.multiAdapter != null) {
				for (int i = 0; i < act.multiAdapter.getCount(); i++) {
					Book book = act.multiAdapter.getItem(i);
					// Matches rows to the finished download by GUID; the rows are the adapter's
					// own Book objects, so notifyDataSetChanged redraws them.
					if (book.getGUID().equals(infor.getBookGUID())) {
						book.setDownloadPercent(100);
						book.setLoadState(MXRConstant.LOADSTATE_DOWNLOADED);
					}
				}
				act.multiAdapter.notifyDataSetChanged();
			}
		}
	}
}
