/*
 * Holds the pose detector's parameters on MdlParams, using the builder type passed to super; items
 * is an unchecked list stored and returned as the same object.
 */
package com.baidu.ar.pose;

import com.baidu.ar.core.builders.DetectorBuilder;
import com.baidu.ar.mdlcontrol.detector.MdlParams;

import java.util.ArrayList;

/**
 * 人体关键点
 */
public class PoseParams extends MdlParams {

    private ArrayList<Object> items;

    public PoseParams() {
        super(DetectorBuilder.Type.GESTURE);
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }
}
