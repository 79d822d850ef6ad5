package com.baidu.eduai.faststore.data.api;

import com.baidu.eduai.faststore.home.model.AlbumInfo;
import com.baidu.eduai.faststore.home.model.HistoryNoteInfo;
import com.baidu.eduai.faststore.home.model.LastNoteListRspInfo;
import com.baidu.eduai.faststore.home.model.MountAlbumRspInfo;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumRspInfo;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * Declares the Retrofit endpoints for notes and albums. They cover listing a user's notes and
 * recent uploads, reading note detail, uploading album images, creating, deleting, sorting and
 * mounting albums, and adding note details. Every endpoint is a POST that takes the caller's
 * header map, and most take a prepared JSON RequestBody. Each method returns a Call of
 * DataResponseInfo that the caller must enqueue or execute; invoking the method sends nothing. The
 * upload endpoint has two overloads: one takes named parts, the other takes a whole multipart
 * body.
 */
public interface NoteApiService {
    /**
     * 获取个人笔记资源
     *
     * @param headerHashMap 通用参数
     */
    @POST("api/n/eduspace/resource/user-resource-list")
    Call<DataResponseInfo<HistoryNoteInfo>> getNoteList(@HeaderMap Map<String, String> headerHashMap, @Body RequestBody body);

    /**
     * 获取最近记录
     */
    @POST("api/n/eduspace/resource/user-upload-relation-list")
    Call<DataResponseInfo<LastNoteListRspInfo>> getRecentNotes(@HeaderMap Map<String, String> headerHashMap, @Body RequestBody body);

    /**
     * 获取笔记详情信息
     */
    @POST("api/n/resource/album/detail")
    Call<DataResponseInfo<NoteDetailInfo>> getNoteDetail(@HeaderMap Map<String, String> headerHashMap, @Body RequestBody body);

    /**
     * 上传图像文件
     */
    @Multipart
    @POST("api/n/resource/album/upload")
    Call<DataResponseInfo<UploadAlbumRspInfo>> uploadAlbumFile(@HeaderMap Map<String, String> headerHashMap,
                                                                 @QueryMap Map<String, String> queryMap,
                                                                 @Part MultipartBody.Part mul,
                                                                 @Part("file_name") RequestBody rFileName,
                                                                 @Part("type") RequestBody type,
                                                                 @Part("ext") RequestBody ext,
                                                                 @Part("file_size") RequestBody fileSize,
                                                                 @Part("space_id") RequestBody spaceId,
                                                                 @Part("album_id") RequestBody albumId,
                                                                 @Part("image_id") RequestBody imageId);

    /**
     * This overload has no Multipart annotation and sends the caller's MultipartBody as the raw
     * body. The caller therefore builds every part, and the boundary and content type come from
     * that body. It targets the same path as the part-based overload above; the two differ only in
     * who assembles the form, so part names here must be set by the caller to match.
     */
    @POST("api/n/resource/album/upload")
    Call<DataResponseInfo<UploadAlbumRspInfo>> uploadAlbumFile(@HeaderMap Map<String, String> headerHashMap,
                                                                 @QueryMap Map<String, String> queryMap,
                                                                 @Body MultipartBody body);

    /**
     * 创建或添加到相薄文件
     */
    @POST("api/n/resource/album/create")
    Call<DataResponseInfo<AlbumInfo>> albumCreate(@HeaderMap Map<String, String> headerHashMap, @Body RequestBody body);

    /**
     * 删除相册文件接口
     */
    @POST("api/n/resource/album/delete")
    Call<DataResponseInfo<Object>> deleteAlbum(@HeaderMap Map<String, String> headerHashMap, @Body RequestBody body);

    /**
     * 相册位置存储接口
     */
    @POST("api/n/resource/album/sort")
    Call<DataResponseInfo<Object>> albumSort(@HeaderMap Map<String, String> headerHashMap, @Body RequestBody body);

    /**
     * 挂载相薄接口
     */
    @POST("api/n/eduspace/resource/mount-album")
    Call<DataResponseInfo<MountAlbumRspInfo>> mountAlbumToSpace(@HeaderMap Map<String, String> headerHashMap, @Body RequestBody body);

    /**
     * 上传笔记详情信息
     */
    @POST("api/n/eduspace/note/add")
    Call<DataResponseInfo<Object>> updateNoteDetail(@HeaderMap Map<String, String> headerHashMap, @Body RequestBody body);

}
