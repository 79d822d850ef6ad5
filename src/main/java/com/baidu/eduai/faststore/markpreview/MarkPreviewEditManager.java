/*
 * Holds the preview page's edit state in one process-wide, lazily created instance. That state is
 * three parallel per-page lists (images, note JSON strings and server image ids), the ids of
 * deleted pages, and album and space details. The image list is read from and written back to
 * ImageDataHolder under imgListId, so initEditData(String, ...) must run before any per-index
 * update or delete. The image loader fills jsons and ids through initJsons and initBitmapIds and
 * then calls initEditData; clearData resets the state for the next preview.
 */
package com.baidu.eduai.faststore.markpreview;

import android.graphics.Bitmap;

import com.baidu.eduai.faststore.data.upload.AlbumUploadInfo;
import com.baidu.eduai.faststore.preview.ImageDataHolder;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.faststore.utils.StringParseUtil;
import com.baidu.eduai.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览页结果保存、存储、获取
 */

public class MarkPreviewEditManager {
    /**
     * Declared volatile so the double-checked creation in getEditManager publishes a fully built
     * instance to every thread.
     */
    private static volatile MarkPreviewEditManager markPreviewEditManager;

    private ImageDataHolder mImageDataHolder;
    private ArrayList<ImageInfoFd> mBitmapCaches;
    private ArrayList<String> mJsons;
    private ArrayList<String> mBitmapIds;
    private ArrayList<String> mDeleteIds;
    private String imgListId;
    public String spaceId;
    public String albumId;
    public String spaceName;
    public boolean isGuideAlbum;//专辑是否为新手专辑
    public int clickNoteIndex;
    public boolean hasModify;//记录笔记页是否被编辑
    public boolean takeMorePhotoModify;//记录拍更多照片后图片是否有编辑
    /**
     * preBitmapSize holds the image count from the previous initEditData call and curBitmapSize
     * the count from the latest one.
     */
    public int preBitmapSize;
    public int curBitmapSize;
    private ArrayList<AlbumUploadInfo> albumUploadInfos;
    public boolean isMakepreviewFromGuide;

    /**
     * Starts with the strings empty, clickNoteIndex at -1 and all lists empty; clearData restores
     * the same values.
     */
    private MarkPreviewEditManager() {
        spaceId = "";
        albumId = "";
        spaceName = "";
        clickNoteIndex = -1;
        mImageDataHolder = ImageDataHolder.getInstance();
        mBitmapCaches = new ArrayList<>();
        mJsons = new ArrayList<>();
        mBitmapIds = new ArrayList<>();
        mDeleteIds = new ArrayList<>();
    }

    /**
     * The null check is repeated inside the lock, so threads racing on first use still create just
     * one instance.
     */
    public static MarkPreviewEditManager getEditManager() {
        if (markPreviewEditManager == null) {
            synchronized (MarkPreviewEditManager.class) {
                if (markPreviewEditManager == null) {
                    markPreviewEditManager = new MarkPreviewEditManager();
                }
            }
        }
        return markPreviewEditManager;
    }

    /**
     * 初始化编辑数据
     * 预览图的个数和json的个数不一致：需要补全
     *
     * @param imgListId
     * @param jsons
     * @param imageIds
     */
    public void initEditData(String imgListId, ArrayList<String> jsons, ArrayList<String> imageIds) {
        this.imgListId = imgListId;
        mBitmapCaches = mImageDataHolder.getData(imgListId, true);
        if (mBitmapCaches != null) {
            Logger.e("bitmapCaches size:" + mBitmapCaches.size());
        }
        if (mBitmapCaches != null) {
            // Shifts the old count into preBitmapSize before recording the new one, so both counts
            // stay available after a reload.
            preBitmapSize = curBitmapSize;
            curBitmapSize = mBitmapCaches.size();
        }

        if (mBitmapCaches != null) {
            // Pads the JSON list to the image count. If the passed list is empty, one "" is
            // appended to the existing mJsons per image. If mJsons already matches the image
            // count, the passed list replaces it. Otherwise the loop tops mJsons up, for example
            // from 1 entry to 3 images by adding 2 empty strings. A longer mJsons is left as it
            // is.
            if (jsons.size() == 0 && mBitmapCaches.size() > 0) {
                for (int i = 0; i < mBitmapCaches.size(); i++) {
                    mJsons.add("");
                }
            } else if (mJsons.size() == mBitmapCaches.size()) {
                mJsons = jsons;
            } else {
                for (int i = mBitmapCaches.size() - mJsons.size(); i > 0; i--) {
                    mJsons.add("");
                }
            }

            // The same padding rule is applied to the image-id list, so index i refers to the same
            // page in all three lists.
            if (imageIds.size() == 0 && mBitmapCaches != null && mBitmapCaches.size() > 0) {
                for (int i = 0; i < mBitmapCaches.size(); i++) {
                    mBitmapIds.add("");
                }
            } else if (mBitmapCaches != null && mBitmapIds.size() == mBitmapCaches.size()) {
                mBitmapIds = imageIds;
            } else if (mBitmapCaches != null) {
                for (int i = mBitmapCaches.size() - mBitmapIds.size(); i > 0; i--) {
                    mBitmapIds.add("");
                }
            }

            Logger.e("jsonSize:" + jsons.size() + "\tmBitmapIds: " + mBitmapIds.size());
        }
    }

