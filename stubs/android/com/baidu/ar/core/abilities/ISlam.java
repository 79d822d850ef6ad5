/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.core.abilities;

public interface ISlam {

    float[] calModelPosition(float rotation, float[] viewMatrix);

    void insertModel(String modelName, int width, int height, float[] imuMatrix, float rotation);

    void removeAllModel();

    void removeModel(String modelName);

    void resetModel();
}
