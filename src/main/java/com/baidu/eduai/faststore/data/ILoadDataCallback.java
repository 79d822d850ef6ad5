/*
 * Generic callback through which repository requests report success or failure.
 */
package com.baidu.eduai.faststore.data;

public interface ILoadDataCallback<T> {

    void onLoadedSuccess(T data);

    void onLoadedFailed(T data);
}
