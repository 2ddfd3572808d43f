package com.syviria.iyike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.ImgCallBack;
import com.syviria.iyike.model.Util;

import java.util.HashMap;
import java.util.List;

/**
 * Grid of the images in one folder. Each position keeps its own view, so the check box state the
 * caller toggles stays with the image while scrolling; only the images on screen hold a bitmap.
 */
public class SendImgsAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
	private Context mContext;
	private List<String> mPaths;
	private OnItemClickClass mOnItemClickClass;
	private Util mUtil;
	private HashMap<Integer, View> mViews = new HashMap<Integer, View>();

	public interface OnItemClickClass {
		public void OnItemClick(View v, int position, CheckBox cb);
	}

	public SendImgsAdapter(Context context, List<String> paths, OnItemClickClass onItemClickClass) {
		mContext = context;
		mPaths = paths;
		mOnItemClickClass = onItemClickClass;
		mUtil = new Util(context);
	}

	@Override
	public int getCount() {
		return mPaths != null ? mPaths.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mViews.get(position);
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.sendmsg_imgs_item, parent, false);
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_chose_send_pic);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickClass.OnItemClick(v, position, checkBox);
				}
			});
			mViews.put(position, view);
		}
		// A new view, or one whose bitmap was let go off screen, loads its image.
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_pic_content);
		if (imageView.getDrawable() == null) {
			mUtil.imgExcute(imageView, new ImgCallBack() {
				@Override
				public void resultImgCall(ImageView imgView, Bitmap bitmap) {
					// a view that left the screen while its image decoded stays empty
					if (imgView.isShown()) {
						imgView.setImageBitmap(bitmap);
					}
				}
			}, mPaths.get(position));
		}
		return view;
	}

	/**
	 * A view that has left the screen lets its bitmap go; the view and its check box stay. The grid
	 * also scraps the view it measured, which may be the one still shown: that one keeps its image.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		if (view.getParent() == null) {
			((ImageView) view.findViewById(R.id.iv_pic_content)).setImageDrawable(null);
		}
	}
}
