package com.syviria.iyike.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image with rounded corners: a RoundImageView fixed to TYPE_ROUND.
 */
public class RoundAngleImageView extends RoundImageView {

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(TYPE_ROUND);
	}
}
