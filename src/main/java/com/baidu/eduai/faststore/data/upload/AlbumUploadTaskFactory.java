/*
 * Builds a new AlbumUploadTask around the given task info without starting it.
 */
package com.baidu.eduai.faststore.data.upload;

/**
 * Description: 图片上传任务创建类
 */
public class AlbumUploadTaskFactory {

    public static AlbumUploadTask makeAlbumUploadTask(AlbumUploadTaskInfo taskInfo) {
        return new AlbumUploadTask(taskInfo);
    }

}
