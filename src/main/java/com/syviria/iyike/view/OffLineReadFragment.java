/*
 * Shows one offline book page as an image and turns pages with card-flip animations when the user
 * flings sideways. In edit mode it lets the user add, drag and delete their own link, audio, video
 * and image buttons over the page, and saves them to a per-marker JSON file. One second after the
 * view is created, a posted task sizes the button area from the marker size and the content view's
 * size. It then loads the page through setPageNavByMarkerIndex and rebuilds the overlay buttons
 * with resetButtonViews. The page index, marker index, parsed JSON marker, edit state and newest
 * button type are shared by the click, touch and animation callbacks, and all go through the host
 * MXRARActivity.
 */
package com.syviria.iyike.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MXRARActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.constant.MXRConstant.ACTION_TYPE;
import com.syviria.iyike.constant.MXRConstant.EDIT_TYPE;
import com.syviria.iyike.constant.MXRConstant.HELP_TYPE;
import com.syviria.iyike.model.Button3D;
import com.syviria.iyike.model.CustomBitmap;
import com.syviria.iyike.model.JSONMarker;
import com.syviria.iyike.model.Marker;
import com.syviria.iyike.model.Size;
import com.syviria.iyike.model.Vector2D;
import com.syviria.iyike.model.Vector3D;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.DataStatistics;
import com.syviria.iyike.util.FileOperator;
import com.syviria.iyike.util.JSONBuild;
import com.syviria.iyike.util.JSONParse;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.XMLParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * 离线阅读Fragment
 */
