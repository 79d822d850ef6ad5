/*
 * Load callback with an extra stop outcome that also receives data.
 */
package com.baidu.eduai.faststore.data;

public interface IDataStateCallback<T> extends ILoadDataCallback<T> {

    void onLoadedStop(T data);
}
