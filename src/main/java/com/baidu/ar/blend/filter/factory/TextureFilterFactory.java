/*
 * Builds a TextureFilter from the texture paths in the config and a folder path derived from the
 * config's style. createFilter returns null when the data is null, the texture list is null or
 * empty, or the style folder path is empty. applyParams does nothing, so the filter cannot be
 * changed after it is created.
 */
package com.baidu.ar.blend.filter.factory;

import android.text.TextUtils;

import com.baidu.ar.blend.filter.configdata.FilterData;
import com.baidu.ar.blend.gpuimage.basefilters.GLFilterBase;
import com.baidu.ar.blend.gpuimage.texture.TextureFilter;
import com.baidu.ar.blend.utils.ResourceUtils;

import java.util.List;
import java.util.Map;

public class TextureFilterFactory implements FilterFactory {
    @Override
    public GLFilterBase createFilter(FilterData data) {
        TextureFilter mTextureFilter = null;
        if (data != null) {
            List<String> texturePathList = data.getTextures();
            String[] texturesPaths = null;
            String style = data.getStyle();
            // The folder path comes from ResourceUtils using the style string, and it must be
            // non-empty for a filter to be built.
            String styleFloderPath = ResourceUtils.getStyleFolderPath(style);
            if (texturePathList != null) {
                texturesPaths = new String[texturePathList.size()];
            }
            if (texturePathList != null && texturesPaths != null) {
                // The array is sized to the list, so toArray fills this same array in place.
                texturePathList.toArray(texturesPaths);
            }

            // Even with texture paths present, an empty folder path yields no filter.
            if (texturePathList == null || texturePathList.size() == 0 || TextUtils.isEmpty(styleFloderPath)) {
                mTextureFilter = null;
            } else {
                mTextureFilter = new TextureFilter(texturesPaths, styleFloderPath);
            }
        }
        return mTextureFilter;
    }

    @Override
    public void applyParams(GLFilterBase filter, Map<String, Object> jsonParams) {

    }
}
