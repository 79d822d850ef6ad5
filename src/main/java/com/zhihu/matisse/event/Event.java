/*
 * Empty event types; the class alone tells which preview-album click happened.
 */
package com.zhihu.matisse.event;

public class Event {
    public static class PreviewAlbumPreviewClickEvent{

    }

    public static class PreviewAlbumFinishClickEvent{

    }
}
