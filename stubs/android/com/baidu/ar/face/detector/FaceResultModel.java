// Stand-in for the Baidu AR SDK's FaceResultModel (outside SDK): one face detection result.
package com.baidu.ar.face.detector;

import com.baidu.ar.face.FaceAlgoData;

public class FaceResultModel {

    // Read by the repo's FaceAr; no face algorithm here.
    public FaceAlgoData getFaceAlgoData() {
        return null;
    }
}
