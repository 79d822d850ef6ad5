/*
 * Pairs a face beauty type with a float value for it.
 */
package com.baidu.eduai.faststore.preview.model;

import com.baidu.ar.face.FaceAr;

public class ArBeautyResInfo {
    public float beautyValue;
    public FaceAr.FaceBeautyType beautyType;
}
