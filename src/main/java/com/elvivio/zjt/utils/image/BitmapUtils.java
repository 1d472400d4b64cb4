/*
 * Writes a Bitmap as a JPEG into an app-specific external directory from FilePathUtil. fileIsExist
 * creates that directory first, and saveBitmap returns the file's path, or null on failure.
 */
package com.elvivio.zjt.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.qs.aliface.utils.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	/**
	 * 将图片以JPEG格式保存到应用外部文件目录
	 * @param fileName 文件名
	 * @param bitmap 要保存的图片
	 * @param mCon 上下文
	 * @return 保存后的文件路径，失败时为null
	 */
	public static String saveBitmap(String fileName, Bitmap bitmap, Context mCon) {
		Log.d("Save Bitmap", "Ready to save picture");    
		//指定我们想要存储文件的地址
		String pathUrl = FilePathUtil.getExternalFilesDir(mCon, "/elvivio_image");
		Log.d("Save Bitmap", "Save Path=" + pathUrl);
		// Nothing is written and null is returned unless the directory exists or can be created.
		if (fileIsExist(pathUrl)) {
			File file = new File(pathUrl,fileName);
			String resultPath = file.getPath();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				// JPEG at quality 80 of 100; the path is returned whenever the stream opens and
				// flushes without an IOException.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				Log.d("Save Bitmap", "The picture is save to your phone!"); 
				return resultPath;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			Log.d("Save Bitmap", "TargetPath isn't exist");
			return null;
		}
	}

	/**
	 * True if the path already exists or mkdirs creates it along with any missing parents.
	 */
	public static boolean fileIsExist(String path) {
		File targetPath = new File(path);
		//判断文件路径是否存在
		if (targetPath.exists()) {
			return true;
		}
		//如果文件路径不存在
		if (targetPath.mkdirs()) {
			return true;
		}
		return false;
	}
}
