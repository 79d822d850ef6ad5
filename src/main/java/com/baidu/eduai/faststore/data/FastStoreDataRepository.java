/*
 * Hands fast-store notebook and note requests to two network sources: one for user notebook spaces
 * and one for notes, albums and their images. Each public method passes its arguments straight
 * through. It wraps the caller's callback in an anonymous callback that relays success or failure,
 * and drops the result when the caller passed null. The history list call is the only one that
 * changes a response on its way back, since it may put a guide item at the head of the first page.
 * Several helpers reuse the general upload and delete calls by sending an empty string for one id
 * or an empty image.
 */
package com.baidu.eduai.faststore.data;

import com.baidu.eduai.faststore.home.model.AlbumInfo;
import com.baidu.eduai.faststore.home.model.HistoryNoteInfo;
import com.baidu.eduai.faststore.home.model.LastNoteListRspInfo;
import com.baidu.eduai.faststore.home.model.MountAlbumRspInfo;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumRspInfo;
import com.baidu.eduai.faststore.home.utils.NoteGuideUtil;
import com.baidu.eduai.faststore.model.UploadSuccessInfo;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.sdk.http.constant.ResponseCodeEnum;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.util.ArrayList;

/**
 * Built lazily through getInstance, and the private constructor keeps other classes from making a
 * second copy.
 */
public class FastStoreDataRepository {

    /**
     * Volatile, so a thread that reads a non-null value in the unlocked first check of getInstance
     * also sees the fields the constructor set.
     */
    private static volatile FastStoreDataRepository sInstance = null;
    /**
     * Serves notebook listing, default notebook creation and quick upload; it is set once in the
     * constructor.
     */
    private UserSpaceOperatorNetDataSource mUserSpaceNetSource;
    /**
     * Serves note, album, image, delete and sort requests; it is set once in the constructor.
     */
    private NoteNetDataSource mNoteNetSource;

