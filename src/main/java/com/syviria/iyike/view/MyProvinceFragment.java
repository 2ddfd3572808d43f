/*
 * Lists province names for a host that is either RegisterActivity or AccountEditActivity.
 * refreshData fills the list from the province list cached in MXRApplication. When nothing is
 * cached and the network is up, it fetches the list on a worker thread, caches it and hands the
 * names to mHandler, which sets the adapter on the main thread. Tapping a row passes its position
 * to the host as the province id and switches the host to tab 5. The back button returns a
 * RegisterActivity host to tab 1 or finishes an AccountEditActivity host.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.AccountEditActivity;
import com.syviria.iyike.activity.RegisterActivity;
import com.syviria.iyike.model.Province;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 获取省份信息
 *
 */
public class MyProvinceFragment extends Fragment implements View.OnClickListener{

	private Activity mContext = null;
	private ListView mListView = null;
	/**
	 * Time of the last accepted click; onClick drops any click that comes less than 400 ms after
	 * it.
	 */
	private long mCurrentTime = 0;
	private Button mButtonBack = null;
	//省份名称列表
	List<String> provinceList = null;
	List<Province> mList  = null;
	private Dialog mToastDialog = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		View view = null;
		if(null == container)
			return view;
		view = inflater.inflate(R.layout.fragment_province_layout, null);
		initView(view);
		setListener();
		return view;
	}
	
	/**
	 * 初始化布局界面
	 */
	private void initView(View rootView){
		mButtonBack = (Button) rootView.findViewById(R.id.btn_province_back);
		mListView = (ListView) rootView.findViewById(R.id.lv_myprovince);
		refreshData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The row position is sent as the province id; it matches the index in mList because
			// names are added in list order.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选择选中的
				if (mContext instanceof RegisterActivity) {
					((RegisterActivity)mContext).setProvinceId(position);
					((RegisterActivity)mContext).setTab(5);
				}
				
				if (mContext instanceof AccountEditActivity) {
					((AccountEditActivity)mContext).setProvinceId(position);
					((AccountEditActivity)mContext).setTab(5);
				}
			}
		
		});
	}
	
	private void setListener(){
		mButtonBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		if (System.currentTimeMillis() - mCurrentTime < 400)
			return;
		mCurrentTime = System.currentTimeMillis();
		if (view == null)
			return;
		switch (view.getId()) {
		case R.id.btn_province_back:
			// Hosts of any other type get no action from the back button.
			if (mContext instanceof RegisterActivity) {
				((RegisterActivity) mContext).setTab(1);
			}
			
			if (mContext instanceof AccountEditActivity) {
				mContext.finish();
			}
			break;
		}
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		provinceList = new ArrayList<String>();
		// With a cached list the adapter is set at once and no request is made.
		if (((MXRApplication)mContext.getApplication()).
				getProvinceList() != null) {
			mList = ((MXRApplication)mContext.getApplication()).getProvinceList();
			for (Province province : mList) {
				provinceList.add(province.getProvinceName());
			}
			ArrayAdapter<String> array = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_list_item_1,
					provinceList);
			mListView.setAdapter(array);
			return;
		}
		// With no cached list, a fetch runs only when checkNetwork reports a connection; otherwise
		// a toast is shown.
		if (ConnectServer.getInstance().checkNetwork(mContext) != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mList = ConnectServer.getInstance().getProvinces();
					// On success the list is cached in the application, so later calls take the
					// cached path. A null reply still sends the empty name list, which the handler
					// reports as a network error.
					if (mList != null) {
						((MXRApplication) mContext.getApplication())
								.setProvinceList(mList);
						for (Province item : mList) {
							provinceList.add(item.getProvinceName());
						}
					}
					// 采用异步显示出来
					Message msg = Message.obtain();
					msg.obj = provinceList;

					mHandler.sendMessage(msg);
				}
			}).start();
		}else{
			showToastDialog("网络不可用");
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there
	 * and may update the list view.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Skips the update once the fragment has no activity, since the adapter is built from
			// it.
			if(null != msg && null != getActivity()){
				List<String> list = (List<String>) msg.obj;
				if(null != list && list.size()>0){
					ArrayAdapter<String> array = new ArrayAdapter<String>(
							getActivity(), android.R.layout.simple_list_item_1,
							list);
					mListView.setAdapter(array);
				}else{
					showToastDialog("网络异常");
				}
			}
		};
	};
	
	private void showToastDialog(String msg){
		if (!TextUtils.isEmpty(msg)) {
			
			// Toasts are shown only for these two host types; any other host gets none.
			if (mContext instanceof RegisterActivity) {
				mToastDialog = MethodUtil.getInstance().showToast(mContext, msg);
			}
			if (mContext instanceof AccountEditActivity) {
				mToastDialog = MethodUtil.getInstance().showToast(mContext, msg);
			}
		}
	}
	
	private void dismissToastDialog(){
		if(null != mToastDialog){
			if(mToastDialog.isShowing()){
				mToastDialog.dismiss();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissToastDialog();
		// Drops a pending province message so it is not handled after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
