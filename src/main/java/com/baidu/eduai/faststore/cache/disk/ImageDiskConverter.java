/*
 * Serializes ImageInfoFd records into the disk tier's ImageSink: the raw image bytes are written
 * when present, otherwise the file at the record's source path is copied in. Objects or sinks of
 * any other type are ignored.
 */
package com.baidu.eduai.faststore.cache.disk;

import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.im4j.kakacache.common.utils.Utils;
import com.im4j.kakacache.core.cache.disk.converter.IDiskConverter;
import com.im4j.kakacache.core.cache.disk.sink.Sink;
import com.im4j.kakacache.core.cache.disk.source.Source;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * @description：磁盘存储数据序列化
 */
public class ImageDiskConverter implements IDiskConverter {

    @Override
    public void writer(Sink sink, Object o) {
        if (o instanceof ImageInfoFd && sink instanceof ImageSink) {
            ImageInfoFd imageInfoModel = (ImageInfoFd) o;
            ImageSink imageSink = (ImageSink) sink;
            // Bytes take priority; the source path is used only when getData() is null, and
            // nothing is written when both are absent.
            if (imageInfoModel.getData() != null) {
                try {
                    imageSink.write(imageInfoModel.getData(), 0, imageInfoModel.getData().length);
                } catch (IOException e) {
                    // I/O errors are printed and swallowed here, so no exception reaches the cache
                    // core.
                    e.printStackTrace();
                }
            } else if (!Utils.isEmpty(imageInfoModel.getSourcePath())) {
                try {
                    imageSink.writeFile(new File(imageInfoModel.getSourcePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Object load(Source source, Type type) {
        return null;
    }
}
