/*
 * Source handed out by ImageDiskStorage.load for every key; it keeps no state, both reads report
 * 0, and close does nothing.
 */
package com.baidu.eduai.faststore.cache.disk;

import com.im4j.kakacache.core.cache.disk.source.Source;

import java.io.IOException;

/**
 * @description：磁盘读取源（空实现）
 * @className: com.baidu.eduai.faststore.cache.disk.ImageSource
 */
public class ImageSource implements Source {
    @Override
    public int read() throws IOException {
        return 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        return 0;
    }

    @Override
    public void close() throws IOException {

    }
}
