package com.elvivio.zjt.common;

import android.os.Environment;

import com.elvivio.zjt.App;

/**
 * Fields are set when the class first loads, so App.getContext() must already be available by
 * then.
 */
public class Constants {
    /** 缓存的通讯录联系人 */
    public static String CONTACT_USER_LIST = "contact_user_list";
    /** H5 下载文件的保存目录 */
    public static String Download_File_path = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
}
