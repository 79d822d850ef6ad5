/*
 * Exposes note and album endpoints through one lazily created instance. Each public method builds
 * a signed request and reports the outcome asynchronously to an ILoadDataCallback. Every request
 * starts from the shared header and body maps from CommonRequestHelper and adds its own fields.
 * The map is signed with SignatureHelper, and only then is the signature stored as api_sign, so it
 * never covers itself. JSON endpoints send the signed map as the request body, while the two
 * upload overloads pass it alongside multipart parts holding the image and its metadata. Transport
 * failures are reshaped into the same DataResponseInfo used for server errors, so callers only
 * handle onLoadedSuccess and onLoadedFailed.
 */
package com.baidu.eduai.faststore.data;

import android.text.TextUtils;

import com.baidu.eduai.faststore.data.api.NoteApiService;
import com.baidu.eduai.faststore.home.model.AlbumInfo;
import com.baidu.eduai.faststore.home.model.HistoryNoteInfo;
import com.baidu.eduai.faststore.home.model.LastNoteListRspInfo;
import com.baidu.eduai.faststore.home.model.MountAlbumRspInfo;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumRspInfo;
import com.baidu.eduai.faststore.net.CommonRequestHelper;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.sdk.http.EduAiRetrofitHelper;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.baidu.eduai.sdk.http.net.DataResponseCallback;
import com.baidu.eduai.sdk.http.net.ResponseException;
import com.baidu.eduai.sdk.http.utils.ParamsUtils;
import com.baidu.eduai.sdk.http.utils.SignatureHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * 异步从网络获取笔记的数据源.
 */
public class NoteNetDataSource {

    /**
     * Held in a volatile field so the double-checked lock in getInstance cannot publish a partly
     * constructed instance to another thread.
     */
    private static volatile NoteNetDataSource sInstance;
    /**
     * Retrofit proxy created once in the constructor and shared by every request method; nothing
     * replaces it afterwards, so all calls go to the same base URL.
     */
    private NoteApiService mApiService;

