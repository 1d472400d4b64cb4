/*
 * Draws letter-style avatar bitmaps from a nickname and converts bitmaps to and from Base64 text.
 * GetUserImageByNickName shortens the name through getNewText, which uses isChinese to keep the
 * last two characters of a name containing CJK characters or the first two otherwise. It then
 * centres that text in white on a rounded square. BitmapToString PNG-encodes a bitmap into Base64,
 * and base64ToBitmap reverses this after stripping a JPEG data-URI prefix.
 */
package com.elvivio.zjt.utils.textimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.TypedValue;

import com.blankj.utilcode.util.ObjectUtils;
import com.elvivio.zjt.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Background colours for the avatar; GetUserImageByNickName reads only the first entry.
     */
    public static final String[] ImageBgColor = new String[]{
 "#0099FF"
    };

    public static Bitmap GetUserImageByNickName(Context context, String nickName) {
        // The avatar is a square 80dp on each side, so its centre lies at 40dp, which the text
        // placement below relies on.
        Bitmap image = Bitmap.createBitmap(UIUtils.dip2px(80), UIUtils.dip2px(80), Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(image);
        int i = (int) (Math.random() * ImageBgColor.length);
        p.setColor(Color.parseColor(ImageBgColor[0]));
        p.setStyle(Paint.Style.FILL);
        // Fills the whole bitmap with the background colour, using a 10dp corner radius.
        canvas.drawRoundRect(new RectF(0, 0, image.getWidth(), image.getHeight()), UIUtils.dip2px(10), UIUtils.dip2px(10), p);
        //设置画笔
        p.setColor(Color.WHITE);
        p.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, UIUtils.dip2px(10), context.getResources().getDisplayMetrics()));
        Rect bounds = new Rect();
        String text = getNewText(nickName);
 p.getTextBounds(text, 0, text.length(), bounds);
        // drawText takes the baseline position, so x subtracts half the text width and y adds half
        // the measured height, centring the glyph box on the 40dp midpoint.
        canvas.drawText(text, UIUtils.dip2px(40) - bounds.width() / 2, UIUtils.dip2px(40) + bounds.height() / 2, p);
        return image;
    }

    /**
     * Returns at most two characters. If any CJK character is present, the last two are kept;
     * otherwise the first two, e.g. "Alice" gives "Al". Null or empty input gives "", and text of
     * two characters or fewer is returned as is.
     */
    private static String getNewText(String text) {
        if (ObjectUtils.isEmpty(text)) {
            return "";
        }
        if (isChinese(text)) {
            if (text.length() > 2) {
 return text.substring(text.length() - 2, text.length());
            }
        } else {
            if (text.length() > 2) {
 return text.substring(0, 2);
            }
        }
        return text;
    }

    /**
     * Returns true as soon as any character falls in the range tested by isChinese(char); null or
     * empty strings give false.
     */
    public static boolean isChinese(String str) {
        if (str == null) {
            return false;
        }
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compresses the bitmap as PNG at quality 100 and returns the bytes as Base64 text with
     * Base64.DEFAULT, which inserts line breaks. A null bitmap or an IOException yields null.
     */
    public static String BitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bos = null;
        String reslut = null;
        try {
            if (null != bitmap) {
 bos = new ByteArrayOutputStream();// 将字节换成流
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);// 将位图信息压缩
                bos.flush();// 刷新此缓冲区的输出流
                bos.close();// 关闭此输出流并释放与此流有关的所有系统资源
                byte[] bitmapByte = bos.toByteArray();
                reslut = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bos) {
 try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reslut;
    }

    /**
     * base64转为bitmap
     *
     * @param base64Data base64数据
     * @return
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Only the first occurrence of the JPEG data-URI prefix is removed; any other prefix stays
        // in the string passed to the decoder. base64Data must not be null.
        base64Data = base64Data.replaceFirst("data:image/jpeg;base64,", "");
        base64Data = base64Data.trim();
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean isChinese(char c) {
        // Tests the CJK Unified Ideographs range U+4E00 to U+9FA5; for example, 'A' (U+0041) falls
        // outside it.
        return c >= 0x4E00 && c <= 0x9FA5;
    }
}