    /**
     * Appends the given number of empty slots to all three lists, with null placeholder images, so
     * the lists stay parallel. mBitmapCaches must be non-null.
     */
    public void initEditData(int index) {
        for (int i = 0; i < index; i++) {
            mJsons.add("");
            mBitmapIds.add("");
            mBitmapCaches.add(null);
        }
    }

    /**
     * Stores the caller's list itself, so later changes made through either reference are shared.
     */
    public void initJsons(ArrayList<String> jsons) {
        this.mJsons = jsons;
    }

    public void initBitmapIds(ArrayList<String> bIds) {
        this.mBitmapIds = bIds;
    }

    /**
     * The index must already exist (ArrayList.set throws otherwise), which is why initEditData
     * pads the lists first.
     */
    public void updateJsonByIndex(int index, String json) {
        mJsons.set(index, json);
        Logger.e("updateJsonByIndex");
    }

    /**
     * Removes the slot at the same index from all three lists to keep them aligned. It records the
     * removed server id once, storing "" for null, writes the shortened image list back to
     * ImageDataHolder and marks the note as modified.
     */
    public void deleteData(int index) {
        String removeImageIds = mBitmapIds.remove(index);
        if (!mDeleteIds.contains(removeImageIds)) {
            mDeleteIds.add(removeImageIds == null ? "" : removeImageIds);
        }
        mJsons.remove(index);
        mBitmapCaches.remove(index);
        mImageDataHolder.saveData(imgListId, mBitmapCaches);
        hasModify = true;
    }

    public void removeDeleteId(String id) {
        mDeleteIds.remove(id);
    }

    /**
     * Wraps the bitmap with its width and height, replaces the slot and saves the list. The bitmap
     * must not be null.
     */
    public void updateBitmapByIndex(int index, Bitmap bitmap) {
        ImageInfoFd imageInfoFd = new ImageInfoFd(bitmap, bitmap.getWidth(), bitmap.getHeight());
        mBitmapCaches.set(index, imageInfoFd);
        mImageDataHolder.saveData(imgListId, mBitmapCaches);
        Logger.e("updateBitmapByIndex");
    }

    public String getJsonByIndex(int index) {
        return mJsons.get(index);
    }

    public ArrayList<String> getJsons() {
        return mJsons;
    }

    public ArrayList<String> getBitmapIds() {
        return mBitmapIds;
    }

    public ArrayList<ImageInfoFd> getBitmaps() {
        return mBitmapCaches;
    }

    /**
     * Returns null only when the list is null or the index is past its end; a negative index still
     * throws.
     */
    public Bitmap getBitmapByIndex(int index) {
        return (mBitmapCaches == null || mBitmapCaches.size() <= index) ? null : mBitmapCaches.get(index).getBitmap();
    }

    /**
     * Resets album, space and edit fields and empties every list. imgListId, the size counters,
     * takeMorePhotoModify and isMakepreviewFromGuide are left unchanged.
     */
    public void clearData() {
        spaceId = "";
        albumId = "";
        spaceName = "";
        isGuideAlbum = false;
        hasModify = false;
        clickNoteIndex = -1;
        mJsons.clear();
        mBitmapIds.clear();
        mDeleteIds.clear();
        if (mBitmapCaches != null) mBitmapCaches.clear();
        if (albumUploadInfos != null) albumUploadInfos.clear();
        mImageDataHolder.getData(imgListId, false);
    }

    public int getBitmapSize() {
        return mBitmapCaches.size();
    }

    public ArrayList<ImageInfoFd> getImgListById() {
        return mBitmapCaches;
    }

    public ArrayList<String> getDeleteIds() {
        return mDeleteIds;
    }

    public boolean hasModify() {
        return hasModify;
    }

    /**
     * A space counts as existing only when spaceId parses to a positive number.
     */
    public boolean isExistInSpace() {
        return StringParseUtil.parseInt(spaceId) > 0;
    }

    public void addAlbumInfo(AlbumUploadInfo albumInfo) {
        if (albumUploadInfos == null) {
            albumUploadInfos = new ArrayList<AlbumUploadInfo>();
        }
        albumUploadInfos.add(albumInfo);
    }

    public void addAlbumInfos(List<AlbumUploadInfo> albumInfos) {
        if (albumUploadInfos == null) {
            albumUploadInfos = new ArrayList<>();
        }
        this.albumUploadInfos.addAll(albumInfos);
    }

    /**
     * Finds the stored entry equal to the given one using AlbumUploadInfo.equals. It copies that
     * entry's imageId onto the given object and returns it. The object comes back unchanged if
     * there is no match, and null is returned if either the argument or the stored list is null.
     */
    public AlbumUploadInfo updateUploadedImageId(AlbumUploadInfo albumUploadInfo) {
        if (albumUploadInfo == null || albumUploadInfos == null) {
            return null;
        }
        int index = albumUploadInfos.indexOf(albumUploadInfo);
        if (index != -1) {
            AlbumUploadInfo oldInfo = albumUploadInfos.get(index);
            albumUploadInfo.imageId = oldInfo.imageId;
        }
        return albumUploadInfo;
    }
}