public class OffLineReadFragment extends Fragment implements OnClickListener, OnGestureListener,
						   OnTouchListener{
	/**
	 * The task posted in onCreateView waits this many milliseconds before sizing and loading the
	 * page, and only then dismisses the activity's current dialog.
	 */
	private final static int LOADING_DURATION = 1000;//加载时间，让旋转窗口显示1s
	
    /**
     * Set in onAttach by casting the host activity, so attaching to any other activity type throws
     * ClassCastException; all page, dialog, audio and navigation calls go through it.
     */
    private MXRARActivity mContext = null;
	private GestureDetector mGestureDetector = null; //手势识别器
	/**
	 * Page images supplied by the activity; mCurrentImageIndex is a position in this list, while
	 * each element's getMarkerIndex is the marker index used for paths and JSON.
	 */
	private List<CustomBitmap> mPhotos = null;//显示的书籍页面图片数据
	/**
	 * Five page-number labels, filled by setPageNav with a window from two before to two after the
	 * current index.
	 */
	private ArrayList<TextView> mPageIndexTVs = null;

    /**
     * Marker image size in marker pixels, from XMLParse or 400x400 when absent; divided into the
     * content view's size to get the scale.
     */
    private Size mMarkerSize = null;					//Marker尺寸
    /**
     * Marker index of the shown page; it selects the JSON path, the recording folder and the
     * tracked event sent to the activity.
     */
    private int mOffLineMarkerIndex = 0;	//当前浏览Marker索引
    private String mCurrentMarkerID = null;
    /**
     * Raw screen coordinates of the previous touch event while dragging; each move adds the
     * difference from these to the view's bounds and then updates them.
     */
    private int mLastX = 0, mLastY = 0;				//记录按钮位置的坐标				
    /**
     * Raw coordinates at ACTION_DOWN, compared at ACTION_UP to tell a tap of at most 3 pixels from
     * a drag.
     */
    private int mTempLastX = 0, mTempLastY = 0;		//按钮未移动前记录按钮位置的坐标
    /**
     * Size in view pixels of the scaled marker image; it bounds where buttons can sit and is the
     * divisor when a drop position is turned back into a -1..1 coordinate. Cleared in
     * onDestroyView and rebuilt by resetDragSize.
     */
    private Size mMaxDragSize = null; 				//记录可以拖动的区域
	/**
	 * Holds buttons whose Button3D is not custom; sized to mMaxDragSize and centred.
	 */
	private FrameLayout mDefaultParentView = null;	//默认父视图
	/**
	 * Holds user-made buttons in the order they were added, so its last child is the newest one.
	 */
	private FrameLayout mCustomParentView = null;	//自制view的父视图
	/**
	 * Drop target for deleting a dragged button; shown only in edit mode.
	 */
	private View mRubbishView = null;				//回收站View
	
	private ImageView mContentView = null;		//显示书本内容的ImageView
	
	/**
	 * Container of the four add buttons, faded in and out by setViewState.
	 */
	private View mTooltipParent = null;
	private View mOpenCloseView = null;			//UGC开关
	private View mAddLinkView = null;			//添加链接按钮
	private View mAddVideoView = null;			//添加视频按钮
	private View mAddPictureView = null;		//添加图片按钮
	private View mAddRecordView = null;			//添加录音按钮
	private View mCloseTooltipParentView = null;//关闭下方定制的4个按钮容器
	
	private View mRootView = null;
    /**
     * Toggled by the open/close button; only in EDIT can custom buttons be dragged, and the trash
     * is visible.
     */
    private EDIT_TYPE mEditType = EDIT_TYPE.UN_EDIT;		//编辑状态
    /**
     * Type of the newest user-made button; resetCustomButton uses it to pick that button's normal
     * icon, then sets it back to UN_KNOW.
     */
    private ACTION_TYPE mCustomCapture = ACTION_TYPE.UN_KNOW;	//当前添加类型
    /**
     * Pixel size of every button created here, used for layout, clamping and centre math while
     * dragging.
     */
    private int mDefaultButtonSize = 0;					//ImageView的尺寸
    /**
     * Time of the last accepted click; both onClick and the custom buttons' listeners ignore
     * clicks within 400 ms of it.
     */
    private long mClickTime = 0;
    
    /**
     * Position in mPhotos of the page being shown; the page-turn handlers stop at 0 and at the
     * last position.
     */
    private int mCurrentImageIndex = 0;							//当前显示的页面图片数据数组索引
    /**
     * Set on the first ACTION_MOVE and returned by onTouch, so a drag consumes its events while a
     * plain tap does not.
     */
    private boolean mIsCustomViewMoving = false;				//CustomButton是否正在移动
    /**
     * True from the start of a page's out-animation to the end of its in-animation; flings and
     * touches are ignored meanwhile.
     */
    private boolean mIsContentMoving = false;
    /**
     * Next slot used by getProperVector3D; reset to 0 on page change, on edit toggle and when a
     * button is dragged.
     */
    private int mCurrentUGCIndex = 0;							//当前创建的自制按钮的位置序号
    /**
     * Number of placement slots handled by getProperVector3D.
     */
    private int MAX_UGC_COUNT = 7;								//容纳的最大数量
    /**
     * Parsed JSON of the current marker, or null when its file does not exist; addCustomButton
     * creates the file on the first new button.
     */
    private JSONMarker mCurrentJSONMarker = null;				//当前对应的JSONMarker
    
    /**
     * Width of the trash view, also used as its height in isViewInTrashBin.
     */
    private int mRubbishViewWidth = 0;									//回收站的宽度
    private View mPageShowView = null;

    public OffLineReadFragment(){
    }

	/**
	 * Starting list position; the delayed task in onCreateView resets it to 0 if it is beyond the
	 * photo count.
	 */
	public OffLineReadFragment(int index) {
		mCurrentImageIndex = index;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        mContext = (MXRARActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// With no container nothing is inflated and the view fields stay null.
		if (container == null) return  null;
		mRootView = inflater.inflate(R.layout.fragment_offline_layout, container, false);
		mRubbishViewWidth = (int)(mContext.getResources().getDimension(R.dimen.btn_rubbish_width));
		initView(mRootView);
        mPhotos = mContext.getPhotos();
		mDefaultButtonSize = (int)(mContext.getResources().getDimension(R.dimen.model_3d_normal));
		mMarkerSize = XMLParse.getInstance().getMarkerSize();
		if (mMarkerSize == null){
			mMarkerSize  = new Size(400, 400);
		}
		// Delayed so the content view has a size when resetDragSize reads it. The page and
		// overlays load only when photos exist, but the dialog is dismissed in every case.
		mContentView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRootView.setVisibility(View.VISIBLE);
				resetDragSize();
                if (mPhotos != null && mPhotos.size() > 0){
                    if (mCurrentImageIndex >= mPhotos.size()){
                        mCurrentImageIndex = 0;
                    }
                    // The list position is passed here as the marker index, as the page-turn
                    // handlers also do.
                    setPageNavByMarkerIndex(mCurrentImageIndex);
					resetButtonViews();
                }
                mContext.dismissCurrentDialog();
			}
		}, LOADING_DURATION);
		return mRootView;
	}



	/**
	 * 设置自制图标合理的的拖动范围，并设置内容页面视图的尺寸
	 */
	private void resetDragSize() {
		if (mMaxDragSize == null){
			mMaxDragSize = new Size();
		}
		// Example: a 1080x1500 view and a 400x400 marker give ratios 2.7 and 3.75. The width ratio
		// wins, the scaled height is (int)(400*2.7+0.5)=1080, and the drag area is 1080x1080.
		float scalePropWidth = mContentView.getWidth() / (float)mMarkerSize.getWidth();
		float scalePropHeight = mContentView.getHeight() / (float)mMarkerSize.getHeight();
		// Taking the smaller ratio makes the whole marker fit inside the view.
		if (scalePropWidth < scalePropHeight){//获取到按最大需要的宽度对Marker图片进行缩放的比例
			mContext.setScaleFactor(scalePropWidth);
			int scaledHeight = (int)(mMarkerSize.getHeight() * scalePropWidth + 0.5);
			mMaxDragSize.setWidth(mContentView.getWidth());
			mMaxDragSize.setHeight(scaledHeight);
		}else{
			mContext.setScaleFactor(scalePropHeight);
			// Example: a 1920x1000 view gives ratios 4.8 and 2.5. The scale is 2.5, the scaled
			// width is 1000, and the side margin passed to setRubbishLayout is (1920-1000)/2=460.
			int scaledWidth = (int)(mMarkerSize.getWidth() * scalePropHeight + 0.5);
			mMaxDragSize.setWidth(scaledWidth);
			mMaxDragSize.setHeight(mContentView.getHeight());
			setRubbishLayout((mContentView.getWidth() - scaledWidth) / 2);
		}
		setDefaultCustomView(mMaxDragSize);
	}

	/**
	 * 将留有空白处向内部靠拢
	 */
	private void setRubbishLayout(int marginX) {
		// A negative margin is ignored; the trash then keeps its layout position.
		if (marginX >= 0){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mRubbishView.getLayoutParams();
			// The trash's left margin and the close container's right margin get the same value,
			// so both sit at the edges of the scaled page.
			params.leftMargin = marginX;
			mRubbishView.setLayoutParams(params);
			params = (FrameLayout.LayoutParams)mCloseTooltipParentView.getLayoutParams();
			params.rightMargin = marginX;
			mCloseTooltipParentView.setLayoutParams(params);
		}
	}

	/**
	 * 设置自制父视图的宽高
	 */
	private void setDefaultCustomView(Size maxDragSize) {
		if (maxDragSize != null){
			// Both parents get the same centred size, so default and custom buttons share one
			// coordinate space.
			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(maxDragSize.getWidth(), maxDragSize.getHeight());
			parms.gravity = Gravity.CENTER;
			mDefaultParentView.setLayoutParams(parms);
			mCustomParentView.setLayoutParams(parms);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Dropped with the view; addView and the drag handler depend on resetDragSize setting it
		// again after the next onCreateView.
		mMaxDragSize = null;
		super.onDestroyView();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * 初始化各元素
	 */
	private void initView(View rootView){
		mContentView = (ImageView)rootView.findViewById(R.id.iv_content);
		mRubbishView = rootView.findViewById(R.id.iv_rubbish);
		mOpenCloseView = rootView.findViewById(R.id.iv_add_open_close);
		mAddLinkView = rootView.findViewById(R.id.iv_add_link);
		mAddVideoView = rootView.findViewById(R.id.iv_add_video);
		mAddPictureView = rootView.findViewById(R.id.iv_add_picture);
		mAddRecordView = rootView.findViewById(R.id.iv_add_record);
		mCloseTooltipParentView = rootView.findViewById(R.id.fl_close_tooltip_parent);
		mTooltipParent =  rootView.findViewById(R.id.ll_tooltip_parent);
		// Created with this fragment as listener and exposed through getGestureDetector; of its
		// callbacks only onFling acts.
		mGestureDetector = new GestureDetector(mContext,this);
		
		// The content view's touches reach onTouch, which returns false for it in both edit states
		// and true only while a page is turning.
		mContentView.setOnTouchListener(this);
		
		mOpenCloseView.setOnClickListener(this);
		mAddLinkView.setOnClickListener(this);
		mAddVideoView.setOnClickListener(this);
		mAddPictureView.setOnClickListener(this);
		mAddRecordView.setOnClickListener(this);
		mDefaultParentView = (FrameLayout)rootView.findViewById(R.id.fl_default_parent);
		mCustomParentView = (FrameLayout)rootView.findViewById(R.id.fl_custom_parent);
		// Reused across view recreations and cleared, so the five labels are those of the current
		// view rather than appended to old ones.
		if (mPageIndexTVs == null){
			mPageIndexTVs = new ArrayList<TextView>(5);
		}
		mPageIndexTVs.clear();
		
		mPageIndexTVs.add((TextView)rootView.findViewById(R.id.tx_page1));
		mPageIndexTVs.add((TextView)rootView.findViewById(R.id.tx_page2));
		mPageIndexTVs.add((TextView)rootView.findViewById(R.id.tx_page3));
		mPageIndexTVs.add((TextView)rootView.findViewById(R.id.tx_page4));
		mPageIndexTVs.add((TextView)rootView.findViewById(R.id.tx_page5));
		
		View back = rootView.findViewById(R.id.iv_back);
		// Back-button clicks are handled by the activity itself.
		back.setOnClickListener(mContext);
		
		mPageShowView = rootView.findViewById(R.id.iv_show_page);
		mPageShowView.setVisibility(View.GONE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with a non-empty "name" extra adds a button: type 5 for an image
		// request and type 1 for a video request. Any other result clears the pending capture
		// type.
		if (resultCode == 1 && data != null){
			String name = data.getStringExtra("name");
			if (!TextUtils.isEmpty(name)){
				switch (requestCode) {
				case MXRConstant.REQUEST_CODE_FOR_IMAGE:
					addCustomButton(name, 5);
					break;
				case MXRConstant.REQUEST_CODE_FOR_VIDEO:
					addCustomButton(name, 1);
				default:
					break;
				}
			}
		}else{
			mCustomCapture = ACTION_TYPE.UN_KNOW;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) return;
		String dstPath = null;	//目标路径
		// Debounce: a second click within 400 ms is dropped; the timestamp is shared with the
		// custom buttons' listeners.
		if (System.currentTimeMillis() - mClickTime < 400) return;
		mClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.iv_add_open_close:
			// The help dialog appears only when canShowHelp allows it, and the preference is saved
			// before showing it.
			if(ARUtil.getInstance().canShowHelp(mContext, HELP_TYPE.HELP_01)){
				ARUtil.getInstance().saveSharedPreferences(mContext, HELP_TYPE.HELP_01);
				mContext.showHelpDialog(HELP_TYPE.HELP_01);
			}	
			// Toggling edit mode starts the next new button again at the centre slot.
			resetUGCIndex();
			switch(mEditType){
			case EDIT:
				// Leaving edit mode turns the newest button's icon from the new style to the
				// normal one.
				resetCustomButton();
				mEditType = EDIT_TYPE.UN_EDIT;
				break;
				
			case UN_EDIT:
				DataStatistics.getInstance(mContext).pressUGC();
				mCustomCapture = ACTION_TYPE.UN_KNOW;
				mEditType = EDIT_TYPE.EDIT;
				break;
			default:
				break;
			}
			setViewState();
			break;
		case R.id.iv_add_link:
			DataStatistics.getInstance(mContext).ugcWeb();
			mContext.resetState();
			mContext.showWebsiteCaptureDialog();
			break;
		case R.id.iv_add_video:
			DataStatistics.getInstance(mContext).ugcVideo();
			mContext.resetState();
			mContext.showAddVideoAppearAni();
			break;
		case R.id.iv_add_picture:
			DataStatistics.getInstance(mContext).ugcImage();
			mContext.resetState();
            mContext.showAddImageAppearAni();
			break;
		case R.id.iv_add_record:
			DataStatistics.getInstance(mContext).ugcRecording();
			mContext.resetState();
			// The folder for this marker is created before the recording dialog receives its path;
			// an empty path opens no dialog.
			dstPath = mContext.getMarkerPathByIndex(mOffLineMarkerIndex);
			if (!TextUtils.isEmpty(dstPath)) {
				FileOperator.newFolder(dstPath);
				mContext.showAudioCaptureDialog(dstPath);
			}
			break;
		default:
			break;
		}
		
	}
	
	public View getPageShowView(){
		return mPageShowView;
	}
	/**
	 * 重置自制view的外观（若以编辑）
	 */
	public void resetCustomButtonIfNeeded(){
		if (mEditType == EDIT_TYPE.EDIT){
			resetCustomButton();
		}
	}
	/**
	 * 将新增自制按钮的图标重置为普通样式
	 */
	private void resetCustomButton(){
		// Only the last child, the most recently added button, is examined; with no children
		// getChildAt returns null and nothing happens.
		ImageView buttonView = (ImageView)mCustomParentView.getChildAt(mCustomParentView.getChildCount() - 1);
		if (buttonView != null && buttonView.getTag() != null) {
			Button3D button3D = null;
			if (buttonView.getTag() instanceof Button3D) {
				button3D = ((Button3D) buttonView.getTag());
				// A Button3D no longer marked new keeps its icon, and mCustomCapture is left
				// unchanged.
				if (!button3D.isNewUGC()) {
					// 若不是新增的自制按钮，不做处理
					return;
				}
			}
			// A tag that is not a Button3D still gets its icon chosen from mCustomCapture.
			switch (mCustomCapture) {
			case DE_ACTION_WEBSITE:
				buttonView
						.setImageResource(R.drawable.select_btn_custom_link);
				break;
			case DE_ACTION_AUDIO:
				buttonView
						.setImageResource(R.drawable.select_btn_custom_audio);
				break;
			case DE_ACTION_2D_VIDEO:
				buttonView
						.setImageResource(R.drawable.select_btn_custom_video);
				break;
			case DE_ACTION_2D_IMAGE:
				buttonView
						.setImageResource(R.drawable.select_btn_custom_image);
				break;
			default:
				break;
			}
			if (button3D != null) {
				button3D.setIsNewUGC(false);
			}
			mCustomCapture = ACTION_TYPE.UN_KNOW;
		}
	}
	/**
	 * 增加自制目标
	 */
	public void addCustomButton(String url, int type){
		if (!TextUtils.isEmpty(url)){
			resetCustomButton(); //重置之前的自制按钮
			final Button3D button3D = new Button3D();
			button3D.setID(String.valueOf(System.currentTimeMillis()));
			button3D.setActionType(type);
			// Each call advances the slot, so buttons added in a row are spread around the centre
			// instead of stacking.
			button3D.setPosition(getProperVector3D());
			button3D.setUrl(url);
			button3D.setIsNewUGC(true);
			button3D.setIsCustom(true);
			mCustomCapture = button3D.getActionType();
			if (mCurrentJSONMarker == null) {
				String jsonPath = mContext.getJSONPath(mOffLineMarkerIndex);
				String bookPath = mContext.getBookPath();
				if (!TextUtils.isEmpty(jsonPath) && !TextUtils.isEmpty(bookPath)) {
					//JSONMarker文件夹以及相应文件没有创建，新建
					JSONBuild.getInstance().createJSONFile(jsonPath, mOffLineMarkerIndex);
					mCurrentJSONMarker = JSONParse.getInstance().parseJSON(jsonPath,
							bookPath);
				}
			}
			if (mCurrentJSONMarker != null) {
				JSONBuild.getInstance().addButton3D(mCurrentJSONMarker.getJSONPath(),
						mCurrentJSONMarker.getResourcePath(), button3D);
				final ImageView buttonImage = new ImageView(mContext);
				switch (mCustomCapture) {
				case DE_ACTION_WEBSITE:
					buttonImage.setBackgroundResource(R.drawable.select_btn_custom_link_new);
					break;
				case DE_ACTION_AUDIO:
					buttonImage.setBackgroundResource(R.drawable.select_btn_custom_audio_new);
					break;
				case DE_ACTION_2D_VIDEO:
					buttonImage.setBackgroundResource(R.drawable.select_btn_custom_video_new);
					break;
				case DE_ACTION_2D_IMAGE:
					buttonImage.setBackgroundResource(R.drawable.select_btn_custom_image_new);
					break;
				default:
					break;
				}
				buttonImage.setTag(button3D);
				buttonImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (System.currentTimeMillis() - mClickTime < 400)
							return;
						mClickTime = System.currentTimeMillis();
						// Same 400 ms debounce as onClick before the activity handles the button.
						mContext.clickCustomButton3D(button3D, v);
					}
				});
				addView(button3D, buttonImage, new Size(mDefaultButtonSize, mDefaultButtonSize));
			}
		}
	}
	
	/**
	 * Places a button so that its centre sits at the Button3D position mapped by
	 * ARUtil.getDesPosition into the drag area. It then clamps the top-left corner inside the
	 * area. Example: a mapped point (540.4, 300.7) with a 120-pixel button gives margins
	 * 540-60=480 and 301-60=241; a left of -20 becomes 0.
	 */
	public void addView(Button3D button3D, ImageView buttonImage, Size buttonSize){
		if (button3D == null || buttonImage == null|| buttonSize == null) return;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonSize.getWidth(), buttonSize.getHeight());
		Vector3D buttonPos3D = button3D.getPosition();
		// The vertical coordinate is read from Z here, while the drag handler in onTouch writes Y.
		Vector2D ivPosition = new Vector2D(buttonPos3D.getX(), buttonPos3D.getZ());//找到自制按钮中心点在imageView中的位置，统一计算
		Vector2D adjustPos = ARUtil.getInstance().getDesPosition(mMaxDragSize, mMarkerSize, ivPosition);	//矫正后的坐标
		int adjustX = (int)(adjustPos.getX() + 0.5) - buttonSize.getWidth() / 2;			//根据宽高定位左上角的位置
		int adjustY = (int)(adjustPos.getY() + 0.5) - buttonSize.getHeight() / 2;
		//防止从本地加载的自制view左上角超出可拖动区域
		if (adjustX < 0){
			adjustX = 0;
		}else if (adjustX > mMaxDragSize.getWidth() - buttonSize.getWidth()){
			adjustX = mMaxDragSize.getWidth() - buttonSize.getWidth();
		}
		if (adjustY < 0){
			adjustY = 0;
		}else if(adjustY > mMaxDragSize.getHeight() - buttonSize.getHeight()){
			adjustY = mMaxDragSize.getHeight() - buttonSize.getHeight();
		}
		params.setMargins(adjustX, adjustY, 0, 0);
		// Only custom buttons get the touch listener and can be dragged; default buttons stay
		// fixed.
		if (button3D.isCustom()) {
			buttonImage.setOnTouchListener(this);
			if (mCustomParentView != null)
				mCustomParentView.addView(buttonImage, params);
		} else {
			if (mDefaultParentView != null)
				mDefaultParentView.addView(buttonImage, params);
		}
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	/**
	 * 向"左"翻页（即向文件头部翻）
	 */
	private void toLeftScroll() {
		mContext.resetState();
		if(mCurrentImageIndex!=0){
			
			AnimatorSet leftOut=(AnimatorSet)AnimatorInflater.loadAnimator(mContext,R.anim.card_flip_left_out);
			final AnimatorSet leftIn=(AnimatorSet)AnimatorInflater.loadAnimator(mContext,R.anim.card_flip_left_in);
            leftIn.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					resetButtonViews();
					mIsContentMoving = false;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			leftOut.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
                    mContext.playAudio(R.raw.pageflip);
					mIsContentMoving = true;
					removeButtonViews();
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
                    CustomBitmap customBitmap = mPhotos.get(mCurrentImageIndex - 1);
                    // The previous photo's marker index becomes the new current position.
                    mCurrentImageIndex = customBitmap.getMarkerIndex();
					setPageNavByMarkerIndex(mCurrentImageIndex);
					leftIn.setTarget(mContentView);
					leftIn.start();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			leftOut.setTarget(mContentView);
			leftOut.start();
		}
	}

	/**
	 * 向"右"翻页（即向文件尾部翻）
	 */
	private void toRightScroll(){
		mContext.resetState();
		if(mCurrentImageIndex!=mPhotos.size()-1){
			AnimatorSet rightOut=(AnimatorSet)AnimatorInflater.loadAnimator(mContext,R.anim.card_flip_right_out);
			final AnimatorSet rightIn=(AnimatorSet)AnimatorInflater.loadAnimator(mContext, R.anim.card_flip_right_in);
			rightIn.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					resetButtonViews();
					mIsContentMoving = false;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			rightOut.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
                    mContext.playAudio(R.raw.pageflip);
					mIsContentMoving = true;
					removeButtonViews();
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// The next photo's marker index becomes the new current position.
					CustomBitmap customBitmap = mPhotos.get(mCurrentImageIndex + 1);

                    mCurrentImageIndex = customBitmap.getMarkerIndex();
                    setPageNavByMarkerIndex(mCurrentImageIndex);
					rightIn.setTarget(mContentView);
					rightIn.start();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			rightOut.setTarget(mContentView);
			rightOut.start();
		}
	}
	
	/**
	 * 设置显示的内容页面为Marker索引为markerIndex的页面
	 */
	public void setShowContent(int markerIndex) {
		// Searches for the photo with this marker index; if none matches, index ends equal to the
		// size and nothing changes. Example: marker indices [0, 2, 5] and markerIndex 5 give
		// position 2.
		if (mPhotos == null || mPhotos.size() <= 0) return;

		int index = 0;
		for (CustomBitmap photo : mPhotos) {

			if (markerIndex == photo.getMarkerIndex()) {
				break;
			}
			index++;
		}
		if (index < mPhotos.size()) {
			mCurrentImageIndex = index;
			// The marker index itself is passed here, while the stored position is the list index
			// found above.
			setPageNavByMarkerIndex(markerIndex);
            resetButtonViews();
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only horizontal travel is checked and velocity is ignored: moving right by more than
		// FLING_DISTANCE goes to the previous page, and moving left goes to the next. The event is
		// reported as handled either way.
		if(!mIsContentMoving){
			if (e2.getX() - e1.getX() > MXRConstant.FLING_DISTANCE){
				resetCustomButtonIfNeeded();
				// The content view is reset to fill its parent before the flip animation starts.
				mContentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mContext.animateClose();
				toLeftScroll();
			}else if (e2.getX() - e1.getX() < -MXRConstant.FLING_DISTANCE){
				resetCustomButtonIfNeeded();
				mContentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mContext.animateClose();
				toRightScroll();
			}
		}
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Touches are consumed while a page turns. The content view in edit mode and every view
	 * outside edit mode return false, so only custom buttons in edit mode reach the switch.
	 * Returning false on a tap lets the view's own click handling run.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// 判断容器是否滑动完毕
		if (mIsContentMoving) {
			return true;
		}
		// 若在编辑状态，不响应图像的滑动事件
		if (view.getId() == R.id.iv_content
				&& mEditType == EDIT_TYPE.EDIT) {
			return false;
		}
		// 如果是非编辑状态，不能操作自制view
		if (mEditType == EDIT_TYPE.UN_EDIT) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mIsCustomViewMoving = false;
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();
			mTempLastX = mLastX;
			mTempLastY = mLastY;
			break;
		}
		// Dragging also resets the placement slot, so the next new button starts at the centre
		// again.
		case MotionEvent.ACTION_MOVE: {
			// 若移动自制view
			resetUGCIndex();
			mIsCustomViewMoving = true;
			// The change since the previous event is added to the view's current bounds and then
			// clamped to the drag area. Example: width 1080, size 120, a new left of 1000 gives
			// right 1120, so right becomes 1080 and left 960.
			int moveX = (int) event.getRawX() - mLastX;
			int moveY = (int) event.getRawY() - mLastY;
			int left = view.getLeft() + moveX;
			int top = view.getTop() + moveY;
			int right = view.getRight() + moveX;
			int bottom = view.getBottom() + moveY;
			if (left < 0) {
				left = 0;
				right = left + mDefaultButtonSize;
			}
			if (right > mMaxDragSize.getWidth()) {
				right = mMaxDragSize.getWidth();
				left = right - mDefaultButtonSize;
			}
			if (top < 0) {
				top = 0;
				bottom = top + mDefaultButtonSize;
			}
			if (bottom > mMaxDragSize.getHeight()) {
				bottom = mMaxDragSize.getHeight();
				top = bottom - mDefaultButtonSize;
			}
			// Fresh parameters are set on each move, with the margins carrying the new position.
			android.widget.FrameLayout.LayoutParams tempParams = new FrameLayout.LayoutParams(
					mDefaultButtonSize, mDefaultButtonSize);
			tempParams.setMargins(left, top, 0, 0);
			view.setLayoutParams(tempParams);
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();
			// The trash icon switches to its pressed image while the button overlaps it.
			if (isViewInTrashBin(view)) {
				mRubbishView.setBackgroundResource(R.drawable.btn_rubbish_press);
			} else {
				mRubbishView.setBackgroundResource(R.drawable.btn_rubbish);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			// A drop on the trash stops audio if this view is the one playing, deletes the button
			// from the JSON marker and disk, and clears the pending type if it was the newest
			// button. It then removes the view.
			if (isViewInTrashBin(view)) {
				mRubbishView.setBackgroundResource(R.drawable.btn_rubbish);
				if (view.getTag() instanceof Button3D) {
					if(view==mContext.getCurrentAudioView()){
						mContext.stopAudio(true);
					}
					removeButton3D((Button3D) view.getTag());
				}
				if (view == mCustomParentView.getChildAt(mCustomParentView
						.getChildCount() - 1)) {
					mCustomCapture = ACTION_TYPE.UN_KNOW;
				}
				mCustomParentView.removeView(view);
			} else {
				if (view.getTag() instanceof Button3D) {
					// 记录更新按钮位置
					Button3D button3D = (Button3D) view.getTag();
					// The button's centre is mapped to -1..1 across the drag area. Example:
					// leftMargin 480, size 120, width 1080 give 2*540/1080-1=0; topMargin 0 and
					// height 1080 give 2*60/1080-1≈-0.889.
					float positionX = (2 * (layoutParams.leftMargin + mDefaultButtonSize
							/ 2) / (float) mMaxDragSize.getWidth()) - 1;
					float positionY = (2 * (layoutParams.topMargin + mDefaultButtonSize
							/ 2) / (float) mMaxDragSize.getHeight()) - 1;
					button3D.getPosition().setX(positionX);
					button3D.getPosition().setY(positionY);
					editButton3D(button3D);
				}
			}
			int offsetX = (int) event.getRawX() - mTempLastX;
			int offsetY = (int) event.getRawY() - mTempLastY;
			// Movement of more than 3 pixels clears the pressed state. A smaller one counts as a
			// tap: returning false lets the click listener fire.
			if (Math.abs(offsetX) > 3 || Math.abs(offsetY) > 3) {
				view.setPressed(false);
			}else{
				mIsCustomViewMoving = false;
			}
			break;
		}
		default:
			break;
		}
		return mIsCustomViewMoving;
	}

	/**
	 * The JSON is updated only when a marker file is loaded for this page.
	 */
	private void editButton3D(Button3D button3D) {
		if (button3D != null && mCurrentJSONMarker != null){
			JSONBuild.getInstance().editButton3D(mCurrentJSONMarker.getJSONPath(), button3D);
		}
	}

	/**
	 * 移除Button3D标签
	 */
	private void removeButton3D(final Button3D button3D) {
		if (button3D != null && mCurrentJSONMarker != null){
			mCurrentJSONMarker.popButton3D(button3D.getID());
			JSONBuild.getInstance().removeButton3D(mCurrentJSONMarker.getJSONPath(),button3D);
			if (button3D.getActionType() != ACTION_TYPE.DE_ACTION_WEBSITE && !TextUtils.isEmpty(button3D.getUrl())){
				//删除本地音频、图片、视频文件,若存在的话
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileOperator.delFile(button3D.getUrl());
					}
				}).start();
			}
		}
	}
	
	/**
	 * 判断拖动view是否被拖动至回收站中
	 */
	private boolean isViewInTrashBin(View view){
		boolean flag = false;
		if (mRubbishView != null){
			int trashRect[] = new int[2];
			mRubbishView.getLocationOnScreen(trashRect);
			int positionRect[] = new int[2];
			view.getLocationOnScreen(positionRect);
			int tmpY = positionRect[1] + mDefaultButtonSize / 2;
			if(positionRect[0] < trashRect[0] + mRubbishViewWidth && tmpY > trashRect[1]
					&& tmpY < trashRect[1] +mRubbishViewWidth){
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 根据编辑状态来设置相应的视图状态
	 */
	private void setViewState(){
		
		switch(mEditType){
		case EDIT:
			
			mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_close);
			mRubbishView.setVisibility(View.VISIBLE);
			mTooltipParent.clearAnimation();
			mTooltipParent.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
			mTooltipParent.setVisibility(View.VISIBLE);
			mAddLinkView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(4, 0,  720,  600, 0));
			mAddVideoView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(3, 0, 540, 600, 100));
			mAddPictureView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(2, 0, 360, 600, 200));
			mAddRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(1, 0, 180, 600, 300));
			break;
		case UN_EDIT:
			
			mRubbishView.setVisibility(View.GONE);
			Animation anim = MethodUtil.getInstance().ugcButtonAnim(0, 4, -1440,  600, 0);
			anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The container is hidden and the icon switched to open only after the link
					// button's animation ends, so the closing animations stay visible.
					mTooltipParent.setVisibility(View.INVISIBLE);
					mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_open);
					
				}
			});
			mAddLinkView.startAnimation(anim);
			mAddVideoView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0, 3, -1080, 600, 100));
			mAddPictureView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0, 2, -720,  600,  200));
			mAddRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0, 1, -360,  600,  300));
			mTooltipParent.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_out));			
			break;
		default:
			break;
		}
		
		
	}
	
	/**
	 * 设置页面Marker索引
	 */
	private void setPageNavByMarkerIndex(int markerIndex){
		mOffLineMarkerIndex = markerIndex;
		resetUGCIndex();
		String jsonPath = mContext.getJSONPath(mOffLineMarkerIndex);
		String bookPath = mContext.getBookPath();
		if (FileOperator.isFileExist(jsonPath) && !TextUtils.isEmpty(bookPath)){
			//当前Marker对应的JSONMarker存在，解析JSONMarker
			mCurrentJSONMarker = JSONParse.getInstance().parseJSON(jsonPath, bookPath);
		}else{
			//当前Marker对应的JSONMarker不存在，清除记录
			mCurrentJSONMarker = null;
		}
		if (mCloseTooltipParentView.getVisibility() == View.GONE){
			mCloseTooltipParentView.setVisibility(View.VISIBLE);
		}
		Marker curMarker = mContext.getMarkerByIndex(markerIndex);
		if (curMarker != null){
			mCurrentMarkerID = curMarker.getMarkerID();
			String markerPath = curMarker.getPath();
			if (!TextUtils.isEmpty(markerPath)){
				// The image is set only when the marker exists and has a non-empty path; otherwise
				// the previous page image remains.
				mContentView.setImageBitmap(ARUtil.getInstance().createChangedImage(markerPath, false));
			}
		}
		switch (mEditType){
		case EDIT:
			mRubbishView.setVisibility(View.VISIBLE);
			break;
		case UN_EDIT:
			mRubbishView.setVisibility(View.GONE);
			break;
		}
		mContext.setPageNavByMarkerIndex(markerIndex,false);
	}
	
	public int getOffLineMarkerIndex() {
		return mOffLineMarkerIndex;
	}

	public void setOffLineMarkerIndex(int offLineMarkerIndex) {
		mOffLineMarkerIndex = offLineMarkerIndex;
	}

	public String getCurrentMarkerID(){
		return mCurrentMarkerID;
	}
	/**
	 * 刷新当前的buttonView，删除原本的childView并重新添加
	 */
	public void resetButtonViews(){
		removeButtonViews();
		if (mContext instanceof MXRARActivity){
            mContext.responseTrackedEventByIndex(mOffLineMarkerIndex);
            addCustomViews();
		}
	}

	/**
	 * 移除所有的子View
	 */
	private void removeButtonViews(){
		if (mDefaultParentView != null){
			mDefaultParentView.removeAllViews();
		}
		if (mCustomParentView != null){
			mCustomParentView.removeAllViews();
		}
	}
	
	
	/**
	 * 根据缩放比例对已addView的未能响应onLayout的autoLayout子view精确重新计算布局
	 * @param isScale true为shrink，false为getBack
	 */
	private void scaleChildViews(boolean isScale){
		float mScaleValue = 0;
		if(mDefaultParentView!=null){
			for (int i =0;i<mDefaultParentView.getChildCount();i++) {
				View child = mDefaultParentView.getChildAt(i);
				FrameLayout.LayoutParams params= (android.widget.FrameLayout.LayoutParams) child.getLayoutParams();
					if(isScale){
						params.leftMargin=(int)(params.leftMargin * mScaleValue);
						params.topMargin=(int)(params.topMargin*mScaleValue);
					}else{
						params.leftMargin=(int)(params.leftMargin/mScaleValue);
						params.topMargin=(int)(params.topMargin/mScaleValue);
					}
					child.setLayoutParams(params);
			}
			
		}
		if(mCustomParentView!=null){
			for (int i =0;i<mCustomParentView.getChildCount();i++) {
				View child = mCustomParentView.getChildAt(i);
				FrameLayout.LayoutParams params= (android.widget.FrameLayout.LayoutParams) child.getLayoutParams();
					if(isScale){
						params.leftMargin=(int)(params.leftMargin * mScaleValue);
						params.topMargin=(int)(params.topMargin*mScaleValue);
					}else{
						params.leftMargin=(int)(params.leftMargin/mScaleValue);
						params.topMargin=(int)(params.topMargin/mScaleValue);
					}
					child.setLayoutParams(params);
			}
			
		}
	}

	/**
	 * Resets all five page labels to "..".
	 */
	public void setDefaultPageNav() {
		if (mPageIndexTVs != null){
			for (int i = 0; i < mPageIndexTVs.size(); i++){
				(mPageIndexTVs.get(i)).setText("..");
			}
		}
	}
	
	/**
	 * Gives seven slots: the centre, then six points on a circle of radius 0.25, since
	 * 0.2165≈0.25·√3/2, with Y and Z set equal. After the seventh call the index is 7, so the next
	 * call returns the centre and sets the index to 1, making the one after that use slot 1.
	 */
	private Vector3D getProperVector3D(){
		Vector3D tempVector3D = new Vector3D(0, 0, 0);
		if (mCurrentUGCIndex < MAX_UGC_COUNT){
			switch(mCurrentUGCIndex){
			case 0:
				break;
			case 1:
				tempVector3D.setX(-0.25f);
				break;
			case 2:
				tempVector3D.setX(-0.125f);
				tempVector3D.setY(-0.2165f);
				tempVector3D.setZ(-0.2165f);
				break;
			case 3:
				tempVector3D.setX(0.125f);
				tempVector3D.setY(-0.2165f);
				tempVector3D.setZ(-0.2165f);
				break;
			case 4:
				tempVector3D.setX(0.25f);
				break;
			case 5:
				tempVector3D.setX(0.125f);
				tempVector3D.setY(0.2165f);
				tempVector3D.setZ(0.2165f);
				break;
			case 6:
				tempVector3D.setX(-0.125f);
				tempVector3D.setY(0.2165f);
				tempVector3D.setZ(0.2165f);
				break;
			default:
				break;
			}
			mCurrentUGCIndex++;
		}else{
			mCurrentUGCIndex = 1;
		}
		return tempVector3D;
	}
	
	/**
	 * 重置当前创建自制图标序号
	 */
	private void resetUGCIndex(){
		mCurrentUGCIndex = 0;
	}

	/**
	 * Label i shows allIndexs[currentIndex+i-2], or ".." when that index is out of range. Example:
	 * currentIndex 1 with four entries shows "..", then entries 0 to 3. A null or empty list
	 * leaves the labels unchanged.
	 */
	public void setPageNav(int currentIndex, ArrayList<Integer> allIndexs) {
		if (allIndexs != null && allIndexs.size() != 0){
			for (int i = 0; i < mPageIndexTVs.size(); i++){
				int tempIndex = currentIndex + i - 2;
				if (tempIndex >= 0 && tempIndex < allIndexs.size()){
					(mPageIndexTVs.get(i)).setText(String.valueOf(allIndexs.get(currentIndex + i - 2)));
				}else{
					(mPageIndexTVs.get(i)).setText("..");
				}
			}
		}
	}

	/**
	 * Turns the newest button normal, restarts placement at the centre and dismisses the
	 * activity's current dialog.
	 */
	public void resetData() {
		resetCustomButton();
		resetUGCIndex();
		mContext.dismissCurrentDialog();
	}
	/**
	 * 增加当前JSONMarker复合的自制view
	 */
	private void addCustomViews(){
		if (mCurrentJSONMarker != null){
			HashMap<String, Button3D> button3Ds = mCurrentJSONMarker.getButton3Ds();
			if (button3Ds != null && button3Ds.size() > 0){
				Iterator<Entry<String, Button3D>> iter = button3Ds.entrySet().iterator();
				if (iter != null){
					while(iter.hasNext()){
						Entry<String, Button3D> entry = iter.next();
						if (entry != null){
							if (entry.getValue() instanceof Button3D){
								//默认按钮创建完毕之后，开始创建自制按钮
								mContext.addView(entry.getValue());
							}
						}
					}
				}
			}
		}
	}

	public FrameLayout getDefaultParentView() {
		return mDefaultParentView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
}
