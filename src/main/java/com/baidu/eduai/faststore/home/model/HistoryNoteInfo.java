/*
 * Gson target for a paged history response: page_info fills PageInfo and list fills
 * AlbumSummaryInfo entries, one per album with its space, category, source and count fields.
 * Absent keys leave object fields null and numeric fields 0.
 */
package com.baidu.eduai.faststore.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryNoteInfo implements Serializable {

    @SerializedName("page_info")
    public PageInfo pageInfo;

    @SerializedName("list")
    public ArrayList<AlbumSummaryInfo> list;

    /**
     * total is a String while pn and rn are ints, so numeric use of total needs parsing first.
     */
    public static class PageInfo implements Serializable {

        @SerializedName("total")
        public String total; // 总的条数
        @SerializedName("pn")
        public int pn; //第几页
        @SerializedName("rn")
        public int rn; // 每页记录数

    }

    /**
     * Timestamps such as create_time, update_time and notes_update_time arrive as strings, and
     * has_notes is a String rather than a boolean.
     */
    public static class AlbumSummaryInfo implements Serializable {
        @SerializedName("create_time")
        public String create_time;
        @SerializedName("uid")
        public String uid;
        /**
         * Only album_public, album_resource_cnt and album_note_cnt are int-typed; each stays 0
         * when its key is absent.
         */
        @SerializedName("album_public")
        public int album_public;
        @SerializedName("status")
        public String status;
        @SerializedName("has_notes")
        public String has_notes;
        @SerializedName("notes_update_time")
        public String notes_update_time;
        @SerializedName("source_tag")
        public String source_tag;
        @SerializedName("source_format")
        public String source_format;
        /**
         * A JSON array of strings; null when the key is missing, so check before reading its
         * length.
         */
        @SerializedName("images")
        public String[] images;
        @SerializedName("source_from")
        public String source_from;
        @SerializedName("space_name_prefix")
        public String space_name_prefix;
        @SerializedName("resource_id")
        public String resource_id;
        @SerializedName("album_resource_cnt")
        public int album_resource_cnt;
        @SerializedName("album_id")
        public String album_id;
        @SerializedName("space_type")
        public String space_type;
        @SerializedName("alias_name")
        public String alias_name;
        @SerializedName("space_name")
        public String space_name;
        @SerializedName("category_name")
        public String category_name;
        @SerializedName("update_time")
        public String update_time;
        @SerializedName("album_name")
        public String album_name;
        @SerializedName("category_id")
        public String category_id;
        @SerializedName("relation_id")
        public String relation_id;
        @SerializedName("album_note_cnt")
        public int album_note_cnt;
        @SerializedName("space_id")
        public String space_id;
    }
}
