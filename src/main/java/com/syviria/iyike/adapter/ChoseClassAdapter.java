/*
 * Lists classes for a student to pick one to join. Rows whose isJoin is not "1" show a radio
 * button, and joined rows show a plain label. Checked state is kept in a map keyed by position as
 * a string, not in the recycled views. A radio click clears every entry, marks the clicked row and
 * redraws the list, so at most one row is ever true. Each click then calls displayInvitation on
 * the context, and isChecked lets callers read the selection.
 */
package com.syviria.iyike.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.JoinClassActivity;
import com.syviria.iyike.model.ClassInfoForStudent;

import java.util.HashMap;
import java.util.List;

public class ChoseClassAdapter extends BaseAdapter
{
    private Context           mContext   = null;
    private List<ClassInfoForStudent> mList      = null;
    /**
     * Keys are row positions turned into strings. An unjoined row gets a false entry the first
     * time it is drawn.
     */
    private HashMap<String, Boolean> mStates=new HashMap<String, Boolean>(); 
    
    public ChoseClassAdapter(Context context, List<ClassInfoForStudent> list)
    {
        mContext     = context;
        mList = list;
    }
    
    @Override
    public int getCount()
    {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // This always returns null, and getView reads row data straight from the list.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /** Whether the row at this position is the checked one. */
    public boolean isChecked(int position)
    {
        // A position that has never been drawn, or whose row is already joined, has no true entry
        // and reports false.
        return Boolean.TRUE.equals(mStates.get(String.valueOf(position)));
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView( final int position, View convertView, ViewGroup parent )
    {
        ViewHolder viewHolder = null;
        if(convertView == null)
        {
            convertView = LayoutInflater.from( mContext ).inflate( R.layout.listview_class_list_item, null );
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder); 
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();    
        }
        
        // Views are looked up on every bind, and the holder stores only the radio button.
        final RadioButton radio = (RadioButton) convertView.findViewById( R.id.rb_class_name);
        TextView tvHasJoined = (TextView) convertView.findViewById( R.id.tv_class_has_joined); 
        LinearLayout llNotJoined = (LinearLayout) convertView.findViewById( R.id.ll_class_not_has_joined);
        LinearLayout llHasJoined = (LinearLayout) convertView.findViewById( R.id.ll_class_has_joined);
        
        // Any isJoin value other than "1" counts as not joined, and a null isJoin throws a
        // NullPointerException here.
        if(!mList.get(position).getIsJoin().equals( "1" ))
        {
          viewHolder.rBClass = radio;
          viewHolder.rBClass.setVisibility( View.VISIBLE );
          llNotJoined.setVisibility( View.VISIBLE );
          llHasJoined.setVisibility( View.GONE );
          viewHolder.rBClass.setText(mList.get(position).getClassName());
            // 单选：选中当前项时取消其它项的选中状态
            viewHolder.rBClass.setOnClickListener( new View.OnClickListener()
            {                
                @Override
                public void onClick(View v)
                {
                    // Every existing key is reset first, so only the clicked row can end up true.
                    // That row then takes the button's current checked state, which is true after
                    // a tap on an unchecked RadioButton.
                    for(String key : mStates.keySet())
                    {
                        mStates.put(key, false);
                    }
                    mStates.put(String.valueOf(position), radio.isChecked());
                    // The redraw makes other visible rows re-read the map and uncheck. The context
                    // must be a JoinClassActivity because it is cast to one right after.
                    notifyDataSetChanged();
                    ((JoinClassActivity)mContext).displayInvitation(); 
                }
            });
            
            boolean res;
            // A missing entry is treated as unchecked and stored as false, so later resets also
            // cover it.
            if(mStates.get(String.valueOf( position ))!=null&&mStates.get(String.valueOf( position ))){
                res=true;
            }
            else
            {
                res=false;
                mStates.put(String.valueOf( position ),false);
            }    
            // The checked state always comes from the map and never from the recycled button.
            viewHolder.rBClass.setChecked( res );
            
        }
        else
        {
            viewHolder.rBClass = radio;
            viewHolder.rBClass.setVisibility( View.GONE );    
            llNotJoined.setVisibility( View.GONE );
            llHasJoined.setVisibility( View.VISIBLE );
            tvHasJoined.setText(mList.get(position).getClassName());
        }
        
        return convertView;
    }
    
    private class ViewHolder
    {
      private TextView  tvClass     = null; // 班级名称
      private TextView tvClassFlag     = null;
      private RadioButton rBClass = null;    
      private LinearLayout lLRadio = null;
    }
}
