/*
 * Builds detectors by class name through reflection, so a detector module only needs to be present
 * at runtime. build maps a Type to two fully qualified names, one for the params class and one for
 * the detector class. It checks that the given params object is an instance of that params class,
 * creates the detector, and passes the params to it with setInitParam. Any failure is logged and
 * build returns null, so callers must check the result.
 */
package com.baidu.ar.core.builders;

import android.util.Log;

import com.baidu.ar.core.detector.IDetector;
import com.baidu.ar.core.utils.ReflectionUtils;

public class DetectorBuilder {

    /**
     * Each constant needs a matching branch in both detectorNameForType and paramsNameForType. A
     * constant missing from either one maps to "invalid", and build then returns null.
     */
    public enum Type {
        TRACK2D,
        RECG,
        BGSEG,
        SLAM,
        GESTURE,
        StyleFilter,
        FACE,
        STRETCH,
        POSE,
        CLOUD,
        LOGO,
        DISTORT,
    }

    private static final String TAG = "DetectorBuilder";

    /**
     * Returns null when the params class cannot be loaded or when params is not an instance of it;
     * this includes a null params. For example, Type.FACE with a FaceParams object (or a subclass
     * of it) yields a FaceDetector that has already been given those params.
     */
    public static IDetector build(DetectorParams params, Type type) {
        IDetector detector = null;

        try {
            // Loading the params class first means the type check below can run against the real
            // class. A module absent at runtime, or an unmapped type resolving to "invalid",
            // throws ClassNotFoundException and ends up in the catch below.
            Class paramsClazz = Class.forName(paramsNameForType(type));

            // The check runs before any detector is created, so a mismatched params object never
            // causes a detector to be instantiated.
            if (paramsClazz.isInstance(params)) {
                detector = (IDetector) ReflectionUtils.getNewInstance(detectorNameForType(type));
                // The detector receives its init params here, before the caller has a chance to
                // call setup on it.
                detector.setInitParam(params);
            } else {
                Log.e(TAG, "params is not an instance of the ParamsClass");
            }
        } catch (ClassNotFoundException e) {
            // Both the params-class lookup and the detector-class lookup report through this one
            // message, so the log does not say which class was missing.
            Log.e(TAG, "class not found for detector/params");
        }

        return detector;
    }

    /**
     * Falls through the conditional chain in order, and the first matching type wins. A null or
     * unmapped type returns "invalid".
     */
    private static String detectorNameForType(Type type) {
        return (type == Type.TRACK2D) ? "com.baidu.ar.track2d.business.detector.Track2DDetector"
                : (type == Type.RECG) ? "com.baidu.ar.recg.detector.RecgDetector"
                        : (type == Type.BGSEG) ? "com.baidu.ar.bgseg.BgSegDetector"
                                : (type == Type.SLAM)
                                        ? "com.baidu.ar.slam.business.detector." + "SlamDetector"
                                        : (type == Type.GESTURE) ? "com.baidu.ar.gesture.GestureDetector"
                                                : (type == Type.STRETCH) ? "com.baidu.ar.stretch.StretchDetector"
                                                        : (type == Type.POSE) ? "com.baidu.ar.pose.PoseDetector"
                                                                : (type == Type.StyleFilter)
                                                                        ? "com.baidu.ar.stylefilter." + "StyleFilterDetector"
                                                                        : (type == Type.FACE)
                                                                                ? "com.baidu.ar.face.detector." + "FaceDetector"
                                                                                : (type == Type.CLOUD)
                                                                                        ? "com.baidu.ar.cloud.detector." + "CloudDetector"
                                                                                        : (type == Type.LOGO)
                                                                                                ? "com.baidu.ar.logo.detector." + "LogoDetector"
                                                                                                : (type == Type.DISTORT)
                                                                                                        ? "com.baidu.ar.distort.DistortDetector"
                                                                                                        : "invalid";
    }

    /**
     * Follows the same rule as detectorNameForType, and the two chains must stay paired type by
     * type.
     */
    private static String paramsNameForType(Type type) {
        return (type == Type.TRACK2D) ? "com.baidu.ar.track2d.business.detector.Track2DParams"
            : (type == Type.RECG) ? "com.baidu.ar.recg.detector.RecgParams"
                    : (type == Type.BGSEG) ? "com.baidu.ar.bgseg.BgSegParams"
                            : (type == Type.SLAM) ? "com.baidu.ar.slam.business.detector." + "SlamParams"
                                    : (type == Type.GESTURE) ? "com.baidu.ar.gesture.GestureParams"
                                            : (type == Type.STRETCH) ? "com.baidu.ar.stretch.StretchParams"
                                                    : (type == Type.POSE) ? "com.baidu.ar.pose.PoseParams"
                                                            : (type == Type.StyleFilter)
                                                                    ? "com.baidu.ar.stylefilter." + "StyleFilterParams"
                                                                    : (type == Type.FACE)
                                                                            ? "com.baidu.ar.face.detector." + "FaceParams"
                                                                            : (type == Type.CLOUD)
                                                                                    ? "com.baidu.ar.cloud.detector." + "CloudParams"
                                                                                    : (type == Type.LOGO)
                                                                                            ? "com.baidu.ar.logo.detector." + "LogoParams"
                                                                                            : (type == Type.DISTORT)
                                                                                                    ? "com.baidu.ar.distort.DistortParams"
                                                                                                    : "invalid";
    }
}
