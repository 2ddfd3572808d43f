/*
 * Shows picked image paths in a grid and draws the last list entry as the add-picture button
 * instead of an image. Every other entry is decoded through Util and set when the callback
 * delivers the bitmap.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.ImgCallBack;
import com.syviria.iyike.model.Util;

import java.util.List;

/**
 * Pictures picked for a message. The last entry "0" is the add-picture cell; it hides once nine
 * pictures are picked.
 */
public class SendImgPickedAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mPaths;
	private Util mUtil;

	public SendImgPickedAdapter(Context context, List<String> paths) {
		mContext = context;
		mPaths = paths;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.picked_pic_gridview_item, parent, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.img_picked_pic_item);
		// The last position is treated as the add cell whatever its string, so the add entry has
		// to stay at the end of the list.
		if (position == mPaths.size() - 1) {
			imageView.setImageResource(R.drawable.btn_addpic);
			// With nine pictures plus the add entry, the add cell sits at position 9 (the tenth
			// cell). INVISIBLE hides it but keeps its grid slot, so the nine pictures keep their
			// layout.
			if (position == 9) {
				imageView.setVisibility(View.INVISIBLE);
			}
		} else {
			mUtil.imgExcute(imageView, new ImgCallBack() {
				@Override
				public void resultImgCall(ImageView imgView, Bitmap bitmap) {
					imgView.setImageBitmap(bitmap);
				}
			}, mPaths.get(position));
		}
		return view;
	}
}
