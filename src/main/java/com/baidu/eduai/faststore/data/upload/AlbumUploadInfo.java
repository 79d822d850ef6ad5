package com.baidu.eduai.faststore.data.upload;

import com.baidu.eduai.faststore.preview.model.ImageInfoFd;

import java.io.Serializable;

/**
 * One image in an album upload, together with the ids it is stored under and its progress states.
 */
public class AlbumUploadInfo implements Serializable {

    public ImageInfoFd imageInfoFd;

    //空间ID
    public String spaceId;
    //空间名
    public String spaceName;
    //相薄ID
    public String albumId;
    //图像Id
    public String imageId;
    //文件名
    public String fileName;
    //文件类型
    public String type = "image";
    //文件后缀
    public String ext;
    //大小
    public String fileSize;

    //扩展信息
    public String categoryId;

    /**
     * Holds one of the UPLOAD_STATE_* values. Those constants are package-private, so only code in
     * this package can compare against them.
     */
    public int uploadState = UPLOAD_STATE_INIT;

    public int imageOperationState = IMAGE_OPERATION_STATE_INIT;

    static final int UPLOAD_STATE_INIT = 0;//初始状态
    static final int UPLOAD_STATE_SUCCESS = 1;//成功状态
    static final int UPLOAD_STATE_FAILED = 2;//失败状态

    /**
     * Operation states are zero or negative and are kept apart from uploadState.
     */
    public static final int IMAGE_OPERATION_STATE_INIT = 0;
    public static final int IMAGE_OPERATION_STATE_DELETE = -1;
    public static final int IMAGE_OPERATION_STATE_DELETED_FINISH = -2;

    /**
     * Two items are equal when their imageInfoFd values are equal, or when their imageId values
     * are equal and not null or empty. Two null imageInfoFd values count as equal. List indexOf and contains lookups in
     * AlbumUploadManager depend on this rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlbumUploadInfo)) {
            return false;
        }
        AlbumUploadInfo that = (AlbumUploadInfo) o;
        // 图像相同或图像Id相同即视为同一项
        return (this.imageInfoFd != null ? this.imageInfoFd.equals(that.imageInfoFd) : that.imageInfoFd == null)
                || (this.imageId != null && !this.imageId.isEmpty() && this.imageId.equals(that.imageId));
    }

    @Override
    public int hashCode() {
        int result = imageInfoFd != null ? imageInfoFd.hashCode() : 0;
        result = 31 * result + (imageId != null ? imageId.hashCode() : 0);
        return result;
    }
}
