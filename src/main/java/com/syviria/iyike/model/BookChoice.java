package com.syviria.iyike.model;

/**
 * A book in a pick list, with a chosen mark.
 */
public class BookChoice extends Book {
    private boolean choosed = false;

    public boolean isChoosed() { return choosed; }
    public void setChoosed(boolean choosed) { this.choosed = choosed; }

    /** Takes over every field of the given book; the chosen mark is left as it is. */
    public void copy(Book book) {
        setID(book.getID());
        setGUID(book.getGUID());
        setISBN(book.getISBN());
        setBookID(book.getBookID());
        setBookName(book.getBookName());
        setSplashImagePath(book.getSplashImagePath());
        setCoverImagePath(book.getCoverImagePath());
        setDownloadPercent(book.getDownloadPercent());
        setTotalSize(book.getTotalSize());
        setHotPoints(book.getHotPoints());
        setReadedHotPoints(book.getReadedHotPoints());
        setReadTime(book.getReadTime());
        setSeriesID(book.getSeriesID());
        setSeries(book.getSeries());
        setLoadState(book.getLoadState());
        setLastReadIndex(book.getLastReadIndex());
        setBookType(book.getBookType());
        setCreateDate(book.getCreateDate());
        setFileListURL(book.getFileListURL());
        setExtStr1(book.getExtStr1());
        setExtStr2(book.getExtStr2());
        setExtInt1(book.getExtInt1());
        setExtInt2(book.getExtInt2());
    }
}
