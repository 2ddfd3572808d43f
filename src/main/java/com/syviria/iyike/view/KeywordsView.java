/*
 * Scatters keyword labels over a grid of 3 columns by 4 rows of equal cells inside a margin,
 * placing keyword i in the i-th cell of a shuffled cell order. Layout runs from the global-layout
 * listener whenever the view's size changes. setKeywords only stores data, so the labels appear
 * once the view has been sized. Font size depends on the keyword's position and colour comes from
 * a shuffled index list, so placement and colours change on each layout.
 */
package com.syviria.iyike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class KeywordsView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private int width = 0;
    private int height = 0;
    private int margin = 20;
    private OnClickListener clickListener;
    /**
     * Replaced by setKeywords; layoutKeywords reads indices 0 to 2.
     */
    public int[] colors = {0xff00adcf, 0xffe51837, 0xfff78f2c};
    private float[] fontSizes = null;
    private List<String> keywords = null;
    /**
     * Paired by index with topPositions: entry k of both vectors gives one cell's top-left corner.
     */
    private Vector<Integer> leftPositions = new Vector<Integer>();
    private Vector<Integer> topPositions = new Vector<Integer>();
    /**
     * Set after the first full layout and never reset in this class.
     */
    private boolean laidOut = false;

    public KeywordsView(Context context) {
        super(context);
        registerLayoutListener();
    }

    public KeywordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerLayoutListener();
    }

    public KeywordsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerLayoutListener();
    }

    /**
     * Applies one shuffled permutation to both vectors, so each left stays paired with its own top
     * and cells move as whole cells; both vectors must hold 12 entries.
     */
    private void shufflePositions(Vector<Integer> leftPositions, Vector<Integer> topPositions) {
        int[] positions = new int[]{0, 1, 2, 3, 4, 5, 6, 7,
                8, 9, 10, 11};
        List<Integer> shuffPostion = new ArrayList<Integer>();
        for (int i : positions) {
            shuffPostion.add(i);
        }
        Collections.shuffle(shuffPostion);
        Vector<Integer> vLeft = new Vector<Integer>();
        Vector<Integer> vTop = new Vector<Integer>();

        for (int i = 0; i < shuffPostion.size(); i++) {
            vLeft.add(leftPositions.get(shuffPostion.get(i)));
            vTop.add(topPositions.get(shuffPostion.get(i)));
        }
        leftPositions.clear();
        topPositions.clear();
        leftPositions.addAll(vLeft);
        topPositions.addAll(vTop);
    }

    private void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private List<Integer> getRandomColorIndexList() {
        // Ten slots: three of colour 0, three of colour 1 and four of colour 2; after shuffling,
        // keyword i takes the colour at slot i.
        int[] ci = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2};
        List<Integer> shuffColorIndexs = new ArrayList<Integer>();
        for (int i : ci) {
            shuffColorIndexs.add(i);
        }
        Collections.shuffle(shuffColorIndexs);
        return shuffColorIndexs;
    }

    public void layoutKeywords() {
        // Nothing is laid out until both a size and keywords exist.
        if (width == 0 || height == 0 || keywords == null)
            return;
        // Example: a width of 320 and a margin of 20 give cells (320 - 40) / 3 = 93 px wide, and a
        // height of 420 gives (420 - 40) / 4 = 95 px high.
        int singleWidth = (width - margin * 2) / 3;
        int singleHeight = (height - margin * 2) / 4;
        leftPositions.clear();
        topPositions.clear();
        // Old labels are removed so each layout starts from an empty frame.
        removeAllViews();
        // Entries are added column by column: entry j * 4 + i is column j, row i. With the numbers
        // above, entry 6 sits at left 20 + 93 = 113 and top 20 + 190 = 210.
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 4; i++) {
                leftPositions.add(margin + j * singleWidth);
                topPositions.add(margin + i * singleHeight);
            }
        }

        shufflePositions(leftPositions, topPositions);

        List<Integer> shuffColorIndexs = getRandomColorIndexList();
        for (int i = 0; i < keywords.size(); i++) {
            RelativeLayout itemLayout = new RelativeLayout(getContext());
            LayoutParams frameLayoutParams = new LayoutParams(singleWidth, singleHeight);
            frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            frameLayoutParams.leftMargin = leftPositions.get(i);
            frameLayoutParams.topMargin = topPositions.get(i);
            addView(itemLayout, frameLayoutParams);

            float fontSize;
            // Keywords 0 to 3 use fontSizes[0], keywords 4 to 6 use fontSizes[1], and keywords
            // from 7 on use fontSizes[2], so fontSizes needs three entries once there are eight
            // keywords.
            if (i < 4) {
                fontSize = fontSizes[0];
            } else if (i < 7) {
                fontSize = fontSizes[1];
            } else {
                fontSize = fontSizes[2];
            }
            int colorIndex = shuffColorIndexs.get(i);
            int color = colors[colorIndex];

            TextView tv = new TextView(this.getContext());
            tv.setText(keywords.get(i));
            tv.setSingleLine(true);
            tv.setTextColor(color);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(clickListener);
            RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Cycles the alignment inside the cell: indices 0, 3 and 6 are centred, 1, 4 and 7 are
            // aligned left, and 2, 5 and 8 are aligned right.
            if (i % 3 == 0) {
                tvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (i % 3 == 1) {
                tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (i % 3 == 2) {
                tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            }
            itemLayout.addView(tv, tvLayoutParams);
        }
        laidOut = true;
    }

    /**
     * Stores the values only; they take effect on the next layoutKeywords call, whether made
     * directly or triggered by a size change.
     */
    public void setKeywords(List<String> keywords, float[] fontSizes, int[] colors) {
        this.keywords = keywords;
        this.fontSizes = fontSizes;
        this.colors = colors;
    }

    /**
     * Keeps the stored keywords and the laidOut flag, so a later size change lays the keywords out
     * again.
     */
    public void clear() {
        removeAllViews();
    }

    public boolean isKeywordsLaidOut() {
        return laidOut;
    }

    @Override
    public void onGlobalLayout() {
        int nWidth = getWidth();
        int nHeight = getHeight();
        if (nWidth == 0 || nWidth == 0)
            return;
        // Lays out again only on a real size change, so ordinary layout passes don't reshuffle the
        // labels.
        if (this.width != nWidth || this.height != nHeight) {
            this.width = nWidth;
            this.height = nHeight;
            layoutKeywords();
        }
    }

    /**
     * Used at the next layout; labels already placed keep their old margin.
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setOnItemClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
