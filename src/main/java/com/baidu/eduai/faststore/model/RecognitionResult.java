/*
 * Gson model of one speech recognition callback. The result_type key says whether the content is a
 * live partial transcript, an NLU analysis or a final sentence, and origin_result keeps the raw
 * reply fields.
 */
package com.baidu.eduai.faststore.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 对话识别结果
 */
public class RecognitionResult {
    /**
     * These three values match the result_type strings, so compare resultType against them to
     * choose how a result is handled.
     */
    public static final String RESULT_TYPE_PARTIAL = "partial_result";
    public static final String RESULT_TYPE_NLU = "nlu_result";
    public static final String RESULT_TYPE_FINAL = "final_result";

    @SerializedName("best_result")
    public String bestResult;

    /**
     * 识别内容，resultType为partial_result时必须
     */
    @SerializedName("results_recognition")
    public ArrayList<String> content;

    public int error;  // 0 初始化错误 1识别错误 2 语音质检失败 3 正常识别 4 没有说话

    /**
     * result_type 可选值有：
     * partial_result 语音内容 说话变化 会一直刷新内容
     * nlu_result nlu的结果，根据情景模式的不同，nlu分析得到的分析结果也分为不同的细节含义
     * final_result 语音内容 完整的一句话
     */
    @SerializedName("result_type")
    public String resultType;

    /**
     * 对话原始结果
     */
    @SerializedName("origin_result")
    public OriginResult result;

    public class OriginResult {
        @SerializedName("corpus_no")
        public String corpusNo;
        public String sn;
        @SerializedName("result")
        public ArrayList<String> resultList;
        @SerializedName("err_no")
        public String error;
    }
}
