package com.elvivio.zjt.utils.image;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {
	
	/** 将 path 路径下的图片转换成 Base64 字符串
	 * Convert the image under the PATH to Base64 string
	 * @param imgFile 图片绝对路径
	 * @return 图片Base64字符串
	 */
	public static String imageToBase64(String imgFile) {
		// A null or empty path returns null without touching the file system.
		if(TextUtils.isEmpty(imgFile)){
			return null;
		}
		FileInputStream in = null;
		// Stays null if any exception is thrown below, so null covers both a bad path and a failed
		// read.
		String encodeString = null;
		try {
			in = new FileInputStream(imgFile);
			// The buffer length comes from available() and is filled by a single read call.
			byte[] data = new byte[in.available()];
			in.read(data);
			// NO_WRAP gives one line with no line breaks.
			encodeString = Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in != null)
					in.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return encodeString;
	}

	/**
	 * 将Base64位编码的图片进行解码,并保存到指定目录
	 * Will be encoded in Base64 image decoding, saved to the specified directory
	 * @param base64Code Base64编码图片
	 * @param targetPath 输出文件路径
	 */
	public static boolean base64ToFile(String base64Code, String targetPath) {
		// The input must use the same NO_WRAP form that imageToBase64 produces.
		byte[] buffer = Base64.decode(base64Code, Base64.NO_WRAP);
		for(int i=0; i<buffer.length; ++i) {
			if (buffer[i] < 0) {// 调整异常数据
				buffer[i] += 256;
			}
		}
		// Returns true only after both write and flush succeed.
		try (OutputStream out = new FileOutputStream(targetPath)) {
			out.write(buffer);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
