/*
 * Callback for the note image loader, reporting completion with a load strategy, or failure.
 */
package com.baidu.eduai.faststore.markpreview.presenter;

/**
 * IMarkPreImageLoadListener
 */

public interface IMarkPreImageLoadListener {
    void onLoadPreImageComplete(MarkPreImageLoader.LoadStrategy loadStrategy);

    void onLoadPreImageFailed();
}
