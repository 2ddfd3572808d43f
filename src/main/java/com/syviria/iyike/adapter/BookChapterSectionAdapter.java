/*
 * Backs an expandable list of chapters, each with its sections as children, reading directly from
 * the list given to the constructor. Group rows show the chapter name and its finished-exam count,
 * and swap their background and arrow drawables to match the expanded state. Child rows show the
 * section name and its finished-exam count. Both kinds of row reuse recycled views through holders
 * stored in the view's tag.
 */
package com.syviria.iyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.BookChapter;
import com.syviria.iyike.model.BookSection;

import java.util.ArrayList;

/**
 * 展示章节大题
 */
public class BookChapterSectionAdapter extends BaseExpandableListAdapter {
	/**
	 * Holds the caller's list as given, so later changes to it appear after the list view
	 * refreshes. A null list makes getGroupCount throw.
	 */
	ArrayList<BookChapter> mBookChapter = null;
	private Context mContext = null;

	public BookChapterSectionAdapter(Context context,
			ArrayList<BookChapter> bookChapterList) {
		super();
		mContext = context;
		mBookChapter = bookChapterList;
	}

	// 小题
	@Override
	public BookSection getChild(int groupPosition, int childPosition) {
		// Requires each chapter's section list to be non-null. Child positions come from
		// getChildrenCount, so an empty section list is never indexed here.
		ArrayList<BookSection> sectionList = mBookChapter.get(groupPosition)
				.getSectionList();
		return sectionList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so the same id repeats across different
		// chapters.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			SectionViewHolder sectionViewHolder = new SectionViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.book_section_item, null);
			sectionViewHolder.txtSectionName = (TextView) convertView
					.findViewById(R.id.txt_section_name);
			sectionViewHolder.txtHandInNum = (TextView) convertView
					.findViewById(R.id.txt_hand_in_num);
			convertView.setTag(sectionViewHolder);
		}
		SectionViewHolder sVHolder = (SectionViewHolder) convertView.getTag();
		sVHolder.txtSectionName.setText(getChild(groupPosition, childPosition)
				.getSectionName());
		// Converted with String.valueOf so that the count is shown as text; an int passed straight
		// to setText would be read as a resource id.
		sVHolder.txtHandInNum.setText(String.valueOf(getChild(groupPosition,
				childPosition).getFinishExamNum()));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mBookChapter.get(groupPosition).getSectionList().size();
	}

	// 返回大题
	@Override
	public BookChapter getGroup(int groupPosition) {
		return mBookChapter.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mBookChapter.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			ChapterViewHolder chapterViewHolder = new ChapterViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.book_chapter_item, null);
			chapterViewHolder.imgArrow = (ImageView) convertView
					.findViewById(R.id.img_arrow);
			chapterViewHolder.txtChapterName = (TextView) convertView
					.findViewById(R.id.txt_chapter_name);
			chapterViewHolder.txtHandInNum = (TextView) convertView
					.findViewById(R.id.txt_hand_in_num);
			convertView.setTag(chapterViewHolder);
		}
		ChapterViewHolder cVHolder = (ChapterViewHolder) convertView.getTag();
		cVHolder.txtChapterName.setText(getGroup(groupPosition)
				.getChapterName());
		// Both branches set the background and the arrow, so a recycled group view never keeps the
		// expanded or collapsed look of the chapter it showed before.
		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.select_item_little_gray3_blue);
			cVHolder.imgArrow.setBackgroundResource(R.drawable.btn_expand);

		} else {
			convertView.setBackgroundResource(R.drawable.select_item_white_blue);
			cVHolder.imgArrow.setBackgroundResource(R.drawable.btn_shrink);
		}
		cVHolder.txtHandInNum.setText(String.valueOf(getGroup(groupPosition)
				.getFinishExamNum()));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets section rows receive child click events.
		return true;
	}

	// ChapterViewHolder
	private class ChapterViewHolder {
		public ImageView imgArrow = null;
		public TextView txtChapterName = null;
		public TextView txtHandInNum = null;
	}

	// SectionViewHolder
	private class SectionViewHolder {
		public TextView txtSectionName = null;
		public TextView txtHandInNum = null;
	}

}
