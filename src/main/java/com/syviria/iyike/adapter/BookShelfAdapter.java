/*
 * Binds a list of Book objects to bookshelf grid cells. Each cell shows the cover, or the book
 * name when there is no cover path, and while a book is unfinished it also shows a mask, status
 * text and a circular progress. The adapter is the click listener for the cover, the mask and the
 * delete icon, and each of these views carries its row position as a tag that onClick reads back
 * to find the Book in the shared list. Cover taps open an exam or AR screen, delete taps ask
 * MainManageActivity to confirm, and mask taps pause or resume the download through the download
 * manager.
 */
package com.syviria.iyike.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.MXRARActivity;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.activity.MockExamActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.downloader.MXRDownloadManager;
import com.syviria.iyike.view.CircleProgress;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Description: 书架GridView数据适配器
 */
public class BookShelfAdapter extends BaseAdapter implements View.OnClickListener
{
    // Holder
    private class ViewHolder
    {
        private ImageView   mBookIcon          = null; // 适配器Item封面
        private ImageView   mDeleteView        = null; // 删除控件
        private TextView    mBookName          = null; // 书名
        private TextView    mBookState         = null; // 书本状态
        private ImageView   mBookMask          = null; // Item 遮罩
        private CircleProgress mCircleProgress = null; // Item 下载圆形进度条
        private TextView    mLoadProgress      = null; // 下载进度
        private View        mLoadProgressParent = null; // 圆形进度布局View
    }

    // 上下文环境
    private Context                 mContext       = null;
    // 书籍列表
    private List< Book >            mBookList      = null;
    /**
     * Taken from the application object; the constructor sets the fallback cover shown when an
     * image fails to load.
     */
    private FinalBitmap             mFinalBitmap   = null;                // 图片加载类
    
    /** 此处为了避免快速点击时封面被连续打开 */
    private long                    mCurrentTime   = 0l;
    /**
     * Minimum gap in milliseconds between two handled clicks. A second tap 600 ms after an
     * accepted one is dropped, and one at 1200 ms is handled. The timer is shared by all views, so
     * a cover tap also blocks a delete or mask tap within that window.
     */
    private final int               DURATION_TIME  = 1000;
    
    // 是否处于编辑/删除状态
    private boolean                 mIsEditState = false;
    
    /**
     * Description:BookShelfAdapter的构造函数
     * @param context 上下文环境
     * @param bookList 书籍列表
     */
    public BookShelfAdapter( Context context, List< Book > bookList )
    {
        mContext = context;
        // The list is held by reference, not copied, so changes made here, such as clearData, also
        // change the caller's list.
        mBookList = bookList;
        
        // Requires the application context to be an MXRApplication, otherwise the cast throws
        // ClassCastException.
        mFinalBitmap = ( ( MXRApplication ) mContext.getApplicationContext() ).getFinalBitmap();
        mFinalBitmap.configLoadfailImage( R.drawable.book_normal_cover);
    }
    
    /**
     * Only stores the flag. Delete icons and cover clicks follow it once the grid is redrawn, for
     * example after notifyDataSetChanged.
     */
    public void setIsEditState( boolean isEditState )
    {
        mIsEditState = isEditState;
    }
    @Override
    public int getCount()
    {
        // There is no null check here, so the list given to the constructor must not be null.
        return mBookList.size();
    }
    
    @Override
    public Book getItem( int position )
    {
        // Positions at or past the end return null instead of throwing, but a negative position
        // still reaches List.get.
        return (position >= mBookList.size() ? null : mBookList.get( position ));
    }
    
    @Override
    public long getItemId( int position )
    {
        return position;
    }
    
    /**
     * Child views are looked up only when a cell is first inflated, and recycled cells reuse the
     * holder kept in the tag. A recycled cell keeps the previous row's state, so visibility is set
     * explicitly in each branch below.
     */
    @SuppressLint( "InflateParams" )
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder viewHolder = null;
        if( convertView == null )
        {
            convertView = LayoutInflater.from( mContext ).inflate( R.layout.gridview_bookshelf_item, null );
            viewHolder = new ViewHolder();
            viewHolder.mBookIcon = (ImageView) convertView.findViewById( R.id.iv_content );
            viewHolder.mDeleteView = (ImageView) convertView.findViewById( R.id.iv_delete );
            viewHolder.mBookName = (TextView) convertView.findViewById( R.id.tv_book_name );
            viewHolder.mBookState = (TextView) convertView.findViewById( R.id.tv_book_state );
            viewHolder.mBookMask = (ImageView) convertView.findViewById( R.id.iv_book_mask );
            viewHolder.mLoadProgressParent = convertView.findViewById( R.id.fl_circle_parent );
            viewHolder.mCircleProgress = (CircleProgress) convertView.findViewById( R.id.progressBar1);
            viewHolder.mLoadProgress = (TextView) convertView.findViewById( R.id.tv_progress );
            // The holder is read back from the tag further down for both new and recycled cells.
            convertView.setTag( viewHolder );
        }

