package com.baidu.eduai.faststore.common;

/**
 * @description： 全局 Key
 */
public final class Key {

    /**
     * Values stored under this name are found only while the text stays the same.
     */
    public static final String KEY_IMAGE_LIST_ID = "image_list_id"; // 图片缓存路径集合 ID

}