    public static FastStoreDataRepository getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (sInstance == null) {
            synchronized (FastStoreDataRepository.class) {
                if (sInstance == null) {
                    sInstance = new FastStoreDataRepository();
                }
            }
        }
        return sInstance;
    }

    private FastStoreDataRepository() {
        // Both sources come from their own getInstance methods, called once when this singleton is
        // built.
        mUserSpaceNetSource = UserSpaceOperatorNetDataSource.getInstance();
        mNoteNetSource = NoteNetDataSource.getInstance();
    }

    /**
     * 获取笔记本
     */
    public void getUserSpaceList(final ILoadDataCallback<DataResponseInfo<UserSpaceInfo>> callback) {
        // The wrapper relays both outcomes unchanged, and the null checks let a caller pass null
        // to fire the request and ignore its result.
        mUserSpaceNetSource.getUserSpaceList(new ILoadDataCallback<DataResponseInfo<UserSpaceInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<UserSpaceInfo> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<UserSpaceInfo> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 创建默认笔记本
     */
    public void createDefaultSpace(final ILoadDataCallback<DataResponseInfo<UserSpaceInfo.UserSpace>> callback) {
        mUserSpaceNetSource.createDefaultSpace(new ILoadDataCallback<DataResponseInfo<UserSpaceInfo.UserSpace>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<UserSpaceInfo.UserSpace> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<UserSpaceInfo.UserSpace> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 快速存入笔记本
     */
    public void uploadFile(UserSpaceInfo.UserSpace userSpace, byte[] image, String noteJsonInfo, final ILoadDataCallback<DataResponseInfo<UploadSuccessInfo>> callback) {
        // The image bytes and the note JSON go to the space source together with the target
        // notebook, and the response is relayed as it came.
        mUserSpaceNetSource.uploadFile(userSpace, image, noteJsonInfo, new ILoadDataCallback<DataResponseInfo<UploadSuccessInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<UploadSuccessInfo> dataRsp) {
                if (callback != null) {
                    callback.onLoadedSuccess(dataRsp);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<UploadSuccessInfo> errRsp) {
                if (callback != null) {
                    callback.onLoadedFailed(errRsp);
                }
            }
        });
    }

    /**
     * 获取最近笔记
     */
    public void getRecentNotes(int pn, int rn, final ILoadDataCallback<DataResponseInfo<LastNoteListRspInfo>> callback) {
        // pn and rn are forwarded unchanged; nothing here adds a guide item to recent notes,
        // unlike getNotesList.
        mNoteNetSource.getRecentNotes(pn, rn, new ILoadDataCallback<DataResponseInfo<LastNoteListRspInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<LastNoteListRspInfo> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<LastNoteListRspInfo> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 获取笔记详情
     */
    public void getNoteDetail(String albumId, String spaceId, final ILoadDataCallback<DataResponseInfo<NoteDetailInfo>> callback) {
        mNoteNetSource.getNoteDetail(albumId, spaceId, new ILoadDataCallback<DataResponseInfo<NoteDetailInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<NoteDetailInfo> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<NoteDetailInfo> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 更新笔记详情
     */
    public void updateNoteDetail(String resourceId, String spaceId, String noteId, String noteJson, final ILoadDataCallback<DataResponseInfo<Object>> callback) {
        // The note JSON is sent with the resource, space and note ids, and the success body is
        // typed as Object, so the repository reads nothing from it.
        mNoteNetSource.updateNoteDetail(resourceId, spaceId, noteId, noteJson, new ILoadDataCallback<DataResponseInfo<Object>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<Object> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<Object> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 笔记历史列表
     */
    public void getNotesList(final int pn, int rn, String sourceFrom, String sourceFormat, final ILoadDataCallback<DataResponseInfo<HistoryNoteInfo>> callback) {
        // pn is final because the anonymous callback reads it later to decide whether the guide
        // item belongs on this page.
        mNoteNetSource.getNotesList(pn, rn, sourceFrom, sourceFormat, new ILoadDataCallback<DataResponseInfo<HistoryNoteInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<HistoryNoteInfo> data) {
                if (callback != null) {
                    // The guide is only added when a callback exists, so a null callback leaves
                    // the response untouched. For example, pn 1 with the guide neither inserted
                    // nor closed gives a list whose index 0 is the guide item.
                    data.data = addNoteGuideNoteInfo(data.data, pn);
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<HistoryNoteInfo> data) {
                if (callback != null) {
                    // A failure carrying the unknown-host code is relayed without the guide item.
                    // Any other failure on page one still gets it, so the list shown after such an
                    // error can begin with the guide.
                    if (data.error != ResponseCodeEnum.UNKNOWN_HOST.code()) {
                        data.data = addNoteGuideNoteInfo(data.data, pn);
                        callback.onLoadedFailed(data);
                    } else {
                        callback.onLoadedFailed(data);
                    }
                }
            }
        });
    }

    /**
     * Puts the note guide entry at the head of a history page by changing the list of the given
     * object in place, and returns that object, or a new one when none was given and the guide is
     * due.
     */
    private HistoryNoteInfo addNoteGuideNoteInfo(HistoryNoteInfo historyNoteInfo, int pn) {
        // Only the first page gets the item, and only while the guide has been neither inserted
        // nor closed, as on the logged-out home page; later pages are appended below it.
        if (pn == 1 && !NoteGuideUtil.hasNoteGuideInsert() && !FastStorePrefUtils.isNewGuideClose()) {
            // A null body is replaced by an empty object so the guide can still be shown, for
            // example when a failed request brought no data.
            if (historyNoteInfo == null) {
                historyNoteInfo = new HistoryNoteInfo();
            }
            // A missing list is created the same way, and an existing list keeps its server items
            // after the insert.
            if (historyNoteInfo.list == null) {
                historyNoteInfo.list = new ArrayList<>();
            }
            // Inserting at index 0 moves each server item one place down, so a page of 10 items
            // becomes 11 with the guide first.
            historyNoteInfo.list.add(0, NoteGuideUtil.createNoteGuideItem());
        }
        // When the guide is not due, the argument comes back untouched, null included.
        return historyNoteInfo;
    }

    /**
     * 挂载笔记到笔记本
     */
    public void mountAlbumToSpace(String albumId, String spaceId, String categoryId, String sortDetail, String originSpaceId, final ILoadDataCallback<DataResponseInfo<MountAlbumRspInfo>> callback) {
        // The five strings are forwarded unchanged and in the same order, and the response is
        // relayed as it came.
        mNoteNetSource.mountAlbumToSpace(albumId, spaceId, categoryId, sortDetail, originSpaceId, new ILoadDataCallback<DataResponseInfo<MountAlbumRspInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<MountAlbumRspInfo> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<MountAlbumRspInfo> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 删除笔记
     */
    public void deleteAlbum(String albumId, String spaceId, final ILoadDataCallback<DataResponseInfo<Object>> callback) {
        // Passes an empty image id, so the shared delete request carries only the album id.
        deleteSpaceContent(albumId, "", spaceId, callback);
    }

    /**
     * 删除笔记图片
     */
    public void deleteAlbumPicture(String imageId, String spaceId, final ILoadDataCallback<DataResponseInfo<Object>> callback) {
        // The mirror case of deleteAlbum: an empty album id, so only the image id is sent.
        deleteSpaceContent("", imageId, spaceId, callback);
    }

    /**
     * Shared by deleteAlbum and deleteAlbumPicture, which each fill one id and pass an empty
     * string for the other.
     */
    public void deleteSpaceContent(String albumId, String imageId, String spaceId, final ILoadDataCallback<DataResponseInfo<Object>> callback) {
        mNoteNetSource.deleteSpaceContent(albumId, imageId, spaceId, new ILoadDataCallback<DataResponseInfo<Object>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<Object> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<Object> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 创建空笔记
     */
    public void albumCreate(final ILoadDataCallback<DataResponseInfo<AlbumInfo>> callback) {
        // Takes no arguments, and the created note comes back as the AlbumInfo in the success
        // response.
        mNoteNetSource.albumCreate(new ILoadDataCallback<DataResponseInfo<AlbumInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<AlbumInfo> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<AlbumInfo> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 上传笔记图片
     */
    public void uploadAlbumFile(byte[] image, String ext, String albumId, String imageId, String spaceId, final ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>> callback) {
        // The byte-array variant, which updateAlbumFile and one addAlbumFile overload route
        // through.
        mNoteNetSource.uploadAlbumFile(image, ext, albumId, imageId, spaceId, new ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<UploadAlbumRspInfo> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<UploadAlbumRspInfo> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 上传笔记图片
     */
    public void uploadAlbumFile(String path, String ext, String albumId, String imageId, String spaceId, final ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>> callback) {
        // Sends a path string instead of bytes, so reading the file is left to the note source.
        mNoteNetSource.uploadAlbumFile(path, ext, albumId, imageId, spaceId, new ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<UploadAlbumRspInfo> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<UploadAlbumRspInfo> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }

    /**
     * 更新笔记图片信息，不上传图片数据
     */
    public void updateAlbumFile(String ext, String albumId, String imageId, String spaceId, final ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>> callback) {
        // Sends a zero-length byte array, so the request carries ext and ids with no image data.
        uploadAlbumFile(new byte[0], ext, albumId, imageId, spaceId, callback);
    }

    /**
     * 追加笔记图片
     */
    public void addAlbumFile(byte[] image, String ext, String albumId, String spaceId, final ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>> callback) {
        // Passes an empty image id, so the upload names no existing image in the album.
        uploadAlbumFile(image, ext, albumId, "", spaceId, callback);
    }

    /**
     * 追加笔记图片
     */
    public void addAlbumFile(String path, String ext, String albumId, String spaceId, final ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>> callback) {
        // The same as the byte-array overload, but it sends a file path.
        uploadAlbumFile(path, ext, albumId, "", spaceId, callback);
    }

    /**
     * 笔记排序
     */
    public void albumSort(String albumId, String sortDetail, final ILoadDataCallback<DataResponseInfo<Object>> callback) {
        // sortDetail is forwarded as an opaque string, and this repository does not parse it.
        mNoteNetSource.albumSort(albumId, sortDetail, new ILoadDataCallback<DataResponseInfo<Object>>() {
            @Override
            public void onLoadedSuccess(DataResponseInfo<Object> data) {
                if (callback != null) {
                    callback.onLoadedSuccess(data);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<Object> data) {
                if (callback != null) {
                    callback.onLoadedFailed(data);
                }
            }
        });
    }
}
