/*
 * Serializable description of one album upload job: the images to process, the job state, and the
 * album, category and space ids that AlbumUploadTask reads and fills in as it runs.
 */
package com.baidu.eduai.faststore.data.upload;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 图片上传任务
 */
public class AlbumUploadTaskInfo implements Serializable {

    public static final int STATE_INIT = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;

    public List<AlbumUploadInfo> uploadList;
    /**
     * 任务状态
     */
    public int taskState = STATE_INIT;
    /**
     * 相册ID
     */
    public String albumId;
    public String categoryId;
    public String spaceId;
}
