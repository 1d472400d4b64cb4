/*
 * Stamps the current time and a caller-supplied address in white text near the bottom of a copy of
 * a Bitmap. It saves the result as a quality-100 JPEG in an elvivio_image folder on external
 * storage. addWaterMask builds the path, records it in water_filPath, and has addTimeFlag draw the
 * text before compressing.
 */
package com.elvivio.zjt.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextPaint;

import com.elvivio.zjt.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageWaterMaskUtils {
	/**
	 * Shared static result that callers read after addWaterMask. Each call overwrites it before
	 * writing, so it names the attempted file even when false is returned.
	 */
	public static String water_filPath= "";
	/**
	 * @Description:  给图片添加时间和地址水印并保存，保存路径记录在water_filPath
	 * @param context
	 * @param bitmap
	 * @param location 地址
	 * @return 是否保存成功
	 */
	public static boolean addWaterMask(Context context, Bitmap bitmap, String location){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "elvivio_image";
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		// The millisecond timestamp gives a distinct file name to calls made in different
		// milliseconds.
		water_filPath = path + "/water_" + System.currentTimeMillis() + ".jpg";
		File file = new File(water_filPath);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap = addTimeFlag(bitmap, location);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/** 添加时间水印 */
	private static Bitmap addTimeFlag(Bitmap src, String location){
        int w = src.getWidth();
        int h = src.getHeight();
        // Drawing onto a fresh ARGB_8888 bitmap leaves src unchanged.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
        Canvas canvas = new Canvas(bitmap);  
        canvas.drawBitmap(src, 0, 0, null);
  
        TextPaint textPaint = new TextPaint();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String time = "时间："+sdf.format(new Date(System.currentTimeMillis()));
        textPaint.setColor(Color.WHITE);
    	textPaint.setTextSize(80);
    	// The time baseline sits at 14/15 of the height and the address 150 px lower, both at x =
    	// w/30 (integer division). For 1080x3000 that is x 36 with y 2800 and 2950.
    	float s1 = 14*h/15.0F;
    	float s2 = s1 +150;
    	L.e("------y1--------"+14*h );
    	L.e("------y2--------"+13*h );
    	L.e("------s1--------"+s1 );
    	L.e("------s2--------"+s2 );
  
    	canvas.drawText(time, w/30, s1, textPaint);
    	
    	TextPaint textPaint2 = new TextPaint();
    	textPaint2.setColor(Color.WHITE);
    	textPaint2.setTextSize(80);
    	
    	canvas.drawText("地址："+location, w/30, s2, textPaint2);
    	canvas.save();
    	canvas.restore();  
        return bitmap;  
    }
}
