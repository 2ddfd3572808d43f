/*
 * Shows one book's detail screen, built from intent extras, and drives its download, pause,
 * resume, open and purchase actions. onCreate reads the extras, lays out the views, sets the
 * button state from the book's local database record, and starts a background thread that fetches,
 * decrypts and stores the book's file list before enabling the download button through mHandler.
 * Download callbacks refresh mBook and mBookStateType and post message codes to mHandler, which
 * changes the views on the main thread. mBookStateType is the shared state that onClick switches
 * on, so each path that changes the visible button also sets it.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.AliPay;
import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.constant.MXRConstant.BOOK_STATE_TYPE;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.BookDetail;
import com.syviria.iyike.model.DownloadInterface;
import com.syviria.iyike.model.IDownloadListener;
import com.syviria.iyike.model.LoadInfor;
import com.syviria.iyike.model.ResBookInfo;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.util.DataStatistics;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MXRFileListManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.downloader.ExamBookDownloader;
import com.syviria.iyike.util.downloader.MXRDownloadManager;
import com.syviria.iyike.view.BookDownloadDialog;
import com.syviria.iyike.view.BookPayDialog;
import com.syviria.iyike.view.CircleProgress;
import com.syviria.iyike.view.ImageViewDialog;
import com.syviria.iyike.view.NoWifiDownloadDialog;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * Acts as its own click listener, download listener, dialog callback and payment callback, so each
 * registration in this class passes this.
 */