        // For a position past the end of the list, the cell is returned without being rebound.
        if( ( null != mBookList ) && ( mBookList.size() > position ) )
        { // 如果有列表数据，则显示列表数据
            Book book = mBookList.get( position );

            viewHolder = (ViewHolder) convertView.getTag();
            
            // 设置书籍封面/书名
            if( ! TextUtils.isEmpty( book.getCoverImagePath() ) )
            {
                viewHolder.mBookName.setVisibility( View.GONE );
                
                if( ! TextUtils.isEmpty(book.getCoverImagePath()) )
                {
                    // A path containing the app root directory is treated as a local file and
                    // loaded after encoding. Any other path is treated as remote and has a date
                    // string from the book's creation date appended, so the requested address
                    // changes whenever the creation date changes.
                    if(book.getCoverImagePath().contains(MXRConstant.APP_ROOT_PATH) ) // 本地封面图片
                    {
                        mFinalBitmap.display( viewHolder.mBookIcon, MethodUtil.getInstance().encode( book.getCoverImagePath() ) );
                    }
                    else // 网络图片
                    {
                        // 图片URL后追加创建日期标识
                        mFinalBitmap.display( viewHolder.mBookIcon, MethodUtil.getInstance().encode( book.getCoverImagePath()) + ARUtil.getInstance().getDateString(book.getCreateDate()));
                    }
                }
                else
                {
                    viewHolder.mBookIcon.setImageResource( R.drawable.book_normal_cover );
                }
            }
            else
            {
                // 显示书名
                viewHolder.mBookName.setText( book.getBookName() );
                // With no cover path, the name is shown over the default cover on a transparent
                // background.
                viewHolder.mBookName.setVisibility( View.VISIBLE );
                viewHolder.mBookIcon.setBackgroundResource( R.drawable.alpha );
                viewHolder.mBookIcon.setImageResource( R.drawable.book_normal_cover );
            }

            // Every clickable view in the cell is tagged with its row position, and onClick turns
            // the tag back into an int with Integer.valueOf(toString()) to index the list.
            viewHolder.mBookIcon.setTag( position );
            viewHolder.mBookMask.setTag( position );
            viewHolder.mDeleteView.setTag( position );
            
            // The delete icon is shown and given a listener only in edit state. onClick then
            // handles it without checking the edit flag again.
            if( mIsEditState ) // 编辑书籍
            {
                viewHolder.mDeleteView.setVisibility( View.VISIBLE );
                viewHolder.mDeleteView.setOnClickListener( this );
            }
            else 
            {
                viewHolder.mDeleteView.setVisibility( View.GONE );
            }
            
            float downloadPercent = book.getDownloadPercent();    // 获取下载进度
            // Any percent below 100 counts as unfinished. For example, 99.9 shows the mask and
            // progress, while 100 or more hides them and makes the cover clickable.
            if( downloadPercent < 100.0f )    // 如果没有下载完所有文件
            {
                setViewStateInDownload( viewHolder, false );
                
                // 书名不显示
                viewHolder.mBookName.setVisibility( View.GONE );
                
                // 根据下载状态设置状态文字
                if( book.getLoadState() == MXRConstant.LOADSTATE_LOADING)
                {
                    // Only the loading and paused states get their own text. Any other state,
                    // including waiting, shows the waiting text.
                    viewHolder.mBookState.setText(mContext.getString(R.string.state_downloading));
                }
                else if( book.getLoadState() == MXRConstant.LOADSTATE_PAUSE )
                {
                    viewHolder.mBookState.setText(mContext.getString(R.string.state_paused));
                }
                else
                {
                    viewHolder.mBookState.setText(mContext.getString(R.string.state_waiting));
                }

                // 设置下载进度条与百分比
                viewHolder.mCircleProgress.setMainProgress( (int) downloadPercent );
                // Shows one decimal place and a percent sign, so 37.25 displays as 37.3% with a
                // dot decimal separator. The ring above gets the truncated int value, 37.
                viewHolder.mLoadProgress.setText( String.format("%.1f%%", downloadPercent) );
                
                // While a book is unfinished, taps on the mask pause or resume its download.
                viewHolder.mBookMask.setOnClickListener( this );
            }
            else // 完全下载
            {
                setViewStateInDownload( viewHolder, true);
                // The cover gets a click listener only after the download is complete.
                viewHolder.mBookIcon.setOnClickListener( this );
            }
        }
        return convertView;
    }

    /**
     * Description: 清空数据集
     */
    public void clearData()
    {
        // Empties the list in place, which also empties the list the caller passed in. The grid is
        // not redrawn here.
        if( null != mBookList )
        {
            mBookList.clear();
        }
    }

    /**
     * Description: 用于配置Item上下载状态
     * @param viewHolder 适配器Item中包含的View容器
     * @param isBookDownloaded 是否书被下载
     */
    private void setViewStateInDownload( ViewHolder viewHolder, boolean isBookDownloaded )
    {
        // A null holder is ignored.
        if( null != viewHolder )
        {
            // The mask, status text and progress layout are shown or hidden together, so a cell
            // never shows progress without its mask.
            if( isBookDownloaded ) // 全部下载，除封面外所有布局均隐藏
            {
                viewHolder.mBookMask.setVisibility( View.GONE );
                viewHolder.mBookState.setVisibility( View.GONE );
                viewHolder.mLoadProgressParent.setVisibility( View.GONE ); // 隐藏下载进度布局
            }
            else
            {
                viewHolder.mBookMask.setVisibility( View.VISIBLE );
                viewHolder.mBookState.setVisibility( View.VISIBLE );
                viewHolder.mLoadProgressParent.setVisibility( View.VISIBLE ); // 显示下载进度布局
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        /** 此处为了避免快速点击时封面被连续打开 */
        if( ( System.currentTimeMillis() - mCurrentTime ) < DURATION_TIME)
        {
            return;
        }
        
        // The timestamp is updated only for accepted clicks, so the 1000 ms window is measured
        // from the last handled tap.
        mCurrentTime = System.currentTimeMillis();
        // 触摸事件处理
        if( null != view )
        {
            switch( view.getId() )
            {
                // 书籍封面点击事件
                case R.id.iv_content :
                    // Covers open a book only outside edit state, so in edit state a cover tap
                    // does nothing.
                    if( ! mIsEditState ) // 非编辑状态下才可响应Item点击事件
                    {
                        if( null != view.getTag() )
                        {
                            int position = Integer.valueOf( view.getTag().toString() );
                            // A tag past the current end of the list, for example after clearData,
                            // is ignored.
                            if(position < mBookList.size())
                            {
                                Book book = mBookList.get( position );
                                if( book != null )
                                {
                                    // A book whose type equals the exam constant opens
                                    // MockExamActivity with its book ID. Every other book,
                                    // including one with a null type, opens MXRARActivity with its
                                    // GUID.
                                    if(MXRConstant.EXAM_TYPE.equals(book.getBookType()))
                                    {
                                        // 跳转到考前冲刺管理页面
                                        
                                        Intent examIntent = new Intent(mContext, MockExamActivity.class);
                                        examIntent.putExtra("bookID", book.getBookID());
                                        mContext.startActivity(examIntent);
                                    }
                                    else
                                    {
                                        // 打开MXRARActivity
                                        Intent arIntent = new Intent( mContext, MXRARActivity.class );
                                        arIntent.putExtra( "guid", book.getGUID() );   // 书籍GUID
                                        mContext.startActivity( arIntent );
                                    }
                                }
                            }
                        }
                    }
                    break;
                // 删除按钮点击事件
                case R.id.iv_delete :
                    if( null != view.getTag() )
                    {
                        int position = Integer.valueOf( view.getTag().toString() );
                        // 确保当前context为MainManageActivity
                        if( (mContext instanceof MainManageActivity) && (mBookList != null ) && (mBookList.size() > position))
                        {
                            // 显示删除书籍对话框
                            ((MainManageActivity)mContext).showDeleteBookDialog( mBookList.get( position ), position );
                        }
                    }
                    break;
                // 封面遮罩点击事件
                case R.id.iv_book_mask :
                    if( null != view.getTag() )
                    {
                        int position = Integer.valueOf( view.getTag().toString() );
                        Book book = mBookList.get( position );
                        // A loading book is paused, and a paused or waiting book is resumed. Any
                        // other state is left alone.
                        switch( book.getLoadState() )
                        {
                            case MXRConstant.LOADSTATE_LOADING : // 如果当前为下载中状态
                                {
                                    // 点击后设置为暂停状态并更新UI
                                    book.setLoadState( MXRConstant.LOADSTATE_PAUSE );

                                    // The status text is updated directly through the mask's
                                    // parent instead of a full redraw. This depends on
                                    // tv_book_state being inside the same parent as the mask.
                                    TextView textView = ( TextView )(( View ) view.getParent()).findViewById( R.id.tv_book_state );
                                    textView.setText( mContext.getString( R.string.state_paused ) );
                                    
                                    // 通知下载管理器暂停下载当前书籍
                                    MXRDownloadManager.getInstance( mContext ).ctrlDownloadToPause( book.getGUID() );
                                }
                                break;
                            case MXRConstant.LOADSTATE_PAUSE : // 如果当前为暂停状态/等待
                            case MXRConstant.LOADSTATE_WAIT :
                                {
                                    // 通知下载管理器开始下载当前书籍
                                    MXRDownloadManager.getInstance( mContext ).ctrlPauseOrWaitToDownload( book.getGUID() );
                                }
                                break;
                            default :
                                break;
                        }
                    }
                    break;
                default :
                    break;
            }
        }
    }
}
