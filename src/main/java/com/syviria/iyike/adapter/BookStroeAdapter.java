/*
 * Binds StoreBook items to store grid cells. Each cover is loaded from its encoded icon URL with a
 * creation-date string appended, and a new badge is shown for books flagged as new. Cells are
 * recycled through a holder kept in the view tag.
 */
package com.syviria.iyike.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.MethodUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BookStroeAdapter extends BaseAdapter
{
    private FinalBitmap mFinalBitmap = null;
    private Context  mContext= null;
    private List<StoreBook> mList=null;
    public BookStroeAdapter(Context context,List<StoreBook> list){
        
        mContext=context;
        mList=list;
        
        // Requires an MXRApplication application context. The fallback cover shown when an image
        // fails to load is set here.
        mFinalBitmap = ( ( MXRApplication ) mContext.getApplicationContext() ).getFinalBitmap();
        mFinalBitmap.configLoadfailImage( R.drawable.book_normal_cover );
    }
    @Override
    public int getCount() {
        // A null list reports zero items.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws from List.get instead of returning null.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            convertView  = LayoutInflater.from( mContext ).inflate( R.layout.gridview_bookstore_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mBookCover = (ImageView) convertView.findViewById( R.id.iv_book_store_cover );
            viewHolder.mNewIcon = (ImageView) convertView.findViewById( R.id.iv_new_icon );
            convertView.setTag( viewHolder );
        }else{
            // Recycled cells reuse the cached holder, so child views are not looked up again.
            viewHolder=(ViewHolder)convertView.getTag();
        }
        
        if(position <= mList.size() )
        {
            StoreBook book= mList.get(position);

            // An empty icon path falls back to the bundled default cover, so a recycled cell does
            // not keep the previous book's image.
            if( ! TextUtils.isEmpty( book.getBookIconPath() ) )
            {
                // 图片URL后追加创建日期标识
                mFinalBitmap.display( viewHolder.mBookCover, MethodUtil.getInstance().encode( book.getBookIconPath()) + ARUtil.getInstance().getDateString(book.getCreateDate()));
            }
            else
            {
                viewHolder.mBookCover.setImageResource( R.drawable.book_normal_cover );
            }
            
        
            // Badge visibility is set in both branches because a recycled cell keeps the previous
            // row's state.
            if( book.isNew() )
            {
                viewHolder.mNewIcon.setVisibility( View.VISIBLE );
            }
            else
            {
                viewHolder.mNewIcon.setVisibility( View.GONE );
            }
        }
        
        return convertView;
    }

    public class ViewHolder{
        private ImageView   mBookCover          = null; // 适配器Item封面
        private ImageView   mNewIcon          = null; // new 图标
    }
}
