/*
 * Builds the external storage paths used for AR resources: a cache root with a hidden resource
 * directory, an AR source tree under it with case, model and filter paths, and check paths for
 * beauty texture files. Two check groups exist, one in that local tree and one in a separate tree
 * directly under the storage root. Every path is computed once when the class loads, from the
 * storage directory at that moment.
 */
package com.baidu.eduai.faststore.preview.ar;

import android.os.Environment;

public class ArConfig {
    public static final String SD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String ECLOUD_CACHE_DIR = "bd_educloud";
    public static final String ECLOUD_CACHE_PATH = SD_ROOT_PATH + "/" + ECLOUD_CACHE_DIR + "/";
    public static final String ECLOUD_RES_DIR = ".res";
    public static final String ECLOUD_RES_PATH = ECLOUD_CACHE_PATH + ECLOUD_RES_DIR + "/";

    /**
     * Not final, but the final paths below copy its value at class load, so reassigning it later
     * changes none of them.
     */
    public static String AR_SOURCE_ROOT_PATH = ECLOUD_RES_PATH + "arsource/";
    public static final String AR_SOURCE_SUB_PATH = "case/";
    public static final String AR_SOURCE_FULL_PATH = AR_SOURCE_ROOT_PATH + AR_SOURCE_SUB_PATH;
    public static final String AR_KEY = "ar_key";
    public static final String AR_TYPE = "ar_type";
    public static final String AR_FILE = "ar_file";
    public static final String AR_FACE_CONFIG_LIST = "http://duar.baidu.com/recommend/GetArFaceList";
    public static final String AR_FACE_BEAUTY_FILTER_PATH = AR_SOURCE_ROOT_PATH + "global/res/filter";
    public static final String AR_MODELS_PATH = AR_SOURCE_ROOT_PATH + "faceModels/";
    public static String AR_FILTER_RES_FILE_PATH = AR_SOURCE_ROOT_PATH + "global";
    /**
     * Not built from the source root; it is a bare path starting with a slash.
     */
    public static String AR_FILTER_CONFIG_FILE_PATH = "/res/filter/filter_config.json";
    public static final String AR_MDL_CONFIG_PATH = AR_SOURCE_ROOT_PATH + "dlModels/";

    /**
     * A separate tree directly under the storage root, not under the cache directory; the two
     * beauty check groups differ only in this root.
     */
    public static String AR_SOURCE_SDK_ROOT_PATH = SD_ROOT_PATH + "/arsource/";
    public static String AR_SOURCE_SDK_BEAUTY_DIR_CHECK_PATH_0 = AR_SOURCE_SDK_ROOT_PATH + "global/res/filter/new";
    public static String AR_SOURCE_SDK_BEAUTY_FILE_CHECK_PATH_1 = AR_SOURCE_SDK_BEAUTY_DIR_CHECK_PATH_0 + "/beauty_skin_small_video.png";
    public static String AR_SOURCE_SDK_BEAUTY_FILE_CHECK_PATH_2 = AR_SOURCE_SDK_BEAUTY_DIR_CHECK_PATH_0 + "/beauty_skin_stream.png";

    public static String AR_SOURCE_LOCAL_BEAUTY_DIR_CHECK_PATH_0 = AR_SOURCE_ROOT_PATH + "global/res/filter/new";
    public static String AR_SOURCE_LOCAL_BEAUTY_FILE_CHECK_PATH_1 = AR_SOURCE_LOCAL_BEAUTY_DIR_CHECK_PATH_0 + "/beauty_skin_small_video.png";
    public static String AR_SOURCE_LOCAL_BEAUTY_FILE_CHECK_PATH_2 = AR_SOURCE_LOCAL_BEAUTY_DIR_CHECK_PATH_0 + "/beauty_skin_stream.png";
}
