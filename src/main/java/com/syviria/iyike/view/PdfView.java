/*
 * Displays a PDF page by page through MuPDF's ReaderView, using a page adapter built on the opened
 * core. Taps on the outer quarters of the view turn pages. Each move to a page reports a 1-based
 * page number and the page count to the listener.
 */
package com.syviria.iyike.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.ReaderView;

import java.io.File;

public class PdfView extends ReaderView {

	private MuPDFCore core;
	private final int displayCount = 4;
	private PageChangedListener pageChangedListener;

	public PdfView(Context context) {
		super(context);
	}

	public PdfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PdfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * index is 0-based and is ignored until a PDF has been opened.
	 */
	public void showPage(int index) {
		if (core != null) {
			setDisplayedViewIndex(index);
		}
	}

	/**
	 * Returns false for an empty path, a missing file or a core that fails to open; on failure the
	 * previous core and adapter stay in place.
	 */
	public boolean openPdf(String pdfPath) {
		boolean result = false;
		if (!TextUtils.isEmpty(pdfPath) && new File(pdfPath).exists()) {
			try {
				core = new MuPDFCore(pdfPath);
				setAdapter(new MuPDFPageAdapter(getContext(), core));
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int getCountPages() {
		// Returns 0 before any PDF is open.
		return core != null ? core.countPages() : 0;
	}

	@Override
	protected void onMoveToChild(int i) {
		super.onMoveToChild(i);
		if (core != null) {
			if (pageChangedListener != null) {
				// i is the 0-based child index, so moving to the first page reports page 1 of
				// countPages.
				pageChangedListener.onPageChanged(i + 1, core.countPages());
			}
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Example: on a view 800 px wide, x below 200 goes back, x above 600 goes forward, and the
		// middle half turns no page; the tap is passed on to super in every case.
		if (e.getX() < super.getWidth() / 4) {
			super.moveToPrevious();
		} else if (e.getX() > super.getWidth() * 3 / 4) {
			super.moveToNext();
		}
		return super.onSingleTapUp(e);
	}

	public void setPageChangedListener(PageChangedListener pageChangedListener) {
		this.pageChangedListener = pageChangedListener;
	}

}
