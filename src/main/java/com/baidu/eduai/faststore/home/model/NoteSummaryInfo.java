/*
 * Gson target for one recent-note record, mapping snake-case JSON keys to fields and the nested
 * source_info object to SourceInfo. LastNotePageAdapter reads space_name, notes_cnt,
 * notes_update_time and sourceInfo.img_url from it to fill a row.
 */
package com.baidu.eduai.faststore.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoteSummaryInfo implements Serializable {

    @SerializedName("space_id")
    public String space_id;

    @SerializedName("relation_id")
    public String relation_id;

    /**
     * An int, so a missing key parses as 0, which the adapter treats as no count to show.
     */
    @SerializedName("notes_cnt")
    public int notes_cnt;

    @SerializedName("create_time")
    public String create_time;

    @SerializedName("status")
    public String status;

    @SerializedName("category_id")
    public String category_id;

    @SerializedName("uid")
    public String uid;

    @SerializedName("has_notes")
    public String has_notes;

    /**
     * Kept as a String but read by the adapter as whole seconds since the epoch; an empty value
     * makes it show the current time.
     */
    @SerializedName("notes_update_time")
    public String notes_update_time;

    @SerializedName("alias_name")
    public String alias_name;

    @SerializedName("source_tag")
    public String source_tag;

    @SerializedName("source_format")
    public String source_format;

    @SerializedName("source_from")
    public String source_from;

    @SerializedName("space_name")
    public String space_name;

    @SerializedName("category_name")
    public String category_name;

    @SerializedName("resource_id")
    public String resource_id;

    @SerializedName("update_time")
    public String update_time;

    /**
     * Null when the JSON lacks source_info; the adapter then loads an empty image URL.
     */
    @SerializedName("source_info")
    public SourceInfo sourceInfo;

    public static class SourceInfo implements Serializable {
        @SerializedName("pk_id")
        public String pk_id;

        @SerializedName("size_info")
        public String size_info;

        @SerializedName("cdn_url")
        public String cdn_url;

        @SerializedName("bos_url")
        public String bos_url;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("type")
        public String type;

        @SerializedName("name")
        public String name;

        @SerializedName("status")
        public String status;

        /**
         * The address the adapter passes to GlideUtil for the row image.
         */
        @SerializedName("img_url")
        public String img_url;

        @SerializedName("source_from")
        public String source_from;

        @SerializedName("ext")
        public String ext;

        @SerializedName("create_time")
        public String create_time;
    }

}
