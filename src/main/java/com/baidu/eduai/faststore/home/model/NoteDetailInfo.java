/*
 * Plain data types for a note album's detail: NoteDetailInfo holds album fields and a list of
 * ImageListBean, each pairing an image_info with its note_info record, while NoteInfo describes
 * one drawn mark with its points, pen settings and material size. Fields of NoteDetailInfo and
 * ImageListBean carry no @SerializedName, so under Gson their JSON keys equal the field names.
 */
package com.baidu.eduai.faststore.home.model;

import com.baidu.eduai.faststore.markpanel.mark.viewbean.LineBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoteDetailInfo implements Serializable, Cloneable {

    public String space_id;
    public int resource_cnt;
    /**
     * note_cnt is a String here while resource_cnt and uid are ints.
     */
    public String note_cnt;
    public List<ImageListBean> image_list;
    public String album_id;
    public String album_title;
    public String create_time;
    public int uid;
    public String update_time;
    public int is_public;
    public String status;

    public static class ImageListBean {

        public NoteInfoBean note_info;
        public String image_id;

        public String source_id;
        public String source_format;
        public String alias_name;
        public String source_from;
        public String source_tag;
        public ImageInfoBean image_info;

        public static class ImageInfoBean {

            public String verify_result;
            public String ext;
            public String size_info;
            public String cdn_url;
            public String bos_url;
            public String file_name;
            public String pay_verify_status;
        }

        public static class NoteInfoBean {

            public String resource_type;
            public String status;
            public String update_time;
            public String note_content;
            public String note_cnt;
            public String note_bos_url;
        }
    }



    public static class NoteInfo implements Serializable, Cloneable {

        /**
         * Serialized names match the field names, so JSON keys here are camel-case, unlike the
         * snake-case keys elsewhere.
         */
        @SerializedName("points")
        public ArrayList<LineBean.LinePoint> points;

        @SerializedName("materialWidth")
        public int materialWidth;
        @SerializedName("materialHeight")
        public int materialHeight;
        @SerializedName("fr")
        public String fr;
        @SerializedName("markId")
        public String markId;
        @SerializedName("penColor")
        public String penColor;
        @SerializedName("penWidth")
        public float penWidth;
        @SerializedName("markMsg")
        public String markMsg;
        @SerializedName("markType")
        public int markType;

        /**
         * Builds a new NoteInfo and copies all nine fields without calling super.clone(); points
         * is shared by reference, so editing that list through either object changes both.
         */
        @Override
        public Object clone() {
            NoteInfo cloneInfo = new NoteInfo();
            cloneInfo.fr = fr;
            cloneInfo.markId = markId;
            cloneInfo.materialWidth = materialWidth;
            cloneInfo.materialHeight = materialHeight;
            cloneInfo.penColor = penColor;
            cloneInfo.penWidth = penWidth;
            cloneInfo.markType = markType;
            cloneInfo.markMsg = markMsg;
            cloneInfo.points = points;
            return cloneInfo;
        }
    }

}
