/*
 * Feeds an expandable list in FamousTeacherListActivity in which each group is a course and each
 * child is one of that course's teachers, taken from CourseTeachePair entries. The constructor
 * first removes every teacher avatar from the FinalBitmap memory and disk caches and sets the head
 * drawable as both loading and fail image, so avatars are fetched again. Child rows show the
 * teacher's name, counts and avatar. The teacher's follow type sets the follow button's style and
 * whether the join-class button is visible, and also writes a flag onto the TeacherDetail. Both
 * child buttons send their clicks to the registered IGroupItemBtnClickListener with the group and
 * child positions. Public helpers parse a TextView's number, add or subtract one, and write the
 * result back.
 */
package com.syviria.iyike.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.FamousTeacherListActivity;
import com.syviria.iyike.model.Course;
import com.syviria.iyike.model.CourseTeachePair;
import com.syviria.iyike.model.IGroupItemBtnClickListener;
import com.syviria.iyike.model.IJoinClassListener;
import com.syviria.iyike.model.TeacherDetail;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.view.RoundAngleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 名师推荐Adapter
 * 
 * 
 */

public class RecFamTeacherAdapter extends BaseExpandableListAdapter {

	private FamousTeacherListActivity mContext = null;
	/**
	 * Receives clicks from both the attention and join-class buttons; the View argument tells them
	 * apart. While this is null, those clicks are ignored.
	 */
	private IGroupItemBtnClickListener mListener = null;
	private IJoinClassListener mJoinListener = null;
	/**
	 * Held by reference; every group and child lookup indexes straight into it.
	 */
	private List<CourseTeachePair> mCourseTeachePairs = null;
	private LayoutInflater mLayoutInflater;
	private FinalBitmap mFinalBitmap;

	private class ParentViewHolder {
		private TextView courseName;
		private ImageView imgView;
	}

	private class ChildViewHolder {
		private TextView teacherName;
		private Button attention;
		private Button joinClass;
		private RoundAngleImageView headPic;
		private TextView level;
		private TextView studentNum;
		private TextView fansNum;
	}

	public void setGroupItemBtnClickListener(IGroupItemBtnClickListener listener) {
		mListener = listener;
	}

	public void setJoinClassClickListener(IJoinClassListener listener) {
		mJoinListener = listener;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param courseTeachePairs
	 *            数据
	 */
	public RecFamTeacherAdapter(FamousTeacherListActivity context,
			List<CourseTeachePair> courseTeachePairs) {
		mContext = context;
		mCourseTeachePairs = courseTeachePairs;
		mLayoutInflater = LayoutInflater.from(context);
		mFinalBitmap = ((MXRApplication) mContext.getApplicationContext())
				.getFinalBitmap();

		// Visits every teacher of every course; an empty list clears nothing.
		for (int i = 0; i < courseTeachePairs.size(); i++) {
			for (int j = 0; j < courseTeachePairs.get(i).getTeacherDetailSize(); j++) {
				mFinalBitmap.clearCache(courseTeachePairs.get(i)
						.getTeacherDetail(j).getAvatar());
				mFinalBitmap.clearDiskCache(courseTeachePairs.get(i)
						.getTeacherDetail(j).getAvatar());
			}
		}
		// Both the loading placeholder and the failure placeholder are the default head image.
		mFinalBitmap.configLoadingImage(R.drawable.head);
		mFinalBitmap.configLoadfailImage(R.drawable.head);
	}

	@Override
	public int getGroupCount() {
		return mCourseTeachePairs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the Course, not the pair; getGroupView checks the type before casting.
		return mCourseTeachePairs.get(groupPosition).getCourse();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// child的数量
	@Override
	public int getChildrenCount(int groupPosition) {
		return mCourseTeachePairs.get(groupPosition).getTeacherDetailSize();
	}

	// 获取指定组中的指定child
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mCourseTeachePairs.get(groupPosition).getTeacherDetail(
				childPosition);
	}

	// childPosition即为childId
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within one group, so each group counts again from 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 获取显示指定组的视图对象
	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ParentViewHolder parentViewHolder;
		if (convertView == null) {
			parentViewHolder = new ParentViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.rec_fam_teacher_parent_item, null);
			parentViewHolder.courseName = (TextView) convertView
					.findViewById(R.id.tv_fam_tea_title);
			parentViewHolder.imgView = (ImageView) convertView
					.findViewById(R.id.img_famous_indicator);

			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}

		// instanceof also rejects null, so a missing course leaves the recycled title unchanged.
		if (getGroup(groupPosition) instanceof Course) {
			Course course = (Course) getGroup(groupPosition);
			parentViewHolder.courseName.setText(course.getBookName());
		}

		// 根据展开状态切换指示图标
		if (isExpanded) {
			// Expanded groups show btn_expand and collapsed ones show btn_shrink, so the icon
			// follows every expand or collapse redraw.
			parentViewHolder.imgView
					.setBackgroundResource(R.drawable.btn_expand);
		} else {
			parentViewHolder.imgView
					.setBackgroundResource(R.drawable.btn_shrink);
		}

