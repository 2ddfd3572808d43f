/*
 * Lists the schools of one area and applies the picked school to the host, which must be a
 * RegisterActivity or an AccountEditActivity. refreshData reads the province, city and area
 * indexes from the host and walks the application's province tree down to the area's school list.
 * In registration a tap writes the school back to the form. In account editing, saveSchool uploads
 * the school on a worker thread and mHandler applies the result on the main thread.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.AccountEditActivity;
import com.syviria.iyike.activity.RegisterActivity;
import com.syviria.iyike.model.Area;
import com.syviria.iyike.model.Province;
import com.syviria.iyike.model.School;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of the school picker: lists the schools of the chosen province, city and area. In
 * RegisterActivity the pick goes back to the form; in AccountEditActivity it is saved to the
 * server and the local user.
 */
public class MySchoolFragment extends Fragment implements View.OnClickListener {

    private Activity mContext = null;
    /**
     * Time of the last accepted back click, used to ignore repeated clicks within 400 ms.
     */
    private long mCurrentTime = 0;
    private ListView mListView = null;
    private List<School> mSchoolList = null;
    private School mSchool = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_school_layout, container, false);
        view.findViewById(R.id.btn_school_back).setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.lv_school);
        // refreshData sets the adapter on mListView, so it runs only after the list view has been
        // found.
        refreshData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes mSchoolList directly, because the adapter is built from the
                // same list in the same order.
                mSchool = mSchoolList.get(position);
                if (mContext instanceof RegisterActivity) {
                    ((RegisterActivity) mContext).setSchool(mSchool.getSchoolName());
                    ((RegisterActivity) mContext).setSchoolId(mSchool.getSchoolId());
                    ((RegisterActivity) mContext).setTab(1);
                }
                if (mContext instanceof AccountEditActivity) {
                    saveSchool();
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // Clicks less than 400 ms after the last accepted one are ignored. For example, a click at
        // 1000 ms is taken, one at 1300 ms is dropped and one at 1500 ms is taken.
        if (System.currentTimeMillis() - mCurrentTime < 400) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        if (mContext instanceof RegisterActivity) {
            ((RegisterActivity) mContext).setTab(6);
        }
        if (mContext instanceof AccountEditActivity) {
            ((AccountEditActivity) mContext).setTab(6);
        }
    }

    public void refreshData() {
        int provinceId = 0, cityId = 0, areaId = 0;
        if (mContext instanceof RegisterActivity) {
            provinceId = ((RegisterActivity) mContext).getProvinceId();
            cityId = ((RegisterActivity) mContext).getCityId();
            areaId = ((RegisterActivity) mContext).getAreaId();
        }
        if (mContext instanceof AccountEditActivity) {
            provinceId = ((AccountEditActivity) mContext).getProvinceId();
            cityId = ((AccountEditActivity) mContext).getCityId();
            areaId = ((AccountEditActivity) mContext).getAreaId();
        }
        // The ids are used as list indexes, not looked up by value, so each must be a valid
        // position. If the host is neither type, all three stay 0 and the first province, city and
        // area are shown.
        Province province = ((MXRApplication) mContext.getApplication()).getProvinceList().get(provinceId);
        Area area = province.getCityList().get(cityId).getAreaList().get(areaId);
        mSchoolList = area.getSchoolList();
        List<String> schoolNames = new ArrayList<String>();
        for (School school : mSchoolList) {
            schoolNames.add(school.getSchoolName());
        }
        mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, schoolNames));
    }

    /**
     * Sends {userId, editType, schoolId} to modifyUserInfo, as EditUserInfoFragment does for its fields.
     */
    private void saveSchool() {
        // A null result from checkNetwork is treated as no connection: a toast is shown and
        // nothing is sent.
        if (ConnectServer.getInstance().checkNetwork(mContext) == null) {
            MethodUtil.getInstance().showToast(mContext, mContext.getString(R.string.network_error));
            return;
        }
        // The array holds the user id, the host's edit type and the school id in that order. It is
        // final so the worker thread can read it.
        final String[] info = new String[] { MXRDBManager.getInstance(mContext).getLoginUserID(),
                String.valueOf(((AccountEditActivity) mContext).getEditType()),
                String.valueOf(mSchool.getSchoolId()) };
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                // The upload runs off the main thread; its User result, or null, reaches mHandler
                // as msg.obj.
                msg.obj = ConnectServer.getInstance().uploadUserEditInfo(info);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            User user = (User) msg.obj;
            // A null user or a positive back code counts as failure. The toast shows the server's
            // error text when there is a user, otherwise a generic message, and the screen stays
            // open.
            if (user == null || user.getUserBackCode() > 0) {
                MethodUtil.getInstance().showToast(mContext,
                        user == null ? mContext.getString(R.string.modify_failed) : user.getErrorMsg());
                return;
            }
            // Only the AccountEditActivity path posts to this handler, so the cast holds. The
            // school is stored on the activity and in the local database before the activity
            // finishes.
            AccountEditActivity activity = (AccountEditActivity) mContext;
            activity.setSchool(mSchool.getSchoolName());
            activity.setSchoolId(mSchool.getSchoolId());
            MXRDBManager.getInstance(mContext).updateUserSchool(mSchool.getSchoolName(), mSchool.getSchoolId());
            activity.finish();
        }
    };
}
