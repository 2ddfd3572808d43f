/*
 * Shows nine numbered areas for one book page with a count for each, and opens a question dialog
 * for a tapped area. initViews reads bookId and a 0-based pageIndex extra (stored 1-based), wires
 * the nine FrameLayouts, then loadModules starts ModuleCountLoadTask on a new thread when a
 * network is active. refreshModules maps moduleValues onto the area texts, showing non-zero counts
 * and hiding zero ones. A tap sets selectedArea (1 to 9), and buildQuestionUrl combines the user
 * id, book, page and area into the URL given to QuestionDialog.
 */
package com.syviria.iyike.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.view.QuestionDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SquaresActivity extends FragmentActivity implements OnClickListener {
	/**
	 * One count string per area, where index i belongs to area i + 1; null until loaded.
	 */
	List<String> moduleValues = null;
	String bookId = null;
	/**
	 * 1-based page number sent in the question URL.
	 */
	int pageIndex = 0;
	ImageView helpIcon = null;
	TextView helpText = null;
	TextView helpText1 = null;
	int userType = 0;
	/**
	 * 0 until the first tap, then 1 to 9; buildQuestionUrl reads moduleValues at selectedArea - 1.
	 */
	private int selectedArea = 0;
	private Dialog dialog = null;
	boolean isStopped = false;
	private TextView module1Text = null, module2Text = null, module3Text = null,
			module4Text = null, module5Text = null, module6Text = null,
			module7Text = null, module8Text = null, module9Text = null;

	Handler handler = new ModuleCountHandler(this);

	/**
	 * Index 0 to 8 maps to module1Text to module9Text, and any other index does nothing. Showing
	 * an area reads moduleValues.get(index), so the list must have that entry. INVISIBLE keeps the
	 * area's space in the layout.
	 */
	private void setModuleVisible(int index, boolean visible) {
		switch (index) {
		case 0:
			if (visible) {
				module1Text.setVisibility(View.VISIBLE);
				module1Text.setText(moduleValues.get(0));
			} else {
				module1Text.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			if (visible) {
				module2Text.setVisibility(View.VISIBLE);
				module2Text.setText(moduleValues.get(1));
			} else {
				module2Text.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			if (visible) {
				module3Text.setVisibility(View.VISIBLE);
				module3Text.setText(moduleValues.get(2));
			} else {
				module3Text.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			if (visible) {
				module4Text.setVisibility(View.VISIBLE);
				module4Text.setText(moduleValues.get(3));
			} else {
				module4Text.setVisibility(View.INVISIBLE);
			}
			break;
		case 4:
			if (visible) {
				module5Text.setVisibility(View.VISIBLE);
				module5Text.setText(moduleValues.get(4));
			} else {
				module5Text.setVisibility(View.INVISIBLE);
			}
			break;
		case 5:
			if (visible) {
				module6Text.setVisibility(View.VISIBLE);
				module6Text.setText(moduleValues.get(5));
			} else {
				module6Text.setVisibility(View.INVISIBLE);
			}
			break;
		case 6:
			if (visible) {
				module7Text.setVisibility(View.VISIBLE);
				module7Text.setText(moduleValues.get(6));
			} else {
				module7Text.setVisibility(View.INVISIBLE);
			}
			break;
		case 7:
			if (visible) {
				module8Text.setVisibility(View.VISIBLE);
				module8Text.setText(moduleValues.get(7));
			} else {
				module8Text.setVisibility(View.INVISIBLE);
			}
			break;
		case 8:
			if (visible) {
				module9Text.setVisibility(View.VISIBLE);
				module9Text.setText(moduleValues.get(8));
			} else {
				module9Text.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	// true when the list is empty or every entry is "0"
	private boolean isAllZero(List<String> list) {
		if (list == null || list.size() == 0) {
			return true;
		}
		for (String s : list) {
			if (!"0".equals(s)) {
				return false;
			}
		}
		return true;
	}

	private void initViews() {
		Intent intent = this.getIntent();
		bookId = intent.getStringExtra("bookId");
		int index = intent.getIntExtra("pageIndex", 0);
		// The extra is 0-based, so 0, or a missing extra, becomes page 1.
		pageIndex = index + 1;
		userType = UserSession.getInstance(this).getUserType();
		helpIcon = (ImageView) this.findViewById(R.id.iv_click_help);
		helpText = (TextView) this.findViewById(R.id.tv_click_help);
		helpText1 = (TextView) this.findViewById(R.id.tv_click_help1);

		FrameLayout moduleLayout1 = (FrameLayout) this.findViewById(R.id.fl_module1);
		FrameLayout moduleLayout2 = (FrameLayout) this.findViewById(R.id.fl_module2);
		FrameLayout moduleLayout3 = (FrameLayout) this.findViewById(R.id.fl_module3);
		FrameLayout moduleLayout4 = (FrameLayout) this.findViewById(R.id.fl_module4);
		FrameLayout moduleLayout5 = (FrameLayout) this.findViewById(R.id.fl_module5);
		FrameLayout moduleLayout6 = (FrameLayout) this.findViewById(R.id.fl_module6);
		FrameLayout moduleLayout7 = (FrameLayout) this.findViewById(R.id.fl_module7);
		FrameLayout moduleLayout8 = (FrameLayout) this.findViewById(R.id.fl_module8);
		FrameLayout moduleLayout9 = (FrameLayout) this.findViewById(R.id.fl_module9);

		module1Text = (TextView) this.findViewById(R.id.tv_module1);
		module2Text = (TextView) this.findViewById(R.id.tv_module2);
		module3Text = (TextView) this.findViewById(R.id.tv_module3);
		module4Text = (TextView) this.findViewById(R.id.tv_module4);
		module5Text = (TextView) this.findViewById(R.id.tv_module5);
		module6Text = (TextView) this.findViewById(R.id.tv_module6);
		module7Text = (TextView) this.findViewById(R.id.tv_module7);
		module8Text = (TextView) this.findViewById(R.id.tv_module8);
		module9Text = (TextView) this.findViewById(R.id.tv_module9);

		ImageView backButton = (ImageView) this.findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);

		moduleLayout1.setOnClickListener(this);
		moduleLayout2.setOnClickListener(this);
		moduleLayout3.setOnClickListener(this);
		moduleLayout4.setOnClickListener(this);
		moduleLayout5.setOnClickListener(this);
		moduleLayout6.setOnClickListener(this);
		moduleLayout7.setOnClickListener(this);
		moduleLayout8.setOnClickListener(this);
		moduleLayout9.setOnClickListener(this);
		// Called last, after all text views are found, so the fetched counts have views to fill.
		loadModules();
	}

	final void refreshModules() {
		// Example: ["2", "0"] shows "2" on area 1, hides area 2 and leaves areas 3 to 9 as they
		// were; entries past index 8 change nothing.
		for (int i = 0; i < moduleValues.size(); i++) {
			if (!"0".equals(moduleValues.get(i))) {
				setModuleVisible(i, true);
			} else {
				setModuleVisible(i, false);
			}
		}
	}

	private void onModuleSelected() {
		showQuestionDialog();
	}

	private void showQuestionDialog() {
		QuestionDialog questionDialog = new QuestionDialog(SquaresActivity.this, buildQuestionUrl());
		questionDialog.show();
	}

	private String buildQuestionUrl() {
		String userId = UserSession.getInstance(this).getUserId();
		// With no counts loaded, the dialog gets a null URL.
		if (moduleValues == null || moduleValues.size() == 0) {
			return null;
		}
		// Example: with selectedArea 3 and moduleValues.get(2) equal to "0", a student gets the
		// first URL; a teacher, or a count of "5", gets the second. The entry is parsed with
		// parseInt, so it must be numeric.
		if (Integer.parseInt(moduleValues.get(selectedArea - 1)) == 0 && userType == MXRConstant.ACCOUNT_TYPE_STUDENT) {
			return "http://mobileweb.courseware.example/UGCNotebook/UGCQuestion.aspx?userid=" + userId + "&bookid=" + bookId + "&bookpage=" + pageIndex + "&area=" + selectedArea;
		}
		return "http://mobileweb.courseware.example/UGCNotebook/QList.aspx?userid=" + userId + "&bookid=" + bookId + "&bookpage=" + pageIndex + "&area=" + selectedArea;
	}

	public void loadModules() {
		if (NetworkChecker.getInstance().getActiveNetworkInfo(this) != null) {
			new Thread(new ModuleCountLoadTask(this)).start();
		} else {
			// Without a network only the error tip is shown and no thread starts.
			showProgress(getString(R.string.network_error));
		}
	}

	public void showProgress(String message) {
		if (!TextUtils.isEmpty(message)) {
			// Each call overwrites the dialog reference without dismissing the dialog it held
			// before.
			dialog = DialogFactory.getInstance().showTipDialog(this, message);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.fl_module1:
			selectedArea = 1;
			onModuleSelected();
			break;
		case R.id.fl_module2:
			selectedArea = 2;
			onModuleSelected();
			break;
		case R.id.fl_module3:
			selectedArea = 3;
			onModuleSelected();
			break;
		case R.id.fl_module4:
			selectedArea = 4;
			onModuleSelected();
			break;
		case R.id.fl_module5:
			selectedArea = 5;
			onModuleSelected();
			break;
		case R.id.fl_module6:
			selectedArea = 6;
			onModuleSelected();
			break;
		case R.id.fl_module7:
			selectedArea = 7;
			onModuleSelected();
			break;
		case R.id.fl_module8:
			selectedArea = 8;
			onModuleSelected();
			break;
		case R.id.fl_module9:
			selectedArea = 9;
			onModuleSelected();
			break;
		}
		// Any click, including back and a click on an unlisted view, hides the help icon and first
		// help text; helpText1 is left as it is.
		helpIcon.setVisibility(View.GONE);
		helpText.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_question_layout);
		this.initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// isStopped is false while resumed and true after onStop.
		isStopped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStopped = true;
	}
}
