/*
 * Handles file-system tasks: choosing a storage directory, checking readability and external
 * storage state, and deleting files, directory contents and SharedPreferences files. Video
 * deletion looks up the recorded paths through VideoInfoProvider and deletes them on a background
 * thread. checkStorage combines the storage check with free-space and network checks, showing a
 * toast for each one that fails.
 */
package com.fentanex.android.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.provider.VideoInfoProvider;

import java.io.File;
import java.util.HashMap;

public abstract class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * 根据type获取文件夹
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            文件夹名称
	 * @return 绝对路径
	 */
	public static String getDiskDir(Context context, String type) {
		// Returns the public external directory for type when external storage is mounted and
		// writable; otherwise it returns the app's cache directory.
		boolean sdCardEnable = checkExternalStorageMountAndWriteable();
		String mFilePath;
		if (sdCardEnable) {
			Log.d(TAG,
					Environment.getExternalStoragePublicDirectory(type)
							.toString());
			mFilePath = Environment.getExternalStoragePublicDirectory(type)
					.toString();
		} else {
			Log.d(TAG, context.getCacheDir().getPath());
			mFilePath = context.getCacheDir().getPath();
		}
		return mFilePath;
	}

	/**
	 * 检查路径是否可读取
	 * 
	 * @param filename
	 *            路径
	 * @return true is readable
	 */
	public static boolean checkFileReadable(String filename) {
		File videoFile = new File(filename);
		return videoFile.canRead();
	}

	public static boolean checkExternalStorageMountAndWriteable() {
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED passes. A read-only mount marks storage as available but not
		// writable, so the result is false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 *            文件路径
	 * @return 总是返回true
	 */
	public static boolean deleteFile(final String fileName) {
		// run() executes the Runnable on the calling thread, so the deletion finishes before
		// returning. The returned true does not depend on the outcome.
		new Thread(new Runnable() {
			public void run() {
				File file = new File(fileName);
				if (file.isFile() && file.exists()) {
					file.delete();
					System.out.println("Delete file" + fileName + "success.");
				} else {
					System.out.println("Delete file" + fileName + "fail.");
				}
			}
		}).run();

		return true;
	}

	/**
	 * 删除文件夹中的文件
	 * 
	 * @param dir
	 *            删除的目录
	 * @return false 目录不存在或删除失败
	 */
	public static boolean deleteDirectory(String dir) {
		if (!dir.endsWith(File.separator))
			dir = dir + File.separator;
		File dirFile = new File(dir);
		// A missing path, or a path to a regular file, returns false.
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			System.out.println("Failed to delete the directory" + dir
					+ "Directory does not exist!");
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();
		// Files are deleted and subdirectories are recursed into; the directories themselves are
		// not removed, so the folder tree stays in place.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // Delete sub-catalog
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag) {
			System.out.println("Failed to delete the directory");
			return false;
		}
		return true;

	}

	/**
	 * 删除SharedPreferences文件
	 * 
	 * @param filename
	 *            SharedPreferences文件名字（User ids）
	 */
	public static void deleteSharedPreferences(String filename) {
		// The name is given without an extension; ".xml" is appended to match the file under
		// shared_prefs.
		File file = new File(getSharedPreferencesPath(), filename + ".xml");
		if (file.exists()) {
			file.delete();
		}
	}

	public static String getSharedPreferencesPath() {
		// Builds the path from the package name under /data/data rather than asking the context
		// for it.
		return "/data/data/"
				+ FentanexApplication.getInstance().getPackageName()
				+ "/shared_prefs";
	}

	/**
	 * 通过Video_id 查询视频文件路径
	 */
	public static void deleteVideoFile(String[] id) {
		// id supplies both placeholders, id[0] for _id and id[1] for is_upload, so it needs two
		// elements.
		Cursor cursor = FentanexApplication.getInstance().getContentResolver()
				.query(VideoInfoProvider.CONTENT_URI_VIDEOINFO, null, "_id=? AND is_upload=?", id,
						null);
		if (cursor != null && cursor.getCount() > 0) {
			// Only the first row is read.
			cursor.moveToNext();
			HashMap<Integer,String> filePaths = new HashMap<Integer,String>();
			// Keys 0 to 5 hold the video, cover and four extra paths, and deleteVideoFiles walks
			// exactly these keys.
			filePaths.put(0, cursor.getString(cursor
					.getColumnIndex("video_path")));
			filePaths.put(1, cursor.getString(cursor
					.getColumnIndex("cover_path")));
			filePaths.put(2, cursor.getString(cursor
					.getColumnIndex("extend1_path")));
			filePaths.put(3, cursor.getString(cursor
					.getColumnIndex("extend2_path")));
			filePaths.put(4, cursor.getString(cursor
					.getColumnIndex("extend3_path")));
			filePaths.put(5, cursor.getString(cursor
					.getColumnIndex("extend4_path")));	
			deleteVideoFiles(filePaths);
		} else {
			Log.d(TAG, "query null or size 0:");
		}
	}

	/**
	 * 在新线程中删除HashMap中的文件(0:源文件,1:封面文件)
	 */
	public static void deleteVideoFiles(
			final HashMap<Integer, String> filePaths) {
		new Thread(new Runnable() {
			public void run() {
				// Runs on the new thread started below. It visits keys 0 to size-1, skips null or
				// empty paths, and each deleteFile call finishes inside this thread.
				for (int i = 0; i < filePaths.size(); i++) {
					if (StringUtil.hasLength(filePaths.get(i))) {
						deleteFile(filePaths.get(i));
					}
				}
			}
		}).start();

	}

	/**
	 * 检查磁盘状态是否支持添加视频
	 * 
	 * @param mContext
	 *            Activity
	 * @return false 不支持添加视频
	 */
	public static boolean checkStorage(Activity mContext) {
		boolean isSpaceLegal = false;
		boolean isMountLegal = false;
		boolean isNetWorkLegal = false;
		// All three checks always run, so one call can show up to three toasts.
		isMountLegal = FileUtil.checkExternalStorageMountAndWriteable();
		if (!isMountLegal) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.mountMsg),
					Toast.LENGTH_SHORT).show();
		}
		// Free size must be more than 30, in the units SystemUtil.getFileDirectoryAvailaleSize
		// returns for ComMsg.AVADIODATA_V.
		isSpaceLegal = SystemUtil.getFileDirectoryAvailaleSize(
				ComMsg.AVADIODATA_V) > 30;
		if (!isSpaceLegal) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.insufficientMsg),
					Toast.LENGTH_SHORT).show();
		}
		isNetWorkLegal = NetUtil.isInternetAvailable(mContext);
		if (!isNetWorkLegal) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.networkMsg),
					Toast.LENGTH_SHORT).show();
		}
		// Returns true only when storage is writable, there is enough space and the network is
		// available.
		return isMountLegal && isSpaceLegal && isNetWorkLegal;
	}
}
