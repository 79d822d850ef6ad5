/*
 * Gson target for a paged response of recent notes: list fills noteList with NoteSummaryInfo
 * entries and page_info fills PageInfo.
 */
package com.baidu.eduai.faststore.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LastNoteListRspInfo implements Serializable {

    /**
     * Null when the JSON omits list; LastNotePageAdapter ignores null input.
     */
    @SerializedName("list")
    public ArrayList<NoteSummaryInfo> noteList;

    @SerializedName("page_info")
    public PageInfo pageInfo;

    public static class PageInfo implements Serializable {

        @SerializedName("total")
        public String total; // 总的条数
        @SerializedName("pn")
        public int pn; //第几页
        @SerializedName("rn")
        public int rn; // 每页记录数
    }
}
