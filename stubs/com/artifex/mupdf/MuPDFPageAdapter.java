// Stand-in for MuPDF's MuPDFPageAdapter: one plain view per page, showing the page number.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context context;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    public int getCount() {
        return core.countPages();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Renders nothing: a new white TextView reading, for example, 3/12 for position 2 of 12 takes
     * the place of MuPDF's page view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView page = new TextView(context);
        page.setBackgroundColor(Color.WHITE);
        page.setGravity(Gravity.CENTER);
        page.setText((position + 1) + "/" + getCount());
        return page;
    }
}
