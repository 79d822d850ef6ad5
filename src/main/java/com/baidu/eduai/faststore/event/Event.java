/*
 * Plain payload classes grouped as static nested types. Most have no fields, so the class alone
 * identifies what happened; a few carry data, such as an album id with an index, a user name with
 * a portrait URL, or an AR init state code.
 */
package com.baidu.eduai.faststore.event;

public class Event {
    public static class PreviewTakeFinishClickEvent {
    }

    public static class PanelPageEditCompletedEvent {
    }

    public static class TakeMorePhotoCompletedEvent {
    }

    public static class UpdateNoteSuccessEvent {
    }

    public static class PreviewAlbumSelectedCompletedEvent {
    }

    public static class SinglePictureAutoMountEvent {
        public String albumId;
        public int index;
    }

    public static class PermissionCheckEvent {

    }

    public static class UserLoginEvent {
        public String userPortraitUrl;
        public String userName;
    }

    public static class UserLogoutEvent {
    }

    public static class ArLocalResourceInitedEvent {
        /**
         * ar 当前初始化状态码
         */
        public int arInitState;
    }
}