		return convertView;
	}

	/**
	 * isLastChild为true是最后一个孩子
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.rec_fam_teacher_item,
					null);
			childViewHolder.teacherName = (TextView) convertView
					.findViewById(R.id.tv_teacher_name);
			childViewHolder.headPic = (RoundAngleImageView) convertView
					.findViewById(R.id.img_teacher_head);
			childViewHolder.level = (TextView) convertView
					.findViewById(R.id.tv_tea_lv);
			childViewHolder.studentNum = (TextView) convertView
					.findViewById(R.id.tv_stu_num_content);
			childViewHolder.attention = (Button) convertView
					.findViewById(R.id.btn_cancel_attention);
			childViewHolder.joinClass = (Button) convertView
					.findViewById(R.id.btn_join_class);
			childViewHolder.fansNum = (TextView) convertView
					.findViewById(R.id.tv_tea_lv);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		if (getChild(groupPosition, childPosition) instanceof TeacherDetail) {
			TeacherDetail teacherDetail = (TeacherDetail) getChild(
					groupPosition, childPosition);
			childViewHolder.teacherName.setText(teacherDetail.getReadName());
			childViewHolder.studentNum.setText(teacherDetail.getFansNum());
			// fansNum is looked up from tv_tea_lv, so the class member count appears in that view,
			// while studentNum shows the fans count.
			childViewHolder.fansNum.setText(teacherDetail
					.getmClassMemberNum());
			// Loads the avatar only when encode returns non-null and the raw avatar is non-empty.
			// Otherwise the head drawable is set directly, so a recycled row does not keep another
			// teacher's picture.
			if((null != MethodUtil.getInstance().encode(teacherDetail.getAvatar()))
					&& (!TextUtils.isEmpty((teacherDetail.getAvatar())))){
				mFinalBitmap.display(childViewHolder.headPic,
						MethodUtil.getInstance().encode(teacherDetail.getAvatar()));
			}else{
				childViewHolder.headPic.setImageResource(R.drawable.head);
			}
			Button attention = childViewHolder.attention;
			// Follow type "0" shows both buttons, uses the follow style and sets the flag to
			// false. Type "1" shows join class, uses the cancel style and sets the flag to true.
			// Any other value hides join class and leaves the flag as it was. Only "0" sets the
			// attention button's visibility. A null follow type throws here.
			if (teacherDetail.getFollowType().equals("0")) {
				childViewHolder.joinClass.setVisibility(View.VISIBLE);
				childViewHolder.attention.setVisibility(View.VISIBLE);
				changeBgForCancelAttention(attention);
				teacherDetail.setFlag(false);
			} else if (teacherDetail.getFollowType().equals("1")) {
				childViewHolder.joinClass.setVisibility(View.VISIBLE);
				teacherDetail.setFlag(true);
				changeBgForAttention(attention);
			} else{
				childViewHolder.joinClass.setVisibility(View.INVISIBLE);
				changeBgForAttention(attention);
			}

			// Listeners are replaced on every bind, so the captured positions always match the row
			// now shown.
			childViewHolder.attention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mListener) {
						mListener.onItemBtnClickListener(v, groupPosition,
								childPosition);
					}
				}
			});

			// Goes to the same mListener as the attention button, with the join button as the View
			// argument.
			childViewHolder.joinClass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mListener) {
						mListener.onItemBtnClickListener(v, groupPosition,
								childPosition);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Parses the text as a decimal int and returns it plus one, so "12" becomes "13". Empty or
	 * non-numeric text throws NumberFormatException, and Integer.MAX_VALUE wraps around to
	 * MIN_VALUE.
	 */
	public String incrementCount(String text) {
		// 将取得的TextView中的字符串转化为int型
		int count = Integer.parseInt(text);
		// 关注人数加一
		count = count + 1;
		// 将修改后的int型转换为str型与TextView匹配
		return String.valueOf(count);
	}

	/**
	 * Same as incrementCount but subtracts one; "0" becomes "-1" because nothing stops it at zero.
	 */
	public String decrementCount(String text) {
		// 将取得的TextView中的字符串转化为int型
		int count = Integer.parseInt(text);
		// 关注人数减一
		count = count - 1;
		// 将修改后的int型转换为str型与TextView匹配
		return String.valueOf(count);
	}

	/**
	 * Reads the view's current text, so the TextView must hold only an optionally signed integer.
	 */
	public void incrementTextView(TextView tv) {
		tv.setText(incrementCount(tv.getText().toString()));
	}

	public void decrementTextView(TextView tv) {
		tv.setText(decrementCount(tv.getText().toString()));
	}

	// 状态为已关注时的背景样式
	public void changeBgForAttention(Button attention) {
		// Drawable and colour are fetched from the activity's resources on every call.
		attention.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.select_btn_cancel_attention));
		attention.setText("取消关注");
		attention.setTextColor(mContext.getResources().getColor(R.color.gray));
	}

	// 状态为未关注时的背景样式
	public void changeBgForCancelAttention(Button attention) {
		attention.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.select_btn_attention));
		attention.setText("关注");
		attention.setTextColor(mContext.getResources().getColor(R.color.blue));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets clicks on child rows reach the list's child click listener.
		return true;
	}
}
