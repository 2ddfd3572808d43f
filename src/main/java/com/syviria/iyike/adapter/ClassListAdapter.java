/*
 * Shows each class with its name and a member count formatted through the stu_num string resource.
 * Rows are recycled through a holder in the view tag. getItem's bounds check lets getView skip
 * positions that have no data.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.ClassInfo;

import java.util.ArrayList;

public class ClassListAdapter extends BaseAdapter
{
    private Context              mContext   = null;
    private ArrayList<ClassInfo> mClsList   = null;

    public ClassListAdapter(Context context, ArrayList<ClassInfo> clsList)
    {
        mContext     = context;
        mClsList     = clsList;
    }
    
    @Override
    public int getCount()
    {
        int count = 0;
        // A null list is treated as empty.
        if(mClsList != null)
        {
            count = mClsList.size();
        }
        
        return count;
    }

    @Override
    public ClassInfo getItem(int position)
    {
        ClassInfo clsInfo = null;
        // Returns null when the list is missing or the position is at or past the end.
        if(mClsList != null && position < mClsList.size())
        {
            clsInfo = mClsList.get(position);
        }
        
        return clsInfo;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if(view == null)
        {
            ViewHolder viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.cls_list_item ,null);
            viewHolder.mTxtClsName = (TextView)view.findViewById(R.id.txt_cls_name);
            viewHolder.mTxtStuNum  = (TextView)view.findViewById(R.id.txt_stu_num);
            view.setTag(viewHolder);
        }
        
        // The holder is read from the tag for both new and recycled rows, since it was stored
        // there when the row was first inflated.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        ClassInfo clsInfo = getItem(position);
        // When the position has no data, the row keeps whatever text it showed before.
        if(clsInfo != null)
        {
            viewHolder.mTxtClsName.setText(clsInfo.getClassName());
            // The stu_num resource is used as a format pattern with the member count as its only
            // argument, so its placeholder must match the count's type.
            viewHolder.mTxtStuNum.setText(String.format(mContext.getResources().getString(R.string.stu_num), clsInfo.getClassMemberNum()));
        }
        
        return view;
    }
    
    private class ViewHolder
    {
        public TextView  mTxtClsName = null;                    // 班级名称
        public TextView  mTxtStuNum  = null;                    // 班级人数
    }
}
