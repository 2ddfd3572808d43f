/*
 * Describes an event that triggers groups of actions: an ID, an event type parsed from its name,
 * and a map of Group objects keyed by group ID. Callers fill the map with pushGroup and name one
 * key with setFirstGroupID. getFirstGroup then looks that key up, so the two calls may come in
 * either order, but the lookup succeeds only once both have run. print logs the event fields and
 * then each group.
 */
package com.syviria.iyike.model;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseEvent {
	protected String														mID					= null;
	protected MXRConstant.EVENT_TYPE										mEventType			= MXRConstant.EVENT_TYPE.DE_EVENT_TRACKED;
	/**
	 * Created in the constructor, so it is non-null unless a subclass replaces it. getGroups
	 * returns this live map itself, so changes made by callers affect the event.
	 */
	protected HashMap<String, Group>										mGroups				= null;
	/**
	 * Nothing in this class assigns it, so getEventKeyID returns null unless a subclass sets it.
	 */
	protected String														mEventKeyID			= null;
	
	/**
	 * Key used by getFirstGroup. It only works if a group was pushed under the same ID.
	 */
	protected String														mFirstGroupID		= null;
	protected MXRConstant.ACTION_TYPE										mFirstActionType   	= MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON;
	
	public BaseEvent() {
		mGroups = new HashMap<String, Group>();
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		mID = id;
	}

	public MXRConstant.EVENT_TYPE getEventType() {
		return mEventType;
	}

	/**
	 * Exact-match rule, as for action types: an empty or unknown name keeps DE_EVENT_TRACKED or
	 * the last recognised type.
	 */
	public void setEventType(String eventType) {
		if (!TextUtils.isEmpty(eventType)) {
			if (eventType.equals("DE_EVENT_TRACKED")) {
				mEventType = MXRConstant.EVENT_TYPE.DE_EVENT_TRACKED;
			} else if (eventType.equals("DE_EVENT_TOUCH_BUTTON")) {
				mEventType = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON;
			} else if (eventType.equals("DE_EVENT_TOUCH_MODEL")) {
				mEventType = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_MODEL;
			}
		}
	}

	public HashMap<String, Group> getGroups() {
		return mGroups;
	}
	
	public void setEventKeyID() {
	}

	public String getEventKeyID() {
		return mEventKeyID;
	}

	/**
	 * HashMap rules apply: pushing an existing groupID replaces the earlier group, and null is
	 * accepted as a key.
	 */
	public void pushGroup(String groupID, Group groupObject) {
		if (mGroups != null) {
			mGroups.put(groupID, groupObject);
		}
	}

	public void setFirstGroupID(String firstGroupID) {
		mFirstGroupID = firstGroupID;
	}

	/**
	 * Returns null when the first ID is unset or empty, or when no group was pushed under it.
	 */
	public Group getFirstGroup() {
		if(mGroups != null && !TextUtils.isEmpty(mFirstGroupID)) {
			return mGroups.get(mFirstGroupID);
		}
		return null;
	}

	public MXRConstant.ACTION_TYPE getFirstActionType() {
		return mFirstActionType;
	}

	public void setFirstActionType(MXRConstant.ACTION_TYPE firstActionType) {
		this.mFirstActionType = firstActionType;
	}

	public void print() {
		Log.v("Iyike", "mID:" + mID + "|mEventType:" + mEventType + "|mEventKeyID:" + mEventKeyID + "|mFirstActionType:" + mFirstActionType);
		// Groups are logged in HashMap iteration order, which need not match the order they were
		// pushed.
		if (mGroups != null && mGroups.size() > 0) {
			Iterator<Map.Entry<String, Group>> iter = mGroups.entrySet().iterator();
			if (iter != null) {
				Log.v("Iyike", "++++++++++++++");
				while ((iter != null) && iter.hasNext()) {
					Map.Entry<String, Group> entry = iter.next();
					if (entry != null) {
						Log.v("Iyike", "key:" + entry.getKey());
						if (entry.getValue() instanceof Group) {
							entry.getValue().print();
						}
					}
				}
			}
		}
	}
}