    /**
     * Returns the single shared instance, creating it on first use; the unlocked first null check
     * keeps every later call free of synchronization.
     */
    public static NoteNetDataSource getInstance() {
        if (sInstance == null) {
            synchronized (NoteNetDataSource.class) {
                // Second check inside the lock: two threads can both pass the outer null test, and
                // only the first one to take the lock may construct, otherwise two services would
                // exist.
                if (sInstance == null) {
                    sInstance = new NoteNetDataSource();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance; the base URL fixed here
     * is the root that every NoteApiService endpoint resolves against.
     */
    private NoteNetDataSource() {
        String rootUrl = "https://study.example";
        // The service interface is turned into a working client once here, so building a request
        // later costs no reflection setup.
        mApiService = EduAiRetrofitHelper.newRetrofitService(rootUrl, NoteApiService.class);
    }

    /**
     * 获取最近笔记
     * @param pn 第几页
     * @param rn 条数.
     * @param callback 获取结果后的回调.
     */
    public void getRecentNotes(int pn, int rn,
                               final ILoadDataCallback<DataResponseInfo<LastNoteListRspInfo>> callback) {
        // Both maps are obtained fresh for each call, so fields added by one request never appear
        // in another.
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // type and has_notes are constant for this endpoint; only pn and rn vary, and they are
        // turned into strings because the signed map holds only string values.
        paramMap.put("type", "1");
        paramMap.put("has_notes", "0");
        paramMap.put("pn", "" + pn);
        paramMap.put("rn", "" + rn);
        // Signing must come after every request field is in the map and before api_sign is added:
        // a field put after this line would reach the server without being covered by the
        // signature.
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        // The signed map, api_sign included, is turned into a JSON body; the headers travel
        // separately and are not part of the signature.
        Call<DataResponseInfo<LastNoteListRspInfo>> call = mApiService.getRecentNotes(headMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        // enqueue returns at once and the request runs asynchronously; exactly one of the three
        // overrides below delivers the outcome later.
        call.enqueue(new DataResponseCallback<LastNoteListRspInfo>() {

            // The parsed response goes to the caller unchanged; any inspection of its error field
            // is left to the caller.
            @Override
            public void onSuccess(Call<DataResponseInfo<LastNoteListRspInfo>> call,
                                  DataResponseInfo<LastNoteListRspInfo> rspBody) {
                if (callback != null) {
                    callback.onLoadedSuccess(rspBody);
                }
            }

            // The server answered but reported an error; its body already carries error and
            // errmsg, so it is forwarded as is.
            @Override
            public void onError(Call<DataResponseInfo<LastNoteListRspInfo>> call,
                                DataResponseInfo<LastNoteListRspInfo> errorBody) {
                if (callback != null) {
                    callback.onLoadedFailed(errorBody);
                }
            }

            // No server body exists for a transport failure, so a fresh DataResponseInfo is filled
            // with the exception's code and message; the caller then sees the same shape as in
            // onError, with data left unset.
            @Override
            public void onFailure(Call<DataResponseInfo<LastNoteListRspInfo>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<LastNoteListRspInfo> errorBody = new DataResponseInfo<LastNoteListRspInfo>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     *  获取历史笔记列表
     * @param pn 第几页
     * @param rn 条数.
     * @param source_from 文件来源.
     * @param source_format 文件类型.
     * @param callback 获取结果后的回调.
     */
    public void getNotesList(int pn, int rn, String source_from,
                             String source_format,
                             final ILoadDataCallback<DataResponseInfo<HistoryNoteInfo>> callback) {
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // source_from and source_format are stored as given, with no empty check, unlike the id
        // handling in mountAlbumToSpace.
        paramMap.put("source_from", source_from);
        paramMap.put("source_format", source_format);
        paramMap.put("pn", "" + pn);
        paramMap.put("rn", "" + rn);

        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        Call<DataResponseInfo<HistoryNoteInfo>> call = mApiService.getNoteList(headMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        call.enqueue(new DataResponseCallback<HistoryNoteInfo>() {

            @Override
            public void onSuccess(Call<DataResponseInfo<HistoryNoteInfo>> call,
                                  DataResponseInfo<HistoryNoteInfo> rspBody) {
                if (callback != null) {
                    // Logging sits inside the null-callback guard, so nothing is logged for a
                    // request made without a callback.
                    Logger.d("notelist rspBody %s", rspBody.data);
                    callback.onLoadedSuccess(rspBody);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<HistoryNoteInfo>> call,
                                DataResponseInfo<HistoryNoteInfo> errorBody) {
                if (callback != null) {
                    // On a server error only the data part is logged; error and errmsg reach the
                    // caller but are not logged here.
                    Logger.d("notelist error body %s", errorBody.data);
                    callback.onLoadedFailed(errorBody);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<HistoryNoteInfo>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<HistoryNoteInfo> errorBody = new DataResponseInfo<HistoryNoteInfo>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();

                    // Logs the code just copied from the exception, the same value the caller
                    // finds in error.
                    Logger.d("notelist failure body %s", errorBody.error);
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     * 获取笔记详情
     * @param album_id 笔记的id
     * @param space_id 笔记所属的空间id
     * @param callback 获取结果后的回调.
     */
    public void getNoteDetail(String album_id, String space_id,
                        final ILoadDataCallback<DataResponseInfo<NoteDetailInfo>> callback) {
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // Both ids are put as given; a null id is stored in the HashMap as null rather than being
        // left out.
        paramMap.put("album_id", album_id);
        paramMap.put("space_id", space_id);
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        Call<DataResponseInfo<NoteDetailInfo>> call = mApiService.getNoteDetail(headMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        // On success the detail arrives as NoteDetailInfo in data; failures follow the same
        // three-way handling as getRecentNotes.
        call.enqueue(new DataResponseCallback<NoteDetailInfo>() {

            @Override
            public void onSuccess(Call<DataResponseInfo<NoteDetailInfo>> call,
                                  DataResponseInfo<NoteDetailInfo> rspBody) {
                if (callback != null) {
                    callback.onLoadedSuccess(rspBody);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<NoteDetailInfo>> call,
                                DataResponseInfo<NoteDetailInfo> errorBody) {
                if (callback != null) {
                    callback.onLoadedFailed(errorBody);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<NoteDetailInfo>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<NoteDetailInfo> errorBody = new DataResponseInfo<NoteDetailInfo>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     * 修改笔记的文档内容
     * @param resource_id 资源id
     * @param space_id 笔记所属的空间id
     * @param note_id 笔记id
     * @param note_json 笔记的内容JSON字符串
     * @param callback 获取结果后的回调.
     */
    public void updateNoteDetail(String resource_id, String space_id, String note_id, String note_json,
                              final ILoadDataCallback<DataResponseInfo<Object>> callback) {
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        paramMap.put("resource_id", resource_id);
        paramMap.put("space_id", space_id);
        paramMap.put("note_id", note_id);
        // The note content is a single string value in the map, so it is signed as that text
        // before being placed in the JSON body.
        paramMap.put("note_json", note_json);
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        Call<DataResponseInfo<Object>> call = mApiService.updateNoteDetail(headMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        // The response type is Object, so a successful update gives callers no typed data and they
        // normally look only at error.
        call.enqueue(new DataResponseCallback<Object>() {

            @Override
            public void onSuccess(Call<DataResponseInfo<Object>> call,
                                  DataResponseInfo<Object> rspBody) {
                if (callback != null) {
                    callback.onLoadedSuccess(rspBody);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<Object>> call,
                                DataResponseInfo<Object> errorBody) {
                if (callback != null) {
                    callback.onLoadedFailed(errorBody);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<Object>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<Object> errorBody = new DataResponseInfo<Object>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     * 笔记挂载到空间
     * @param album_id 笔记的id
     * @param space_id 目标空间id, 为空或"0"时不传
     * @param category_id 分类id(未使用)
     * @param sort_detail 笔记的排序
     * @param origin_space_id 原空间id, 为空或"0"时不传
     * @param callback 获取结果后的回调.
     */
    public void mountAlbumToSpace(String album_id, String space_id, final String category_id,
                                  final String sort_detail,
                                  final String origin_space_id,
                                  final ILoadDataCallback<DataResponseInfo<MountAlbumRspInfo>> callback) {
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // String concatenation turns a null album_id into the text "null" instead of omitting the
        // key.
        paramMap.put("album_id", "" + album_id);
        // space_id is left out entirely when null, empty or "0"; for example "0" yields a request
        // with no space_id key, and the signature then covers only the keys present.
        if (!(TextUtils.isEmpty(space_id) || "0".equals(space_id))) {
            paramMap.put("space_id", "" + space_id);
        }
        // sort_detail is always sent, as the text "null" when it is null.
        paramMap.put("sort_detail", "" + sort_detail);
        // origin_space_id follows the same skip rule as space_id; since only non-empty values
        // reach the put, it is stored without concatenation.
        if (!(TextUtils.isEmpty(origin_space_id) || "0".equals(origin_space_id))) {
            paramMap.put("origin_space_id", origin_space_id);
        }
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        Call<DataResponseInfo<MountAlbumRspInfo>> call = mApiService.mountAlbumToSpace(headMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        call.enqueue(new DataResponseCallback<MountAlbumRspInfo>() {

            @Override
            public void onSuccess(Call<DataResponseInfo<MountAlbumRspInfo>> call,
                                  DataResponseInfo<MountAlbumRspInfo> rspBody) {
                if (callback != null) {
                    callback.onLoadedSuccess(rspBody);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<MountAlbumRspInfo>> call,
                                DataResponseInfo<MountAlbumRspInfo> errorBody) {
                if (callback != null) {
                    callback.onLoadedFailed(errorBody);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<MountAlbumRspInfo>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<MountAlbumRspInfo> errorBody = new DataResponseInfo<MountAlbumRspInfo>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     * 从空间中删除笔记
     * @param album_id 笔记的id
     * @param image_id 笔记内哪个图片的id
     * @param space_id 删除哪个空间的笔记
     * @param callback 获取结果后的回调.
     */
    public void deleteSpaceContent(String album_id, String image_id, String space_id,
                                   final ILoadDataCallback<DataResponseInfo<Object>> callback) {
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // None of the three ids is filtered, so every call sends all three keys, even when a value
        // is empty.
        paramMap.put("album_id", album_id);
        paramMap.put("image_id", image_id);
        paramMap.put("space_id", space_id);

        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        Call<DataResponseInfo<Object>> call = mApiService.deleteAlbum(headMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        // Completion is reported through the same pass-through and failure reshaping as the other
        // methods; data is untyped Object.
        call.enqueue(new DataResponseCallback<Object>() {

            @Override
            public void onSuccess(Call<DataResponseInfo<Object>> call,
                                  DataResponseInfo<Object> rspBody) {
                if (callback != null) {
                    callback.onLoadedSuccess(rspBody);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<Object>> call,
                                DataResponseInfo<Object> errorBody) {
                if (callback != null) {
                    callback.onLoadedFailed(errorBody);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<Object>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<Object> errorBody = new DataResponseInfo<Object>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     * 创建空白笔记
     * @param callback 获取结果后的回调.
     */
    public void albumCreate(final ILoadDataCallback<DataResponseInfo<AlbumInfo>> callback) {
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();

        // The title is generated rather than supplied: "BZ" plus the current time to the
        // millisecond, with no extension because isFile is false.
        paramMap.put("title", makeSpecFileName(false));
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        Call<DataResponseInfo<AlbumInfo>> call = mApiService.albumCreate(headMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        call.enqueue(new DataResponseCallback<AlbumInfo>() {

            @Override
            public void onSuccess(Call<DataResponseInfo<AlbumInfo>> call,
                                  DataResponseInfo<AlbumInfo> rspBody) {
                if (callback != null) {
                    // On success the new album arrives as AlbumInfo in data, which callers can use
                    // for later mount, sort or upload calls.
                    callback.onLoadedSuccess(rspBody);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<AlbumInfo>> call,
                                DataResponseInfo<AlbumInfo> errorBody) {
                if (callback != null) {
                    callback.onLoadedFailed(errorBody);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<AlbumInfo>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<AlbumInfo> errorBody = new DataResponseInfo<AlbumInfo>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     * 上传一个笔记的图片
     * @param path 图片路径
     * @param ext 扩展信息, 为空时传"[]"
     * @param album_id 图片属于哪个笔记
     * @param image_id 更新哪个id的图片
     * @param space_id 属于哪个空间的笔记
     * @param callback 获取结果后的回调.
     */
    public void uploadAlbumFile(final String path, final String ext,
                                final String album_id, final String image_id,
                                final String space_id,
                                final ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>> callback) {
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // Only the common body fields are signed; the image and its metadata travel as separate
        // multipart parts outside paramMap and are therefore not covered by api_sign.
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);

        // A new time-based name is generated per upload, so two uploads in the same millisecond
        // carry the same name.
        String fileName = makeSpecFileName(true);
        // Creating the File does not touch the disk; the content is read only when OkHttp writes
        // the request body, so a missing path shows up during the call, not at this line.
        File transFile = new File(path);
        RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/png"), transFile);
        MultipartBody.Part photo = MultipartBody.Part.createFormData("file", fileName, photoRequestBody);
        // Arguments are positional: image part, file name, the constant "image", ext or "[]" when
        // null or empty, size, then space_id, album_id and image_id, each sent as "" when null or
        // empty. The size uses integer division into kilobytes, so a 2,560-byte file is sent as
        // "2" and anything under 1,024 bytes as "0". The null media type makes OkHttp encode each
        // string as UTF-8 with no content type.
        Call<DataResponseInfo<UploadAlbumRspInfo>> call = mApiService.uploadAlbumFile(
                headMap, paramMap, photo,
                RequestBody.create(null, fileName), RequestBody.create(null, "image"),
                RequestBody.create(null, TextUtils.isEmpty(ext) ? "[]" : ext),
                RequestBody.create(null, transFile.length() / 1024 + ""),
                RequestBody.create(null, TextUtils.isEmpty(space_id) ? "" : space_id),
                RequestBody.create(null, TextUtils.isEmpty(album_id) ? "" : album_id),
                RequestBody.create(null, TextUtils.isEmpty(image_id) ? "" : image_id));
        call.enqueue(new DataResponseCallback<UploadAlbumRspInfo>() {

            @Override
            public void onSuccess(Call<DataResponseInfo<UploadAlbumRspInfo>> call,
                                  DataResponseInfo<UploadAlbumRspInfo> rspBody) {
                if (callback != null) {
                    callback.onLoadedSuccess(rspBody);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<UploadAlbumRspInfo>> call,
                                DataResponseInfo<UploadAlbumRspInfo> errorBody) {
                if (callback != null) {
                    callback.onLoadedFailed(errorBody);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<UploadAlbumRspInfo>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<UploadAlbumRspInfo> errorBody = new DataResponseInfo<UploadAlbumRspInfo>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     * Same upload as the path overload, but taking image bytes already in memory; img_data must be
     * non-null because its length is read directly for the size part.
     */
    public void uploadAlbumFile(final byte[] img_data, final String ext,
                                final String album_id, final String image_id,
                                final String space_id,
                                final ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>> callback) {
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        // As in the path overload, only the common body is signed, before any image data is
        // involved.
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);

        String fileName = makeSpecFileName(true);

        // The bytes become the body of the "file" part under the generated name, exactly as the
        // file content does in the other overload.
        RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/png"), img_data);
        MultipartBody.Part photo = MultipartBody.Part.createFormData("file", fileName, photoRequestBody);
        // Size is computed from the array length with the same integer division, so a 1,023-byte
        // array reports "0" and a 3,072-byte array reports "3".
        Call<DataResponseInfo<UploadAlbumRspInfo>> call = mApiService.uploadAlbumFile(
                headMap, paramMap, photo,
                RequestBody.create(null, fileName), RequestBody.create(null, "image"),
                RequestBody.create(null, TextUtils.isEmpty(ext) ? "[]" : ext),
                RequestBody.create(null, img_data.length / 1024 + ""),
                RequestBody.create(null, TextUtils.isEmpty(space_id) ? "" : space_id),
                RequestBody.create(null, TextUtils.isEmpty(album_id) ? "" : album_id),
                RequestBody.create(null, TextUtils.isEmpty(image_id) ? "" : image_id));
        // Results are handled exactly as in the path overload, including the reshaped body built
        // in onFailure.
        call.enqueue(new DataResponseCallback<UploadAlbumRspInfo>() {

            @Override
            public void onSuccess(Call<DataResponseInfo<UploadAlbumRspInfo>> call,
                                  DataResponseInfo<UploadAlbumRspInfo> rspBody) {
                if (callback != null) {
                    callback.onLoadedSuccess(rspBody);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<UploadAlbumRspInfo>> call,
                                DataResponseInfo<UploadAlbumRspInfo> errorBody) {
                if (callback != null) {
                    callback.onLoadedFailed(errorBody);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<UploadAlbumRspInfo>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<UploadAlbumRspInfo> errorBody = new DataResponseInfo<UploadAlbumRspInfo>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     * 笔记进行排序
     * @param album_id 笔记的id
     * @param sort_detail 排序的json字符串
     * @param callback 获取结果后的回调.
     */
    public void albumSort(final String album_id, final String sort_detail,
                          final ILoadDataCallback<DataResponseInfo<Object>> callback) {
        HashMap<String, String> headMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // Neither value is checked for empty here, unlike mountAlbumToSpace; sort_detail is stored
        // as plain text in the signed map.
        paramMap.put("album_id", album_id);
        paramMap.put("sort_detail", sort_detail);
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        Call<DataResponseInfo<Object>> call = mApiService.albumSort(headMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        // Success carries untyped data, so callers usually confirm the new order by checking
        // error.
        call.enqueue(new DataResponseCallback<Object>() {

            @Override
            public void onSuccess(Call<DataResponseInfo<Object>> call,
                                  DataResponseInfo<Object> rspBody) {
                if (callback != null) {
                    callback.onLoadedSuccess(rspBody);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<Object>> call,
                                DataResponseInfo<Object> errorBody) {
                if (callback != null) {
                    callback.onLoadedFailed(errorBody);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<Object>> call,
                                  ResponseException exception) {
                if (callback != null) {
                    DataResponseInfo<Object> errorBody = new DataResponseInfo<Object>();
                    errorBody.error = exception.getCode();
                    errorBody.errmsg = exception.getMessage();
                    callback.onLoadedFailed(errorBody);
                }
            }
        });
    }

    /**
     * Produces "BZ" followed by 17 digits (four for the year, two each for month, day, hour,
     * minute and second, three for milliseconds), plus ".jpeg" when isFile is true, giving 19 or
     * 24 characters. The time is taken in the device's default time zone. A new formatter is made
     * on each call because a SimpleDateFormat instance must not be shared across threads, and
     * requests may be started from any thread.
     */
    private String makeSpecFileName(final boolean isFile){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String fileName = sdf.format(new Date());
        fileName = "BZ" + fileName + (isFile?".jpeg":"");
        return fileName;
    }


}
