/*
 * Converts strings to Base64 and back over their UTF-8 bytes, logging each result.
 */
package com.elvivio.zjt.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Base64CodingUtils { 


      /**
       * Uses NO_WRAP, so the output has no line breaks; returns an empty string if UTF-8 encoding
       * fails.
       */
      public static String setEncryption(String words) {
            String encryptionStr = "";
            try {
                encryptionStr = Base64.encodeToString(words.getBytes("utf-8"), Base64.NO_WRAP); // 对字符串进行 Base64 编码
                Log.i("Tag", " encode wrods = " + encryptionStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
         return encryptionStr;
      }

      /**
       * Decodes the input only to log it; the decoded text is not returned.
       */
      public static void setDecrypt(String encryptionStr) {
            try {
                String result= new String(Base64.decode(encryptionStr, Base64.NO_WRAP),"utf-8"); // 对字符串进行 Base64 解码
                Log.i("Tag", "decode wrods = " + result);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
      }
  }
