/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.parser;

import com.baidu.ar.bean.TrackRes;

public class ParserJson {

    public static TrackRes parseCaseConfig(String folderPath, String defaultJsonPath, String targetJsonPath) {
        return null;
    }
}
