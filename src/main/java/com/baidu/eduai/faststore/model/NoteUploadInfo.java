/*
 * Carries one stroke of a mark on an image, with its pen settings, image size and point list, for
 * upload as JSON. toJson serializes it with Gson, clone makes a copy with its own point list, and
 * Point holds one float coordinate pair.
 */
package com.baidu.eduai.faststore.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class NoteUploadInfo implements Serializable{

    /**
     * Transient, so both Gson and Java serialization skip it: the local path never appears in
     * toJson output and is lost after deserialization.
     */
    public transient String photoPath;
    public String markId;
    public String fr;

    /**
     * 图片宽度
     */
    public int materialWidth;
    /**
     * 图片高度
     */
    public int materialHeight;
    /**
     * 画笔的颜色r代表橡皮擦、默认red为红色、yellow为黄色、blue为蓝色、green为绿色
     */
    public String penColor;

    /**
     * 画笔宽度
     */
    public float penWidth;

    /**
     * 1代表画笔2代表橡皮擦
     */
    public int markType = 1;


    /**
     * markMsg 目前只赋值一次，对本应用而言画笔颜色、类型、粗细都不能发生变化，故该字段无效
     */
    public String markMsg;

    /**
     * note detail
     */
    public ArrayList<Point> points;

    public NoteUploadInfo() {

    }

    /**
     * A new Gson instance is made on each call, and fields are read through the explicit
     * NoteUploadInfo type. Default Gson drops null fields, so a null points list is left out.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this, NoteUploadInfo.class);
    }

    @Override
    public String toString() {
        return "NoteUploadInfo{" +
                "photoPath='" + photoPath + '\'' +
                ", markId='" + markId + '\'' +
                ", materialWidth=" + materialWidth +
                ", materialHeight=" + materialHeight +
                ", penColor='" + penColor + '\'' +
                ", penWidth=" + penWidth +
                ", markType=" + markType +
                ", markMsg='" + markMsg + '\'' +
                ", points=" + points +
                '}';
    }

    /**
     * Copies each field by hand instead of calling Object.clone, so Cloneable is not needed. The
     * point list is new, and empty when the source list is null. The Point objects inside it are
     * shared, so changing a Point's x or y shows in both copies.
     */
    @Override
    public Object clone() {
        NoteUploadInfo noteUploadInfo = new NoteUploadInfo();
        noteUploadInfo.photoPath = photoPath;
        noteUploadInfo.markId = markId;
        noteUploadInfo.materialWidth = materialWidth;
        noteUploadInfo.materialHeight = materialHeight;
        noteUploadInfo.penColor = penColor;
        noteUploadInfo.penWidth = penWidth;
        noteUploadInfo.markType = markType;
        noteUploadInfo.markMsg = markMsg;
        noteUploadInfo.fr = fr;
        noteUploadInfo.points = new ArrayList<>();
        if (points != null) {
            noteUploadInfo.points.addAll(points);
        }
        return noteUploadInfo;
    }

    public static class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "Point{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }
}
