/*
 * Third step of a province, city and area picker hosted by RegisterActivity or
 * AccountEditActivity. refreshData reads the host's selected province and city indexes, looks them
 * up in the province list held by MXRApplication and fills a plain list with that city's area
 * names. Picking an area passes its list position back to the host as the area id and requests tab
 * 7, while the back button requests tab 5. Host access goes through instanceof checks, so any
 * other activity gets no callbacks and both indexes default to 0.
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
import com.syviria.iyike.model.Area;
import com.syviria.iyike.model.City;
import com.syviria.iyike.model.Province;

import java.util.ArrayList;
import java.util.List;

public class MyAreaFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when initView calls
     * refreshData.
     */
    private Activity mContext = null;
    private long mCurrentTime = 0;
    private Button mButtonBack = null;
    private ListView mListView = null;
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
        if(container == null){
            // With no container, no view is built and mButtonBack and mListView stay null.
            return null;
        }
        view = inflater.inflate(R.layout.fragment_area_layout, container, false);
        initView(view);
        setListener();
        return view;
    }
    
    private void initView(View rootView) {
        mButtonBack = (Button)rootView.findViewById(R.id.btn_area_back);
        mListView = (ListView)rootView.findViewById(R.id.lv_area);
        refreshData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The clicked position serves as the area id, which matches only because areaNames
                // keeps the order of the city's area list.
                if(mContext instanceof RegisterActivity){
                    ((RegisterActivity) mContext).setAreaId(position);
                    ((RegisterActivity) mContext).setTab(7);
                }
                if(mContext instanceof AccountEditActivity){
                    ((AccountEditActivity) mContext).setAreaId(position);
                    ((AccountEditActivity) mContext).setTab(7);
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
            return ;
        }
        // The timestamp moves only on accepted clicks, so a burst of clicks is measured from its
        // first click. Since mCurrentTime starts at 0, the first click always passes.
        mCurrentTime = System.currentTimeMillis();
        if(view != null){
            switch (view.getId()) {
            case R.id.btn_area_back:
                if(mContext instanceof RegisterActivity){
                    ((RegisterActivity) mContext).setTab(5);
                }
                if(mContext instanceof AccountEditActivity){
                    ((AccountEditActivity) mContext).setTab(5);
                }
                break;

            default:
                break;
            }
        }
    } 
    
    public void refreshData(){
        int provinceId = 0;
        if(mContext instanceof RegisterActivity){
            provinceId = ((RegisterActivity) mContext).getProvinceId();
        }
        if(mContext instanceof AccountEditActivity){
            provinceId = ((AccountEditActivity) mContext).getProvinceId();
        }
        // The province and then the city are looked up by position, and an index out of range for
        // the current lists throws IndexOutOfBoundsException instead of showing an empty list.
        Province province = ((MXRApplication)mContext.getApplication()).getProvinceList().get(provinceId);
        List<City> cityList = province.getCityList();
        int cityId = 0 ;
        if(mContext instanceof RegisterActivity){
            cityId = ((RegisterActivity) mContext).getCityId();
        }
        if(mContext instanceof AccountEditActivity){
            cityId = ((AccountEditActivity) mContext).getCityId();
        }
        City city = cityList.get(cityId);
        List<Area> areaList = city.getAreaList();
        List<String> areaNames = new ArrayList<String>();
        for(Area area : areaList){
            areaNames.add(area.getAreaName());
        }
        // Each call builds a new name list and adapter and replaces the old one, so the list
        // reflects the host's current province and city.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, areaNames);
        mListView.setAdapter(adapter);
    }
}
