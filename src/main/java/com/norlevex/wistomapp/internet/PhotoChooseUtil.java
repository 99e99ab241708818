/*
 * Helps pick or take a photo and prepare it for use. choosePhoto and takeCamera start the gallery
 * or the camera for a result. getPath turns a returned Uri into a file path by querying the media
 * DATA column. handlerBitmapDegree reads that file's EXIF orientation and, if the image is
 * rotated, turns it upright and rewrites the file before handing a bitmap to a callback.
 * isNeedRequestPermissions collects the storage and camera permissions still missing, and none of
 * the methods keeps state between calls.
 */
package com.norlevex.wistomapp.internet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PhotoChooseUtil {

	/**
	 * 4.4及以上系统相册图片返回的不再是真实的Uri,而是分装好的Uri，这里解析出文件路径
	 */
	@SuppressLint("NewApi")
	public static String getPath(Context context, Uri uri) {
		// Stays null when a document Uri matches none of the branches, when an external-storage
		// document is not on the primary volume, or when the query finds no row.
		String path = null;
		// 判断系统版本号，如果是Document类型的Uri则通过Document Id处理
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String documentId = DocumentsContract.getDocumentId(uri);
			if (isExternalStorageDocument(uri)) {
				// 使用':'分割
				String[] split = documentId.split(":");
				// Document ids have the form volume:relativePath, so primary:DCIM/a.jpg gives the
				// external storage directory plus /DCIM/a.jpg.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			}else if (isDownloadsDocument(uri)) {
				// The download id is parsed as a number and appended as the row id; Long.valueOf
				// throws NumberFormatException if the id is not purely numeric.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(documentId));
				path = getDataColumn(context, contentUri, null, null);
			} else if (isMediaDocument(uri)) {
				String[] split = documentId.split(":");
				String type = split[0];
				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				// The part after the colon is the row id, so image:42 queries the Images table for
				// _id 42; any type other than image, video or audio leaves contentUri null.
				String selection = "_id=?";
				String[] selectionArgs = new String[] { split[1] };
				path = getDataColumn(context, contentUri, selection,
						selectionArgs);
			}

		}else
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// 如果是content类型的Uri
			return getDataColumn(context, uri, null, null);

		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// 如果是file类型的uri
		  return uri.getPath();
		}

		return path;
	}



	public static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		// Returns the DATA column of the first matching row, or null when the resolver returns no
		// cursor or an empty one.
		String imagePath = null;
		String column = MediaStore.Images.Media.DATA;

		String[] projection = { column };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(column);
				imagePath = cursor.getString(index);
			}
		} finally {
			// The cursor is closed even when getColumnIndexOrThrow throws because the column is
			// absent.
			if (cursor != null) {
				cursor.close();
			}

		}

		return imagePath;
	}

	/**
	 * Providers are told apart only by the Uri authority; the two checks below do the same for
	 * downloads and media.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri
				.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri
				.getAuthority());
	}

	/**
	 * 判断是否需要去获取权限
	 * @param permissions 收集尚未授予的权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public  static boolean isNeedRequestPermissions(Context context,List<String> permissions){
		// Adds each of the three permissions not yet granted to the caller's list. Entries already
		// in the list stay, so a permission can appear twice if the same list is passed again.
		addPermission(context, permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
		addPermission(context, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		addPermission(context, permissions, Manifest.permission.CAMERA);

		// Entries the caller put in the list beforehand also count. Below API 23 the result is
		// always false.
		if (permissions.size() > 0 && android.os.Build.VERSION.SDK_INT >= 23) {
			return true ;
		}
		return false ;
	}

	private static void addPermission(Context context,List<String> permissions ,String permission){
		if (android.os.Build.VERSION.SDK_INT >= 23){
			if(ContextCompat.checkSelfPermission(context,permission)!= PackageManager.PERMISSION_GRANTED)
				permissions.add(permission);
		}
	}


	/**检查图片是否被旋转*/
	public static int getBitmapDegree(String path) {
		// Stays 0 for normal or missing orientation, for mirrored orientations, and when the file
		// cannot be read.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 将图片按照指定的角度进行旋转
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// If createBitmap runs out of memory, the original is returned unrotated.
		if (returnBm == null) {
			returnBm = bm;
		}
		// The source is recycled only when a different bitmap came back, so callers must not use
		// bm after a successful rotation.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 从相册选择图片
	 */
	public static void choosePhoto(Activity activity,int requesCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requesCode);
	}


	/**
	 * 调用相机拍照，返回照片保存路径
	 */
	public static String takeCamera(Activity activity,int requesCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Returned empty, with no activity started and a toast shown, when external storage is not
		// mounted.
		String mCurrentPhotoPath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The file name is the current time in milliseconds, for example loadimg/12345.png
			// under getSDCardPath.
			mCurrentPhotoPath = getSDCardPath(activity) + "/" + System.currentTimeMillis() + ".png";
			// Below API 24 the camera gets a file Uri. From 24 on, a MediaStore row with DATA set
			// to the same path is inserted and its content Uri is passed instead, because sharing
			// file Uris with other apps is not allowed there.
			if(Build.VERSION.SDK_INT < 24) {

				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentPhotoPath)));

			} else {
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, new File(mCurrentPhotoPath).getAbsolutePath());
				Uri contentUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			}

			activity.startActivityForResult(intent, requesCode);
		} else {
			Toast.makeText(activity, "\u8bf7\u63d2\u5165sd\u5361", Toast.LENGTH_SHORT).show();
		}
		return mCurrentPhotoPath ;
	}


	/** 获取应用在sd卡上的图片目录 */
	public static String getSDCardPath(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The directory is /sdcard/<package>/loadimg/, created with any missing parents.
			File sdcardDir = new File("/sdcard/"+ getPackageName(context) + "/loadimg/");
			if (!sdcardDir.exists()) {
				sdcardDir.mkdirs();
			}
			return sdcardDir.getAbsolutePath();
		} else {
			return "";
		}
	}

	/**
	 * 根据Context获取当前应用的包名
	 */
	public static String getPackageName(Context context) {
		String packageName = null;
		try {
			packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**处理带方向的图片*/
	public static void handlerBitmapDegree(final String filePath, final HandlerBitmapCallBack handlerBitmapCallBack){
		final int bitmapDegree = PhotoChooseUtil.getBitmapDegree(filePath);
		// With no rotation the file is decoded on the calling thread, and the callback fires only
		// if decoding succeeds; onFailed is never called on this path.
		if (bitmapDegree == 0){
			if (handlerBitmapCallBack != null){
				Bitmap bm = BitmapFactory.decodeFile(filePath);
				if (bm != null)handlerBitmapCallBack.onSuccesed(filePath,bm);
			}
		}else {
			// Otherwise decoding, rotating and overwriting the same file as a quality-100 JPEG run
			// on a background thread.
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bm = BitmapFactory.decodeFile(filePath);
					Bitmap rm = PhotoChooseUtil.rotateBitmapByDegree(bm,bitmapDegree);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(filePath);
						rm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						return rm;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return null ;
					}finally {
						try {
							if (fos != null) {
								fos.flush();
								fos.close();
							}
							// The rotated bitmap is recycled only when the output file could not
							// be opened, since it is not returned then.
							if (fos == null) rm.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				protected void onPostExecute(Bitmap aVoid) {
					// Runs on the main thread; a null result, from a file that could not be opened
					// for writing, leads to onFailed.
					if (null != handlerBitmapCallBack){
						if (aVoid != null)
							handlerBitmapCallBack.onSuccesed(filePath,aVoid);
						else {
							handlerBitmapCallBack.onFailed();
						}
					}
				}
			}.execute();
		}
	}

	/**处理图片回调*/
	public interface HandlerBitmapCallBack {
		void onSuccesed(String bitmapPath, Bitmap bbmp);
		void onFailed();
	}
}
