/*
 * Installs bundled content on first run. A background task unpacks a zip from the app's assets
 * into a folder under the app root, named by a string resource. Only after that succeeds, a second
 * task unpacks each zip found there into the app root and records the known exam books as
 * downloaded. The callback object also serves as the Context, so it must be a Context that
 * implements the interface. It is told of success or failure on the UI thread.
 */
package com.syviria.iyike.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.CopyAssetsInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CopyAssets {

    private CopyAssetsInterface mCopyAssetsInterface = null;
    /**
     * Folder under MXRConstant.APP_ROOT_PATH that receives the outer archive; it is read once from
     * a string resource in the constructor.
     */
    private String mAssetsID = null;

    public CopyAssets(CopyAssetsInterface copyAssetsInterface) {
        mCopyAssetsInterface = copyAssetsInterface;

        // The cast throws ClassCastException if the listener is not also a Context; every later
        // use of the listener as a Context relies on the same cast.
        mAssetsID = ((Context) mCopyAssetsInterface).getResources().getString(R.string.assets_id);
    }

    /**
     * AsyncTask requires this to be called from the UI thread; the outcome arrives later through
     * onFinishCopyAssets or onFailedCopyAssets.
     */
    public void startCopy() {
        new StandaloneAPPTask().execute();
    }

    /**
     * Registers a preinstalled book for the logged-in user on its own thread, so the unzip loop
     * does not wait on the network call. Nothing happens when checkNetwork returns null, and the
     * result is never reported back.
     */
    private void addUserBook(final String guid) {
        if (ConnectServer.getInstance().checkNetwork((Context) mCopyAssetsInterface) != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ConnectServer.getInstance().addUserBook((Context) mCopyAssetsInterface,
                            MXRDBManager.getInstance((Context) mCopyAssetsInterface).getLoginUserID(), guid);
                }
            }).start();
        }
    }

    /**
     * Stage one unpacks the outer archive; on success it chains stage two, otherwise it reports
     * failure.
     */
    private class StandaloneAPPTask extends AsyncTask<Void, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String assetsName = ((Context) mCopyAssetsInterface).getResources().getString(
                        R.string.assets_name);
                // The asset name is the assets_name resource plus ".zip"; for example, a name of
                // "pack" opens pack.zip and extracts it into APP_ROOT_PATH + assetsID + separator.
                FileOperator.unzip(((Context) mCopyAssetsInterface).getAssets().open(assetsName
                        + ".zip"), MXRConstant.APP_ROOT_PATH + mAssetsID + File.separator);
            } catch (IOException e) {
                Log.e("Iyike", "doInBackground error.");
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Stage two starts only here, so the inner archives it lists already exist on disk.
            if (result == true) {

                new StandaloneChildResUzipTask().execute();
            }
            else {
                mCopyAssetsInterface.onFailedCopyAssets();
            }
        }
    }

    /**
     * Stage two handles the zips that stage one left in the asset folder.
     */
    private class StandaloneChildResUzipTask extends AsyncTask<Void, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("unused")
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ArrayList<File> alist = null;
                Book book = null;
                String idDirPath = MXRConstant.APP_ROOT_PATH + mAssetsID + File.separator;
                // These are the inner archives extracted by stage one; each is matched by file
                // name against three known exam GUIDs.
                alist = FileOperator.listZipFiles(idDirPath);
                for (File file : alist) {
                    book = new Book();
                    // The match is by substring, so a name holding the GUID plus other text still
                    // matches. A file that matches none is still unzipped and deleted but gets no
                    // database record. The three branches differ only in GUID, book ID and title.
                    if (file.getName().contains(MXRConstant.MOCK_EXAM_GUID)) {
                        book.setGUID(MXRConstant.MOCK_EXAM_GUID);
                        book.setBookID("8");
                        book.setBookName("2014 年护士职业资格考试考点精编与试题精选");
                        book.setBookType(MXRConstant.EXAM_TYPE);
                        // The cover path points into a folder named after the GUID directly under
                        // the app root, which is where the archive is unzipped below.
                        String filePath = MXRConstant.APP_ROOT_PATH
                                + MXRConstant.MOCK_EXAM_GUID + File.separator;
                        book.setCoverImagePath(filePath + MXRConstant.BOOK_ICON_NAME);
                        // Marked 100 percent with size 0 and the downloaded state, so the book
                        // counts as complete without any download.
                        book.setDownloadPercent(100.00f);
                        book.setTotalSize(0);
                        book.setLoadState(MXRConstant.LOADSTATE_DOWNLOADED);

                        MXRDBManager.getInstance((Context) mCopyAssetsInterface).saveBook(book);
                        addUserBook(book.getGUID());
                    }
                    else if (file.getName().contains(MXRConstant.MOCK_EXAM_TEST_GUID)) {
                        book.setGUID(MXRConstant.MOCK_EXAM_TEST_GUID);
                        book.setBookID("5");
                        book.setBookName("模拟题一");
                        book.setBookType(MXRConstant.EXAM_TYPE);
                        String filePath = MXRConstant.APP_ROOT_PATH
                                + MXRConstant.MOCK_EXAM_TEST_GUID + File.separator;
                        book.setCoverImagePath(filePath + MXRConstant.BOOK_ICON_NAME);
                        book.setDownloadPercent(100.00f);
                        book.setTotalSize(0);
                        book.setLoadState(MXRConstant.LOADSTATE_DOWNLOADED);

                        MXRDBManager.getInstance((Context) mCopyAssetsInterface).saveBook(book);
                        addUserBook(book.getGUID());
                    }
                    else if (file.getName().contains(MXRConstant.MOCK_EXAM_NURSE_GUID)) {
                        book.setGUID(MXRConstant.MOCK_EXAM_NURSE_GUID);
                        book.setBookID("3");
                        book.setBookName("护士职业资格考试精练");
                        book.setBookType(MXRConstant.EXAM_TYPE);
                        String filePath = MXRConstant.APP_ROOT_PATH
                                + MXRConstant.MOCK_EXAM_NURSE_GUID + File.separator;
                        book.setCoverImagePath(filePath + MXRConstant.BOOK_ICON_NAME);
                        book.setDownloadPercent(100.00f);
                        book.setTotalSize(0);
                        book.setLoadState(MXRConstant.LOADSTATE_DOWNLOADED);

                        MXRDBManager.getInstance((Context) mCopyAssetsInterface).saveBook(book);
                        addUserBook(book.getGUID());
                    }

                    // Extraction goes to the app root, not the asset folder, and the inner archive
                    // is deleted once unpacked.
                    FileOperator.unzip(file, MXRConstant.APP_ROOT_PATH);
                    file.delete();
                }
            } catch (Exception e) {
                Log.e("Iyike", "StandaloneChildResUzipTask doInBackground error.");
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result == true) {
                mCopyAssetsInterface.onFinishCopyAssets();
            }
            else {
                mCopyAssetsInterface.onFailedCopyAssets();
            }
        }
    }
}
