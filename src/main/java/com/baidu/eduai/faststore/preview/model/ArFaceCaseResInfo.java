/*
 * Describes one AR case as Gson reads it from JSON and as the app later fills it in. Fields with
 * SerializedName take the JSON key from the annotation; the others, such as resPath, index and
 * arKey, map under their own field names when present. Every value is reachable both as a public
 * field and through a getter and setter. The exception is errorNum, which is private and reachable
 * only through its accessors.
 */
package com.baidu.eduai.faststore.preview.model;

import com.google.gson.annotations.SerializedName;

public class ArFaceCaseResInfo {

    /**
     * Gson runs this no-argument constructor, so field initializers such as the arType default
     * apply to parsed objects.
     */
    public ArFaceCaseResInfo() {
    }

    public String resPath;

    @SerializedName("name")
    public String name;

    public int index;

    public String arKey;

    @SerializedName("id")
    public String id;

    @SerializedName("resource_url")
    public String resUrl;

    @SerializedName("resource_md5")
    public String resMD5;

    @SerializedName("thumb_url")
    public String thumUrl;

    @SerializedName("os_type")
    public String osType;

    /**
     * Stays 10 when the JSON has no "ar_type" key, because the initializer runs before Gson fills
     * the fields.
     */
    @SerializedName("ar_type")
    public int arType = 10;

    /**
     * Private, unlike the other fields, so code outside the class reaches it only through
     * getErrorNum and setErrorNum.
     */
    private int errorNum;

    public int thumbnail;

    @SerializedName("thumb_local_name")
    public String thumbLocalName;

    public boolean checkMd5Result;

    public boolean getCheckMd5Result() {
        return checkMd5Result;
    }

    public void setCheckMd5Result(boolean checkMd5Result) {
        this.checkMd5Result = checkMd5Result;
    }

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getArKey() {
        return this.arKey;
    }

    public void setArKey(String arKey) {
        this.arKey = arKey;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResUrl() {
        return this.resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResMD5() {
        return this.resMD5;
    }

    public void setResMD5(String resMD5) {
        this.resMD5 = resMD5;
    }

    public String getThumUrl() {
        return this.thumUrl;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }

    public String getOsType() {
        return this.osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public int getArType() {
        return this.arType;
    }

    public void setArType(int arType) {
        this.arType = arType;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(int errorNum) {
        this.errorNum = errorNum;
    }

}
