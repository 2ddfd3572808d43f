/*
 * Pairs one Course with its list of TeacherDetail entries. The list reference is stored as given,
 * not copied, so later changes the caller makes to that list show here. The size and index helpers
 * treat a null list as empty.
 */
package com.syviria.iyike.model;

import java.util.List;

public class CourseTeachePair {
	private Course mCourse = null;

	private List<TeacherDetail> mTeacherDetails = null;

	public CourseTeachePair() {

	}
	
	public CourseTeachePair(Course course, List<TeacherDetail> teacherDetails) {
		mCourse = course;
		mTeacherDetails = teacherDetails;
	}

	/**
	 * @return the course
	 */
	public Course getCourse() {
		return mCourse;
	}

	/**
	 * @param course
	 *            the course to set
	 */
	public void setCourse(Course course) {
		mCourse = course;
	}

	/**
	 * @return the teacherDetails
	 */
	public List<TeacherDetail> getTeacherDetails() {
		return mTeacherDetails;
	}

	/**
	 * @param teacherDetails
	 *            the teacherDetails to set
	 */
	public void setTeacherDetails(List<TeacherDetail> teacherDetails) {
		mTeacherDetails = teacherDetails;
	}

	public int getTeacherDetailSize() {
		// A null list counts as 0 teachers rather than throwing.
		return mTeacherDetails != null ? mTeacherDetails.size() : 0;
	}

	public TeacherDetail getTeacherDetail(int index) {
		// Returns null when the list is null or index is at or past the end: with two teachers,
		// index 2 gives null. A negative index passes this check and List.get throws.
		return mTeacherDetails != null
				&& mTeacherDetails.size() > index ? mTeacherDetails
						.get(index) : null;
	}

	/**
	 * Reads and writes the same field as getTeacherDetails and setTeacherDetails.
	 */
	public List<TeacherDetail> getmTeacherDetails() {
		return mTeacherDetails;
	}

	public void setmTeacherDetails(List<TeacherDetail> mTeacherDetails) {
		this.mTeacherDetails = mTeacherDetails;
	}
}
