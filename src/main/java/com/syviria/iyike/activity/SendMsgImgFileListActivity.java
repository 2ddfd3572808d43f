/*
 * Lists the device's image folders, built once in onCreate from the media store, as the first step
 * of picking images. Tapping a folder starts SendMsgImgsActivity with that folder and the caller's
 * "num" extra. When that screen returns RESULT_OK, its result intent is passed unchanged to this
 * screen's caller and this screen finishes.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.FileTraversal;
import com.syviria.iyike.model.ImgCallBack;
import com.syviria.iyike.model.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The folders that hold images. A tap opens the folder's images in SendMsgImgsActivity, and the
 * files picked there are handed back to the caller.
 */
public class SendMsgImgFileListActivity extends Activity {
	/**
	 * Request code for SendMsgImgsActivity; onActivityResult reacts only to this code together
	 * with RESULT_OK.
	 */
	private static final int PICK_IMGS = 1;
	/**
	 * Filled once by loadFolders before the adapter is set, so a list position means the same
	 * folder to the adapter and to the click handler.
	 */
	private List<FileTraversal> mFolders = new ArrayList<FileTraversal>();
	private Util mUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsg_imgfilelist);
		mUtil = new Util(this);
		loadFolders();

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SendMsgImgFileListActivity.this, SendMsgImgsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("data", mFolders.get(position));
				intent.putExtras(bundle);
				// "num" is passed on as received, and is 0 when the caller gave none.
				intent.putExtra("num", getIntent().getIntExtra("num", 0));
				startActivityForResult(intent, PICK_IMGS);
			}
		});
	}

	/** Groups the images of the media store by their folder, newest first. */
	private void loadFolders() {
		// A LinkedHashMap keeps folders in the order they were first seen. Because rows arrive
		// newest first, the folder holding the most recently modified image comes first.
		LinkedHashMap<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// query can return null; the folder list then stays empty and the screen shows no rows.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Images are grouped by the full parent path, so two folders with the same name in
				// different places become separate rows.
				String parent = new File(path).getParent();
				FileTraversal folder = folders.get(parent);
				if (folder == null) {
					folder = new FileTraversal();
					folders.put(parent, folder);
				}
				// Paths inside a folder also stay newest first. Since a folder is created only
				// when an image is added to it, files.get(0) in getView always exists and is that
				// folder's newest image.
				folder.filecontent.add(path);
			}
			cursor.close();
		}
		mFolders.addAll(folders.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves this screen open, so another folder can be chosen.
		if (requestCode == PICK_IMGS && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(SendMsgImgFileListActivity.this).inflate(
					R.layout.sendmsg_img_fileadapter_layout, null);
			// The row title is the name of the first image's parent directory, and the count is
			// the number of paths grouped under that folder.
			List<String> files = mFolders.get(position).filecontent;
			((TextView) view.findViewById(R.id.filename_textview)).setText(new File(files.get(0)).getParentFile().getName());
			((TextView) view.findViewById(R.id.filecount_textview)).setText(String.valueOf(files.size()));
			// The thumbnail comes from the folder's first (newest) image and is set on the view
			// when Util hands the bitmap to the callback.
			mUtil.imgExcute((ImageView) view.findViewById(R.id.filephoto_imgview), new ImgCallBack() {
				@Override
				public void resultImgCall(ImageView imgView, Bitmap bitmap) {
					imgView.setImageBitmap(bitmap);
				}
			}, files.get(0));
			return view;
		}
	}
}
