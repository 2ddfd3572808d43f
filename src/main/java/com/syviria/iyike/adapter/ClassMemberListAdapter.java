/*
 * Shows class members with an avatar, their real name and two buttons. One button removes the
 * member, and the other's style shows whether the member may comment. Both buttons forward clicks
 * with the row position to the one listener set by setOnItemBtnClickListener, which gets the
 * clicked view so it can tell them apart. Avatars load by URL through the application's image
 * loader, with the head drawable used while loading and when loading fails.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.model.ClassMember;
import com.syviria.iyike.model.IItemBtnClickListener;
import com.syviria.iyike.view.RoundAngleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ClassMemberListAdapter extends BaseAdapter
{
    /**
     * This listener is optional; while it is null, button clicks are ignored.
     */
    private IItemBtnClickListener     mItemBtnClickListener = null;
    private Context                   mContext              = null;
    private ArrayList<ClassMember>    mClsMemberList        = null;
    private FinalBitmap               mFinalBitmap          = null;                     // 图片加载类
    
    public ClassMemberListAdapter(Context context, ArrayList<ClassMember> clsMemberList)
    {
        mContext        = context;
        mClsMemberList  = clsMemberList;
        // Requires an MXRApplication application context. Both the loading and the failure
        // placeholders are set to the default head image.
        mFinalBitmap    = ((MXRApplication)mContext.getApplicationContext()).getFinalBitmap();
        mFinalBitmap.configLoadingImage( R.drawable.head );
        mFinalBitmap.configLoadfailImage( R.drawable.head );
    }
    
    /**
     * This can be set before or after the list is shown, because each click reads the field when
     * it happens.
     */
    public void setOnItemBtnClickListener(IItemBtnClickListener itemBtnClickListener)
    {
        mItemBtnClickListener = itemBtnClickListener;
    }
    
    @Override
    public int getCount()
    {
        int count = 0;
        if(mClsMemberList != null)
        {
            count = mClsMemberList.size();
        }
        
        return count;
    }

    @Override
    public ClassMember getItem(int position)
    {
        ClassMember clsMember = null;
        // Returns null when the list is missing or the position is at or past the end, and getView
        // then returns the row without rebinding it.
        if(mClsMemberList != null && position < mClsMemberList.size())
        {
            clsMember = mClsMemberList.get(position);
        }
        
        return clsMember;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cls_member_list_item ,null);
            viewHolder.imgAvatar        = (RoundAngleImageView)convertView.findViewById(R.id.img_member_avatar);
            viewHolder.txtClsMemberName = (TextView)convertView.findViewById(R.id.txt_cls_member_name);
            viewHolder.btnRemove        = (Button)convertView.findViewById(R.id.btn_remove_member);
            viewHolder.btnComment       = (Button)convertView.findViewById(R.id.btn_comment);
            convertView.setTag(viewHolder);
        }
        
        ViewHolder viewHolder  = (ViewHolder)convertView.getTag();
        ClassMember clsMember  = getItem(position);
        
        if(clsMember != null)
        {
            // 根据commentType判断什么状态下显示什么效果
            int commentType = clsMember.getCommentType();
            // commentType 1 gets the gray not-allowed style and 0 gets the blue allowed style. Any
            // other value leaves the button unchanged, so a recycled row keeps the previous
            // member's style.
            if(commentType == 1)
            {
                // 1-不允许评论
                viewHolder.btnComment.setBackgroundResource(R.drawable.btn_cancle_attention);
                viewHolder.btnComment.setText(R.string.not_allow_comment);
                viewHolder.btnComment.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
            else if(commentType == 0)
            {
                // 0-允许评论
                viewHolder.btnComment.setBackgroundResource(R.drawable.select_btn_attention);
                viewHolder.btnComment.setText(R.string.allow_comment);
                viewHolder.btnComment.setTextColor(mContext.getResources().getColor(R.color.blue));
            }
            
            // New listeners are created on every bind so the captured position matches the row
            // being shown. Keeping the old ones would report the earlier row's position.
            viewHolder.btnRemove.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Item内按钮点击监听
                    if(mItemBtnClickListener != null)
                    {
                        // The listener receives the adapter position, which it can resolve with
                        // getItem.
                        mItemBtnClickListener.onItemBtnClickListener(v, position);
                    }
                }
            });
            
            viewHolder.btnComment.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Item内按钮点击监听
                    if(mItemBtnClickListener != null)
                    {
                        mItemBtnClickListener.onItemBtnClickListener( v, position );
                    }
                }
            });
            
            // The avatar is requested on every bind so a recycled row's image view is given the
            // current member's picture.
            mFinalBitmap.display( viewHolder.imgAvatar, clsMember.getAvatar() );
            viewHolder.txtClsMemberName.setText(clsMember.getRealName());
        }
        
        return convertView;
    }
    
    private class ViewHolder
    {
        public RoundAngleImageView imgAvatar        = null;                      // 班级成员头像
        public TextView            txtClsMemberName = null;                      // 班级成员姓名
        public Button              btnComment       = null;                      // 允许评论按钮
        public Button              btnRemove        = null;                      // 移除成员按钮
    }
}