public class BookDetailActivity extends Activity implements OnClickListener,
		IDownloadListener, DownloadInterface, AliPay.PaySucceedCallBack {

	private ImageView mBookCoverView = null;// 图书封面,点击放大封面图片
	private TextView mBookNameView = null;// 图书名称
	private Button mDownloadPauseButton = null;// 下载，暂停，等待，已下载四种状态
	private TextView mBookContentsView = null;// 图书的内容描述
	
	private FrameLayout mCircleProgressParentView = null;// 进度条父布局,为了点击
	private CircleProgress mCircleProgressBar = null;// 环形下载进度条
	private TextView mProgressView = null;// 显示下载的百分比,例如,20%,50%...

	/**
	 * Stays UN_KNOW when a local record exists but its load state matches none of the states
	 * setDownloadState checks; onClick treats UN_KNOW like NO_DATA.
	 */
	private BOOK_STATE_TYPE mBookStateType = BOOK_STATE_TYPE.UN_KNOW;// 图书状态类型
	/**
	 * Written by onDownLoading and read by mHandler on the main thread when it draws the progress
	 * ring.
	 */
	private int mDownloadingPercent = 0;// 图书下载的百分比

	private String mBookID = null;// 图书ID
	private String mIconPath = null;// 图书封面图标路径

	private String mBookGUID = null;// 图书的Guid
	private String mBookName = null;// 图书名称
	private String mBookDesc = null;// 图书描述
	private String mBookSize = null;// 图书大小
	private String mBookType = null;// 图书类型,这个比较关键,等于2,表示为模拟考试新书
	private String mCreateTime = null;// 图书创建时间
	private String mFileListURL = null;// 图书文件列表下载地址

	private String mBookPrice = null;// 图书价格
	
	private BookDetail mBookDetail = null;// 图书详情
	private FinalBitmap mFinalBitmap = null;// 图片加载控件
	private Bitmap mBitmap = null;
	/**
	 * Time of the last accepted click in milliseconds, which onClick uses to drop clicks that come
	 * less than 400 ms apart.
	 */
	private long mClickTime = 0;

	/**
	 * The one dialog on screen. Each show method dismisses the previous dialog first, and
	 * onDestroy dismisses whatever is left.
	 */
	private Dialog mCurrentDialog = null;

	private Bitmap mShareBitmap = null;// 点击封面显示的大图
	private Book mBook = null;
	
	private Button mButtonBuy=null;
	// 购买状态码
	private int mPayStatusCode = 0;
	private RelativeLayout mRelativeLayout=null;
	/**
	 * If the intent says the book is already paid for, initView hides the price bar.
	 */
	private boolean mHasPay=false;

	/**
	 * Payment message codes share mHandler's switch with the MXRConstant download codes, so they
	 * must differ from them.
	 */
	private static final int PAYSTATUS = 1;
	private static final int PAYSUCCESS = 11;
	private static final int PAYFAILED = 12;
	
	/**
	 * 界面初始化,图书状态设置及FileList检查
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail_layout);
		
		// 注册下载监听
		MXRDownloadManager.getInstance(this).registerDownloadListener(this);
		// Both managers report to this screen; onClick adds exam books through ExamBookDownloader
		// and other books through MXRDownloadManager.
		ExamBookDownloader.getInstance(this).registerDownloadListener(this);
		Intent intent = getIntent();
		// Without an intent, mBookDetail stays null, so downloadDataIfNeeded and
		// addDownloadItemIfNeeded skip their work.
		if (null != intent) {
			mBookID = intent.getStringExtra("bookID");
			mIconPath = intent.getStringExtra("bookIconPath");
			mBookGUID = intent.getStringExtra("bookGUID");
			mBookName = intent.getStringExtra("bookName");
			mBookDesc = intent.getStringExtra("bookDesc");
			mBookSize = intent.getStringExtra("bookSize");
			mBookType = intent.getStringExtra("bookType");
			mCreateTime = intent.getStringExtra("createTime");
			mFileListURL = intent.getStringExtra("fileListURL");
			mBookPrice = intent.getStringExtra("bookPrice");
			// A missing extra defaults to false, so the price bar shows for any nonzero price.
			mHasPay = intent.getBooleanExtra("hasPay", false);
			mBookDetail = new BookDetail();
			mBookDetail.setBookDetailId(mBookID);
			mBookDetail.setBookDetailName(mBookName);
			mBookDetail.setBookDesc(mBookDesc);
		}
		// Shared image loader from the application object; initView needs it for the cover, so it
		// must be set before initView runs.
		mFinalBitmap = ((MXRApplication) getApplication()).getFinalBitmap();
		// initView must run first because setDownloadState and setDetailData write into the views
		// it looks up. checkFileList runs last and may enable the button later from its thread.
		initView();
		setDownloadState();
		downloadDataIfNeeded();
		checkFileList();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mRelativeLayout = (RelativeLayout)findViewById(R.id.rl_pay);
		TextView tvPrice=(TextView)findViewById(R.id.tv_price);
		// The price is parsed as a float, so "0" and "0.00" both count as free. The bar shows only
		// for a nonzero price that has not been paid.
		if ((Float.parseFloat(mBookPrice) != 0) && (!mHasPay)) {
			tvPrice.setText(mBookPrice+"元");
		}else{
			mRelativeLayout.setVisibility(View.GONE);
		}
		mButtonBuy=(Button)findViewById(R.id.btn_buy);
		mButtonBuy.setOnClickListener(this);
		tvPrice.setOnClickListener(this);
		
		
		mBookCoverView = (ImageView) findViewById(R.id.iv_book_cover);
		mBookCoverView.setOnClickListener(this);
		// The address passed to the loader is the encoded icon path with a date string from
		// mCreateTime appended.
		mFinalBitmap.display(
				mBookCoverView,
				MethodUtil.getInstance().encode(mIconPath)
						+ ARUtil.getInstance().getDateString(mCreateTime));
		mBookNameView = (TextView) findViewById(R.id.tv_book_name);
		mBookContentsView = (TextView) findViewById(R.id.tv_book_contents);
		mDownloadPauseButton = (Button) findViewById(R.id.btn_download_pause);
		// The button stays disabled and faded until checkFileList finds a stored file list and
		// allowDownload re-enables it.
		mDownloadPauseButton.setEnabled(false);
		mDownloadPauseButton.setAlpha(0.2f);
		mCircleProgressParentView = (FrameLayout) findViewById(R.id.fl_progress_parent);
		mCircleProgressParentView.setOnClickListener(this);
		mCircleProgressBar = (CircleProgress) findViewById(R.id.pb_bookdetail);
		mProgressView = (TextView) findViewById(R.id.tv_progress);
		View backView = findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
	}

	/**
	 * 根据book实体类去设置下载的状态
	 */
	private void setDownloadState() {
		// Reads the saved record by GUID. A null result means the book was never queued, and it
		// shows as NO_DATA with the download label.
		mBook = MXRDBManager.getInstance(this).getBook(mBookGUID);
		if (null != mBook) {
			// A percent of 100 or more takes priority over the load state, so a finished book
			// shows as downloaded whatever state was stored.
			if (mBook.getDownloadPercent() >= 100) {
				mBookStateType = BOOK_STATE_TYPE.DOWNLOADED;
				mDownloadPauseButton.setVisibility(View.VISIBLE);
				mDownloadPauseButton.setText(getString(R.string.btn_downloaded));
			} else if (mBook.getLoadState() == MXRConstant.LOADSTATE_WAIT) {
				mBookStateType = BOOK_STATE_TYPE.WAIT;
				mDownloadPauseButton.setVisibility(View.VISIBLE);
				mDownloadPauseButton.setText(getString(R.string.btn_wait));
			} else if (mBook.getLoadState() == MXRConstant.LOADSTATE_LOADING) {
				// Only the downloading state hides the button and shows the ring. The ring starts
				// at the stored percent cast down, so 42.7 becomes 42%.
				mCircleProgressParentView.setVisibility(View.VISIBLE);
				mBookStateType = BOOK_STATE_TYPE.DOWNLOADING;
				mDownloadPauseButton.setVisibility(View.GONE);
				int downloadPercent = (int) mBook.getDownloadPercent();
				mCircleProgressBar.setMainProgress(downloadPercent);
				mProgressView.setText(downloadPercent + "%");
			} else if (mBook.getLoadState() == MXRConstant.LOADSTATE_PAUSE) {
				mBookStateType = BOOK_STATE_TYPE.PAUSE;
				mDownloadPauseButton.setVisibility(View.VISIBLE);
				mDownloadPauseButton.setText(getString(R.string.btn_pause));
			}
		} else {
			mBookStateType = BOOK_STATE_TYPE.NO_DATA;
			mDownloadPauseButton.setVisibility(View.VISIBLE);
			mDownloadPauseButton.setText(getString(R.string.btn_download));
		}
	}

	/**
	 * 设置图书详情数据
	 */
	private void downloadDataIfNeeded() {
		if (mBookDetail != null) {
			setDetailData();
		}
	}

	/**
	 * 是否已经存在FileList数据
	 */
	private void checkFileList() {
		// The file list work needs network and storage access, so it runs on a plain thread and
		// reports back only through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				MXRFileListManager fileListManager = new MXRFileListManager();
				boolean isFileDownloaded = fileListManager.isLoaded(BookDetailActivity.this, mBookGUID);
				// Fetches again when nothing is stored yet or the stored list is a preview one, so
				// a preview list gets replaced.
				if ((!isFileDownloaded)
						|| fileListManager.isPreviewBook(BookDetailActivity.this, mBookGUID)) {
					if (!TextUtils.isEmpty(mFileListURL)) {
						String encryptJson = fileListManager.getWebFileContent(mFileListURL);
						if (!TextUtils.isEmpty(encryptJson)) {
							// The server content is encrypted; it is decrypted before the book
							// details are merged into the JSON and saved.
							String json = Cryption.decryption(encryptJson);
							ResBookInfo bookInfo = new ResBookInfo();
							bookInfo.setBookGuid(mBookGUID);
							bookInfo.setBookName(mBookName);
							bookInfo.setBookType(mBookType);
							bookInfo.setCreateTime(mCreateTime);
							// The size is set only when it is all digits, so a decimal or empty
							// size leaves the total unset instead of making Long.valueOf throw.
							if (!TextUtils.isEmpty(mBookSize) && TextUtils.isDigitsOnly(mBookSize)) {
								bookInfo.setTotalSize(Long.valueOf(mBookSize));
							}
							json = fileListManager.addBookInfoToJson(BookDetailActivity.this, json,
									bookInfo);
							fileListManager.saveFileList(BookDetailActivity.this, mBookGUID, json);
						}
					}
				}
				// Checks again after the attempted save, so the button is enabled both when the
				// list already existed and when it was just stored. If the fetch fails, the button
				// stays disabled.
				if (fileListManager.isLoaded(BookDetailActivity.this, mBookGUID)) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MXRConstant.DETAIL_ALLOW_DOWNLOAD);
					}
				}
			}
		}).start();
	}

	/**
	 * 设置详细图书描述信息
	 */
	private void setDetailData() {
		if (null != mBookDetail) {
			mBookContentsView.setText(mBookDetail.getBookDesc());
			mBookNameView.setText(mBookName);
			mDownloadPauseButton.setOnClickListener(this);
		}
	}

	/**
	 * Runs on the main thread from mHandler once a file list exists, and restores the full opacity
	 * that initView dimmed.
	 */
	private void allowDownload() {
		mDownloadPauseButton.setOnClickListener(this);
		mDownloadPauseButton.setEnabled(true);
		mDownloadPauseButton.setAlpha(1.0f);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// A click within 400 ms of the last accepted one is ignored. For example, with clicks at
		// 1000 and 1300 ms, the second is dropped.
		if (System.currentTimeMillis() - mClickTime < 400) {
			return;
		}
		mClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_book_cover:
			showImageDialog();
			break;
		case R.id.btn_download_pause:
		case R.id.fl_progress_parent: {
			// The button and the progress ring share this branch; what a tap does depends only on
			// mBookStateType.
			switch (mBookStateType) {
			case DOWNLOADING:
				if (null != mBookGUID) {
					// The view and state change before the manager is asked to pause, so the
					// screen reacts at once; the later queue callback confirms the change.
					mCircleProgressParentView.setVisibility(View.GONE);
					mBookStateType = BOOK_STATE_TYPE.PAUSE;
					mDownloadPauseButton.setVisibility(View.VISIBLE);
					mDownloadPauseButton.setText(getString(R.string.btn_pause));
					MXRDownloadManager.getInstance(this)
							.ctrlDownloadToPause(mBookGUID);

				}
				break;
			case PAUSE:
			case WAIT:
				if (null != mBookGUID) {
					mCircleProgressParentView.setVisibility(View.VISIBLE);
					mBookStateType = BOOK_STATE_TYPE.DOWNLOADING;
					mDownloadPauseButton.setVisibility(View.GONE);
					// Resumes from the last recorded percent, so the ring does not restart at
					// zero.
					int downloadPercent = (int) mBook.getDownloadPercent();
					mCircleProgressBar.setMainProgress(downloadPercent);
					mProgressView.setText(downloadPercent + "%");
					MXRDownloadManager.getInstance(this)
							.ctrlPauseOrWaitToDownload(mBookGUID);
				}
				break;
			case DOWNLOADED:
				if (mBook != null) {
					// Exam books open MockExamActivity by book ID; every other type opens
					// MXRARActivity by GUID.
					if (MXRConstant.EXAM_TYPE.equals(mBook.getBookType())) {
						Intent intent = new Intent(this, MockExamActivity.class);
						intent.putExtra("bookID", mBook.getBookID());
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, MXRARActivity.class);
						intent.putExtra("guid", mBookGUID);
						startActivity(intent);
					}
				}
				break;
			case NO_DATA:
			case UN_KNOW:
				// Every download press is counted before the branch, exam books included.
				DataStatistics.getInstance(BookDetailActivity.this).pressDownload();
				// Exam books skip the size and network checks. They go straight to the exam
				// downloader as a shelf entry built from the intent extras.
				if (MXRConstant.EXAM_TYPE.equals(mBookType)) { //加入书架
					Book book = new Book();
					book.setGUID(mBookGUID);
					book.setBookName(mBookName);
					book.setCoverImagePath(mIconPath);
					book.setBookType(mBookType);
					book.setCreateDate(mCreateTime);
					book.setFileListURL(mFileListURL);
					book.setBookID(mBookID);
					ExamBookDownloader.getInstance(BookDetailActivity.this).ctrlAddToBookself(book);
				} else {
					NetworkInfo info = ConnectServer.getInstance().checkNetwork(this);
					// A null network info means there is no connection, so only a toast is shown.
					if (info == null) {
						mCurrentDialog = MethodUtil.getInstance().showToast(this,
								getString(R.string.network_error));
					} else {
						int type = info.getType();// TYPE_WIFI = 1;TYPE_MOBILE = 0;
						// Any connection other than Wi-Fi asks first through the no-Wi-Fi dialog,
						// whose confirm button leads to clickConfirmButton.
						if (type != ConnectivityManager.TYPE_WIFI) { // 非wifi网络
							showNoWifiDownloadDialog();
						} else {
							if ((null != mBookDetail) && !TextUtils.isEmpty(mBookSize) && TextUtils.isDigitsOnly(mBookSize)) {
								// The size is in bytes and is shown in megabytes with two
								// decimals; 5242880 gives "5.00". A size that is not numeric shows
								// no dialog at all.
								long bookSizeLong = Long.parseLong(mBookSize);
								String bookSize = String.format("%.2f",
										(bookSizeLong / Math.pow(1024, 2)));
								showBookDownloadDialog(getString(
										R.string.confrim_download_book_message, mBookName, bookSize));
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
			break;
		case R.id.btn_buy:
			checkPaymentStatus();
			break;
		case R.id.btn_cancel:
			dismissCurrentDialog();
			break;
		// Confirm on the dialog from showBookDownloadDialog. The dialog closes before the book is
		// queued.
		case R.id.btn_confirm:
			dismissCurrentDialog();
			addDownloadItemIfNeeded();
			break;
		default:
			break;
		}
	}

	/**
	 * 在界面消亡的时候，释放图片占用的内存
	 */
	@Override
	protected void onDestroy() {
		MXRDownloadManager.getInstance(this).unregisterDownloadListener(
				toString());
		ExamBookDownloader.getInstance(this).unregisterDownloadListener(
				toString());
		dismissCurrentDialog();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	private void showToastDialog(String message) {
		if (!TextUtils.isEmpty(message)) {
			dismissCurrentDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
		}
	}

	private void dismissCurrentDialog() {
		// Works when no dialog exists or it is already hidden, and it clears the field in every
		// case.
		if (null != mCurrentDialog && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		mCurrentDialog = null;
	}

	@Override
	protected void onResume() {
		// Analytics session tracking, paired with onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onUpdateQueueView() {
		// View changes here go through runOnUiThread or mHandler because this callback may run off
		// the main thread. Each call reads the record again and maps its load state onto the
		// screen.
		mBook = MXRDBManager.getInstance(this).getBook(mBookGUID);
		if (mBook != null) {
			if (mBook.getLoadState() == MXRConstant.LOADSTATE_LOADING) {
				runOnUiThread(new Runnable() {
					public void run() {
						mCircleProgressParentView.setVisibility(View.VISIBLE);
						mBookStateType = BOOK_STATE_TYPE.DOWNLOADING;
						mDownloadPauseButton.setVisibility(View.GONE);
						int downloadPercent = (int) mBook.getDownloadPercent();
						mCircleProgressBar.setMainProgress(downloadPercent);
						mProgressView.setText(downloadPercent + "%");
					}
				});

				long progress = MXRDownloadManager.getInstance(this)
						.getCachedProgressData(mBook.getGUID());
				// Progress is in bytes, so percent = bytes * 100 / total; 3000 of 12000 bytes
				// gives 25.0. The float math keeps the result from truncating to 0.
				mBook.setDownloadPercent(progress * 100.0f / mBook.getTotalSize());
				mHandler.sendEmptyMessage(MXRConstant.DOWNLOADING_CALL_BACK);
			} else if (mBook.getLoadState() == MXRConstant.LOADSTATE_PAUSE) {
				runOnUiThread(new Runnable() {
					public void run() {
						mBookStateType = BOOK_STATE_TYPE.PAUSE;
						mCircleProgressParentView.setVisibility(View.GONE);
						mDownloadPauseButton.setVisibility(View.VISIBLE);
						mDownloadPauseButton.setText(getString(R.string.btn_pause));
					}
				});
			} else if (mBook.getLoadState() == MXRConstant.LOADSTATE_WAIT) {
				runOnUiThread(new Runnable() {
					public void run() {
						mBookStateType = BOOK_STATE_TYPE.WAIT;
						mCircleProgressParentView.setVisibility(View.GONE);
						mDownloadPauseButton.setVisibility(View.VISIBLE);
						mDownloadPauseButton.setText(getString(R.string.btn_wait));
					}
				});
			} else if (mBook.getLoadState() == MXRConstant.LOADSTATE_DOWNLOADED) {
				// The state is set here, while mHandler updates the stored record and the views on
				// the main thread.
				mBookStateType = BOOK_STATE_TYPE.DOWNLOADED;
				mHandler.sendEmptyMessage(MXRConstant.DOWNLOADIN_OK);
			}
		}
	}

	@Override
	public void onDownLoading(LoadInfor loadInfor) {
		if ((loadInfor != null) && !TextUtils.isEmpty(mBookGUID)) {
			long progress = MXRDownloadManager.getInstance(this)
					.getCachedProgressData(mBookGUID);
			// 防止超出图书大小
			if (progress > loadInfor.getBookSize()) {
				// Clamping keeps the percent at or below 100 when the cached byte count passes the
				// reported size.
				progress = loadInfor.getBookSize();
			}
			// Zero progress sends no update, which keeps a just-queued book from jumping to the
			// downloading view at 0%. Only a book that is itself downloading is updated.
			Book current = MXRDBManager.getInstance(this).getBook(mBookGUID);
			if ((progress != 0) && (current != null) && (current.getLoadState() == MXRConstant.LOADSTATE_LOADING)) {
				// For example, 6000 of 8000 bytes gives 75. The cast truncates, so 99.9 shows as
				// 99 until the book completes.
				mDownloadingPercent = (int) (progress * 100.0f / loadInfor
						.getBookSize());
				if (mBook != null) {
					mBook.setDownloadPercent(mDownloadingPercent);
				}
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MXRConstant.DOWNLOADING_CALL_BACK);
				}
			}
		}
	}

	/**
	 * This screen switches to downloaded only through the LOADSTATE_DOWNLOADED branch of
	 * onUpdateQueueView.
	 */
	@Override
	public void onDownloadSuccessful(LoadInfor loadInfor) {
	}

	@Override
	public void clickConfirmButton() {
		// Called by the no-Wi-Fi dialog. It only queues a book that has no local record yet and
		// a numeric size.
		if (mBookStateType == BOOK_STATE_TYPE.NO_DATA && !TextUtils.isEmpty(mBookSize)
				&& TextUtils.isDigitsOnly(mBookSize)) {
			addDownloadItemIfNeeded();
		}
	}

	/**
	 * Long.parseLong needs a numeric mBookSize, and both callers check that first. Saving and
	 * queueing the book happen even when the server registration is skipped.
	 */
	private void addDownloadItemIfNeeded() {
		if (mBookDetail != null) {
			NetworkInfo info = ConnectServer.getInstance().checkNetwork(this);
			if (info != null) {
				boolean isUploaded = MethodUtil.getInstance().isGUIDUpload(BookDetailActivity.this,
						mBookGUID);
				if (!isUploaded) {
					// Server registration runs on its own thread and nothing waits for it; the
					// local queueing below does not depend on its result.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ConnectServer.getInstance().addUserBook(
									BookDetailActivity.this,
									MXRDBManager.getInstance(BookDetailActivity.this)
											.getLoginUserID(), mBookGUID);
						}
					}).start();
				}
			}

			Book book = new Book();
			book.setGUID(mBookGUID);
			book.setBookName(mBookDetail.getBookDetailName());
			book.setTotalSize(Long.parseLong(mBookSize));
			book.setCoverImagePath(mIconPath);
			book.setLoadState(MXRConstant.LOADSTATE_WAIT);
			book.setDownloadPercent(0.0f);
			book.setBookType(mBookType);
			book.setBookID(mBookID);
			// The record is saved before it is queued, so onUpdateQueueView can find it when the
			// manager reports.
			MXRDBManager.getInstance(BookDetailActivity.this).saveBook(book);
			MXRDownloadManager.getInstance(BookDetailActivity.this)
					.ctrlAddItemToFlow(book, false);
		}
	}

	/**
	 * Cancel on the no-Wi-Fi dialog needs no action because nothing was queued.
	 */
	@Override
	public void clickCancelButton() {
	}

	private void showNoWifiDownloadDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new NoWifiDownloadDialog(this, this);
		mCurrentDialog.show();
	}

	private void showBookDownloadDialog(String message) {
		dismissCurrentDialog();
		if (!TextUtils.isEmpty(message)) {
			// Cancel and confirm send their clicks back to onClick, where their view IDs select
			// the btn_cancel and btn_confirm cases.
			mCurrentDialog = new BookDownloadDialog(this, message);
			mCurrentDialog.show();
			((BookDownloadDialog) mCurrentDialog).getCancelView()
					.setOnClickListener(this);
			((BookDownloadDialog) mCurrentDialog).getConfirmView()
					.setOnClickListener(this);
		}
	}

	private void showImageDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new ImageViewDialog(this, getShareBitmap());
		mCurrentDialog.show();
	}

	private void showPayDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new BookPayDialog(this, mBookName, "考试",
				mBookPrice, mBookGUID);
		mCurrentDialog.show();
	}

	private Bitmap getShareBitmap() {
		// The cover is loaded once from the loader's disk cache and kept. It can still be null if
		// the cover was never cached or the icon path is empty.
		if ((null == mShareBitmap) && (!TextUtils.isEmpty(mIconPath))) {
			mShareBitmap = mFinalBitmap.getBitmapFromDiskCache(MethodUtil
					.getInstance().encode(mIconPath));
		}
		return mShareBitmap;
	}

	private void checkPaymentStatus() {
		NetworkInfo info = ConnectServer.getInstance().checkNetwork(this);
		// Without a network, a buy tap does nothing.
		if (info != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MXRDBManager dbManager = MXRDBManager
							.getInstance(BookDetailActivity.this);
					// 获取登录信息
					String token = dbManager.getLoginUserToken();
					String userID = dbManager.getLoginUserID();
					// The order is token, user ID, then book GUID, as checkUserPaymentStatus
					// receives them.
					String[] parms = new String[3];
					parms[0] = token;
					parms[1] = userID;
					parms[2] = mBookGUID;

					// The result goes into a field rather than the message, and the PAYSTATUS case
					// reads it from there.
					mPayStatusCode = ConnectServer.getInstance()
							.checkUserPaymentStatus(parms);
					mHandler.sendEmptyMessage(PAYSTATUS);
				}
			}).start();
		}
	}

	/**
	 * The handler is created on the main thread, so every case runs there; the background threads
	 * and download callbacks only send it codes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MXRConstant.DETAIL_ALLOW_DOWNLOAD: // 允许下载
				allowDownload();
				break;
			case MXRConstant.DOWNLOADING_CALL_BACK: // 下载中
				// The guards skip visibility changes that are already in place on each progress
				// tick.
				if (mDownloadPauseButton.getVisibility() == View.VISIBLE) {
					mDownloadPauseButton.setVisibility(View.GONE);
				}
				if (mCircleProgressParentView.getVisibility() == View.GONE) {
					mCircleProgressParentView.setVisibility(View.VISIBLE);
				}
				mBookStateType = BOOK_STATE_TYPE.DOWNLOADING;
				mCircleProgressBar.setMainProgress(mDownloadingPercent);
				mProgressView.setText(mDownloadingPercent + "%");
				break;
			case MXRConstant.DOWNLOADIN_OK: // 下载完成
				mBookStateType = BOOK_STATE_TYPE.DOWNLOADED;
				// Reads the stored record again and marks it complete at 100% with the read time
				// set to now, then saves it.
				mBook = MXRDBManager.getInstance(BookDetailActivity.this).getBook(
						mBookGUID);
				mBook.setLoadState(MXRConstant.LOADSTATE_DOWNLOADED);
				mBook.setDownloadPercent(100);
				mBook.setReadTime(System.currentTimeMillis());
				MXRDBManager.getInstance(BookDetailActivity.this).saveBook(
						mBook);

				mCircleProgressParentView.setVisibility(View.GONE);
				mDownloadPauseButton.setVisibility(View.VISIBLE);
				mDownloadPauseButton.setText(getString(R.string.btn_downloaded));
				break;
			case PAYSUCCESS:
				dismissCurrentDialog();
				mRelativeLayout.setVisibility(View.GONE);
				Book book = new Book();
				book.setGUID(mBookGUID);
				book.setBookName(mBookName);
				book.setCoverImagePath(mIconPath);
				book.setBookType(mBookType);
				book.setCreateDate(mCreateTime);
				book.setFileListURL(mFileListURL);
				book.setBookID(mBookID);
				// After payment, only type "2" books are added to the shelf; other types just lose
				// the price bar.
				if ("2".equals(mBookType)) {
					ExamBookDownloader.getInstance(BookDetailActivity.this)
							.ctrlAddToBookself(book);
				}
				break;
			case PAYFAILED:
				break;
			case PAYSTATUS:
				// 0 opens the pay dialog and 1 hides the price bar. Any other code logs the user
				// out and opens the login screen.
				if (mPayStatusCode == 0) { // 未付款
					showPayDialog();
				} else if (mPayStatusCode == 1) { // 已付款
					mRelativeLayout.setVisibility(View.GONE);
				} else { // 系统异常
					showToastDialog("登录异常");
					MXRDBManager.getInstance(BookDetailActivity.this).logout();
					Intent intent = new Intent(BookDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPaySucceed() {
		// Posted to mHandler so the pay dialog and price bar are changed on the main thread,
		// whatever thread reports success.
		mHandler.sendEmptyMessage(PAYSUCCESS);
	}

	/**
	 * A failed payment changes nothing on screen.
	 */
	@Override
	public void onPayFailed() {

	}

}
