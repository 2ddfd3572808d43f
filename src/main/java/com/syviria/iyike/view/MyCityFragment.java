/*
 * Second step of the same picker, listing the cities of the province that the host
 * (RegisterActivity or AccountEditActivity) has selected. refreshData looks up that province by
 * the host's index in MXRApplication's province list and shows its city names. Choosing a city
 * reports its position as the city id and requests tab 6, while the back button requests tab 4.
 * Other hosts get no callbacks, and the province index then defaults to 0.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.syviria.iyike.model.City;
import com.syviria.iyike.model.Province;

import java.util.ArrayList;
import java.util.List;

public class MyCityFragment extends Fragment implements View.OnClickListener{

    /**
     * Captured in onAttach so that refreshData, run from onCreateView, can query the host.
     */
    private Activity mContext = null;
    private ListView mListView = null;
    private long mCurrentTime = 0;
    private Button mButtonBack = null;
    ArrayAdapter<String> adapter = null;
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        // Without a container the method returns null and the view fields stay unset.
        if(container != null){
            view = inflater.inflate(R.layout.fragment_city_layout, null);
            initView(view);
            setListener();
        }
        return view;
    }

    private void initView(View rootView) {
        mButtonBack = (Button)rootView.findViewById(R.id.btn_city_back);
        mListView = (ListView)rootView.findViewById(R.id.lv_city);
        refreshData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position is stored as the city id, which MyAreaFragment later uses to index
                // the same province's city list, so both rely on cityNames keeping the list order.
                if(mContext instanceof RegisterActivity){
                    ((RegisterActivity) mContext).setCityId(position);
                    ((RegisterActivity) mContext).setTab(6);
                }
                if(mContext instanceof AccountEditActivity){
                    ((AccountEditActivity) mContext).setCityId(position);
                    ((AccountEditActivity) mContext).setTab(6);
                }
            }
        });
    }
    
    private void setListener() {
        mButtonBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks arriving within 400 ms of the previous one
        if(System.currentTimeMillis() - mCurrentTime < 400){
            return;
        }
        // Only accepted clicks move the timestamp, and because it starts at 0 the first click is
        // never dropped.
        mCurrentTime = System.currentTimeMillis();
        if(view != null){
            switch (view.getId()) {
            case R.id.btn_city_back:
                if(mContext instanceof RegisterActivity){
                    ((RegisterActivity) mContext).setTab(4);
                }
                if(mContext instanceof AccountEditActivity){
                    ((AccountEditActivity) mContext).setTab(4);
                }
                break;

            default:
                break;
            }
        }
    } 
    
    public void refreshData(){
        int id = 0;
        if(mContext instanceof RegisterActivity){
            id = ((RegisterActivity) mContext).getProvinceId();
        }
        if(mContext instanceof AccountEditActivity){
            id = ((AccountEditActivity) mContext).getProvinceId();
        }
        // An index past the end of the province list throws an exception instead of showing an
        // empty list.
        Province province = ((MXRApplication)mContext.getApplication()).getProvinceList().get(id);
        List<City> cityList = province.getCityList();
        List<String> cityNames = new ArrayList<String>();
        for(City city : cityList){
            cityNames.add(city.getCityName());
        }
        // The adapter is rebuilt on every call and replaces the previous one.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, cityNames);
        mListView.setAdapter(adapter);
    }
}
