/*
 * Holds the AR case list that Gson reads from the JSON "data" array; Serializable.
 */
package com.baidu.eduai.faststore.preview.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ArCaseLocalInfo implements Serializable {

    @SerializedName("data")
    public ArrayList<ArFaceCaseResInfo> mArCaseList;

}
