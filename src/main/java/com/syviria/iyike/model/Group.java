package com.syviria.iyike.model;

import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;

import java.util.ArrayList;

/**
 * One step of a sequence. It holds its actions, a delay, how it switches, and the ID of the next
 * group.
 */
public class Group {
    /**
     * GroupID
     */
    private String mGroupID = null;
    /**
     * 延时时间
     */
    private float mDelayTime = 0;
    /**
     * 切换类型
     */
    private MXRConstant.SWITCH_TYPE mSwitchType = MXRConstant.SWITCH_TYPE.EVENT;
    /**
     * 下一个Group
     */
    private String mNextGroup = null;
    /**
     * actions
     */
    private ArrayList<BaseAction> mActions = null;
    
    /**
     * Creating the list here keeps mActions non-null, so pushAction and print can use it right
     * away.
     */
    public Group() {
    	mActions = new ArrayList<BaseAction>();
    }

    /**
     * @return the mGroupID
     */
    public String getGroupID() {
        return mGroupID;
    }

    /**
     * @param groupID
     *            the mGroupID to set
     */
    public void setGroupID(String groupID) {
        this.mGroupID = groupID;
    }

    /**
     * @return the mSwitchType
     */
    public MXRConstant.SWITCH_TYPE getSwitchType() {
        return mSwitchType;
    }

    /**
     * @param switchType
     *            the switch type to set
     */
    public void setSwitchType(int switchType) {
        // 0 means timer and 1 means event. Any other value leaves the current type unchanged, and
        // that type starts as EVENT.
        switch(switchType) {
            case 0:
                mSwitchType = MXRConstant.SWITCH_TYPE.TIMER;
                break;
            case 1:
                mSwitchType = MXRConstant.SWITCH_TYPE.EVENT;
                break;
        }
    }

    /**
     * @return the mDelayTime
     */
    public float getDelayTime() {
        return mDelayTime;
    }

    /**
     * @param delayTime
     *            the mDelayTime to set
     */
    public void setDelayTime(float delayTime) {
        this.mDelayTime = delayTime;
    }

    /**
     * @return the mNextGroup
     */
    public String getNextGroup() {
        return mNextGroup;
    }

    /**
     * @param nextGroup
     *            the mNextGroup to set
     */
    public void setNextGroup(String nextGroup) {
        this.mNextGroup = nextGroup;
    }
    
    /**
     * @return the mActions
     */
    public ArrayList<BaseAction> getActions() {
        // Returns the live list, so changes made by the caller change this group.
        return mActions;
    }

    /**
     * @param baseAction
     *            the action to push
     */
    public void pushAction(BaseAction baseAction) {
    	// Adds without checking, so null or duplicate actions are stored as given.
    	if (mActions != null) {
    		mActions.add(baseAction);
    	}
    }
    
    /**
     * 打印
     */
    public void print() {
        Log.v("Iyike", "mGroupID:" + mGroupID + "|mDelayTime:" + mDelayTime + "|mSwitchType:" + mSwitchType + "|mNextGroup:"
                + mNextGroup);
        
        // Logs each action after a separator line. An empty list logs only the header line.
        if (mActions != null && mActions.size() > 0) {
        	for (BaseAction baseAction : mActions) {
        		Log.v("Iyike", "************");
        		baseAction.print();
        	}
        }
    }

}
