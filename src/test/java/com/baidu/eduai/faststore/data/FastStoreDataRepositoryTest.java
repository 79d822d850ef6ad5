/*
 * Runs the data repository and the upload manager under Robolectric against the server run by
 * ServerRule, with a fresh user for each test. It covers paging the note list, saving notes with
 * marks, moving a note between spaces and deleting it. ServerRule.load calls a callback-style
 * repository method and returns the reply it delivers. await polls until an upload reports its
 * end. Every note is created through the repository itself, so each test starts from data it made.
 */
package com.baidu.eduai.faststore.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static stubserver.ServerRule.await;
import static stubserver.ServerRule.load;

import com.baidu.eduai.faststore.data.upload.AlbumUploadInfo;
import com.baidu.eduai.faststore.data.upload.AlbumUploadManager;
import com.baidu.eduai.faststore.home.model.AlbumInfo;
import com.baidu.eduai.faststore.home.model.HistoryNoteInfo;
import com.baidu.eduai.faststore.home.model.MountAlbumRspInfo;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumAssembleRspInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumRspInfo;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

/**
 * The data layer against the replacement server: the home list, saving a note, moving and
 * deleting it.
 */
@RunWith(RobolectricTestRunner.class)
public class FastStoreDataRepositoryTest {
    @Rule
    public ServerRule mServer = new ServerRule();
    /**
     * Gives each test fresh files to upload, deleted after the test.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * The same singleton each time; it is only fetched per test.
     */
    private FastStoreDataRepository mRepo;

    @Before
    public void newUser() {
        // Made after the rule has set eduai.server, since the data sources fix their address once.
        mRepo = FastStoreDataRepository.getInstance();
        // Logging out and setting a BDUSS unique by nanoTime makes every test a new user with no
        // notes. Counts such as the total of "3" therefore include no notes from earlier tests.
        UserContext.logOut();
        UserContext.setBDUSS("user" + System.nanoTime());
    }

    @Test
    public void notesListPagesNewestFirstWithTotal() throws Exception {
        // Three notes are made in order, then listed with a page size of 2.
        String first = note(), second = note(), third = note();
        HistoryNoteInfo page1 = list(1);
        // total counts all three notes, not just this page, and arrives as a string.
        assertEquals("3", page1.pageInfo.total);
        // Page 1 holds the two newest notes, newest first; page 2 holds the oldest alone.
        assertEquals(Arrays.asList(third, second), ids(page1));
        assertEquals(Collections.singletonList(first), ids(list(2)));
    }

    @Test
    public void saveUploadsTwoMarkedImagesAndMarksOnlyUpdateKeepsTheImage() throws Exception {
        // Two short, distinct byte contents, so the downloaded image can be told apart from the
        // other.
        byte[][] bytes = {{(byte) 0x89, 'P', 'N', 'G', 1}, {(byte) 0xff, (byte) 0xd8, 2}};
        List<AlbumUploadInfo> infos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = mTmp.newFile();
            Files.write(file.toPath(), bytes[i]);
            AlbumUploadInfo info = new AlbumUploadInfo();
            // Each info points at its own file and carries its own mark JSON in ext.
            info.imageInfoFd = new ImageInfoFd(file.getPath());
            info.ext = mark("m" + i);
            infos.add(info);
        }
        // The test relies on the upload manager writing albumId and imageId back into the infos,
        // which are read below.
        save(infos);
        String albumId = infos.get(0).albumId;
        // The space the save went into is taken from the mark edit manager, and it must be a real
        // space, not "0".
        String spaceId = MarkPreviewEditManager.getEditManager().spaceId;
        assertNotEquals("0", spaceId);
        NoteDetailInfo detail = detail(albumId, spaceId);
        assertEquals(spaceId, detail.space_id);
        assertEquals(2, detail.image_list.size());
        // Images come back in upload order, each with its own mark.
        for (int i = 0; i < 2; i++) {
            assertEquals(infos.get(i).imageId, detail.image_list.get(i).image_id);
            assertEquals(mark("m" + i), detail.image_list.get(i).note_info.note_content);
        }

        // The edit names an existing image, album and space but no file, so only its marks are
        // sent.
        AlbumUploadInfo edit = new AlbumUploadInfo();
        edit.imageId = infos.get(0).imageId;
        edit.albumId = albumId;
        edit.spaceId = spaceId;
        edit.ext = mark("changed");
        save(new ArrayList<>(Collections.singletonList(edit)));
        detail = detail(albumId, spaceId);
        // Only the first image's mark changed; the second keeps "m1".
        assertEquals(mark("changed"), detail.image_list.get(0).note_info.note_content);
        assertEquals(mark("m1"), detail.image_list.get(1).note_info.note_content);
        // Reading the first image from its CDN URL returns the original bytes, so the marks-only
        // save did not replace the image; copyOf trims the buffer to the count read.
        try (InputStream in = new URL(detail.image_list.get(0).image_info.cdn_url).openStream()) {
            byte[] got = new byte[16];
            assertArrayEquals(bytes[0], Arrays.copyOf(got, in.read(got)));
        }
    }

    @Test
    public void moveChangesTheSpaceAndDeleteRemovesTheNote() throws Exception {
        // A verified account: an unverified one has its free-trial space alone.
        ServerRule.verify(UserContext.getBDUSS());
        // The note starts with no space; mounting with empty target and source lets the server
        // pick one.
        String albumId = note();
        MountAlbumRspInfo mounted = ServerRule.<DataResponseInfo<MountAlbumRspInfo>>load(
                cb -> mRepo.mountAlbumToSpace(albumId, "", "", "", "", cb)).data;
        // The account's spaces, read right after the mount.
        List<UserSpaceInfo.UserSpace> spaces = ServerRule.<DataResponseInfo<UserSpaceInfo>>load(
                mRepo::getUserSpaceList).data.getSpaceList(0);
        // The mount made its space the latest, listed once, ahead of the class space.
        assertEquals(2, spaces.size());
        // spaceId is an int, and "" + turns it into a string to compare with the mount reply.
        assertEquals(mounted.spaceId, "" + spaces.get(0).spaceId);
        // The other listed space becomes the move target.
        UserSpaceInfo.UserSpace target = spaces.get(1);

        // A move passes the target id second and the note's current space as the last string.
        MountAlbumRspInfo moved = ServerRule.<DataResponseInfo<MountAlbumRspInfo>>load(
                cb -> mRepo.mountAlbumToSpace(albumId, "" + target.spaceId, "", "", mounted.spaceId, cb)).data;
        // Both the move reply and the note list show the new space's name.
        assertEquals(target.name, moved.spaceName);
        assertEquals(target.name, list(1).list.get(0).space_name);

        // Deleting uses the space the note now lives in; error 0 means success.
        DataResponseInfo<Object> deleted = load(cb -> mRepo.deleteAlbum(albumId, moved.spaceId, cb));
        assertEquals(0, deleted.error);
        // After the guide row is filtered out the user has no notes left.
        assertEquals("0", list(1).pageInfo.total);
        // A request without a required field is an application error.
        assertNotEquals(0, ServerRule.<DataResponseInfo<NoteDetailInfo>>load(
                cb -> mRepo.getNoteDetail(null, "0", cb)).error);
    }

    /**
     * Mark JSON for one point mark whose markId and markMsg both equal msg, so each image's note
     * content is distinct and can be compared exactly.
     */
    static String mark(String msg) {
        return "[{\"markId\":\"" + msg + "\",\"markType\":2,\"points\":[{\"x\":0.5,\"y\":0.5}],"
                + "\"penColor\":\"#ff0000\",\"penWidth\":4.0,\"markMsg\":\"" + msg + "\"}]";
    }

    /** A note of one image, made through the data layer; returns its album id. */
    private String note() throws Exception {
        // Creates an empty album, then adds a three-byte image with an empty mark list.
        DataResponseInfo<AlbumInfo> album = load(mRepo::albumCreate);
        ServerRule.<DataResponseInfo<UploadAlbumRspInfo>>load(cb -> mRepo.addAlbumFile(new byte[]{1, 2, 3}, "[]", album.data.album_id, "", cb));
        return album.data.album_id;
    }

    /**
     * Starts two single-image saves back to back, each for a brand new image. Both must end
     * "saved", so a save that starts while another new image uploads is neither dropped nor
     * stopped.
     */
    @Test
    public void aNewImageSavedWhileAnotherNewImageUploadsIsSavedToo() throws Exception {
        List<AtomicReference<String>> ends = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = mTmp.newFile();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            AlbumUploadInfo info = new AlbumUploadInfo();
            info.imageInfoFd = new ImageInfoFd(file.getPath());
            // Empty album, space and image ids mark the image as new.
            info.albumId = info.spaceId = info.imageId = "";
            info.ext = mark("m");
            ends.add(start(new ArrayList<>(Collections.singletonList(info))));
        }
        // ends.toString prints each reference's value, so both succeeding gives "[saved, saved]".
        await(() -> ends.get(0).get() != null && ends.get(1).get() != null);
        assertEquals("[saved, saved]", ends.toString());
    }

    /**
     * Fetches page pn of the note list with page size 2, and drops rows whose album id is "-1".
     */
    private HistoryNoteInfo list(int pn) throws Exception {
        HistoryNoteInfo page = ServerRule.<DataResponseInfo<HistoryNoteInfo>>load(
                cb -> mRepo.getNotesList(pn, 2, "", "", cb)).data;
        page.list.removeIf(item -> "-1".equals(item.album_id)); // the client's guide row
        return page;
    }

    /**
     * Album ids in listed order, for comparing whole pages.
     */
    private static List<String> ids(HistoryNoteInfo page) {
        List<String> ids = new ArrayList<>();
        page.list.forEach(item -> ids.add(item.album_id));
        return ids;
    }

    private NoteDetailInfo detail(String albumId, String spaceId) throws Exception {
        return ServerRule.<DataResponseInfo<NoteDetailInfo>>load(cb -> mRepo.getNoteDetail(albumId, spaceId, cb)).data;
    }

    /**
     * Blocks until the upload ends and fails the test unless it ended as "saved".
     */
    private static void save(List<AlbumUploadInfo> infos) throws Exception {
        AtomicReference<String> end = start(infos);
        await(() -> end.get() != null);
        assertEquals("saved", end.get());
    }

    /**
     * The returned holder stays null until the manager calls one of the three end callbacks, each
     * writing its own word. AtomicReference keeps the value visible to the polling thread.
     */
    private static AtomicReference<String> start(List<AlbumUploadInfo> infos) {
        AtomicReference<String> end = new AtomicReference<>();
        AlbumUploadManager.getManager().startUpload(infos, new IDataStateCallback<UploadAlbumAssembleRspInfo>() {
            @Override
            public void onLoadedStop(UploadAlbumAssembleRspInfo data) {
                end.set("stopped");
            }

            @Override
            public void onLoadedSuccess(UploadAlbumAssembleRspInfo data) {
                end.set("saved");
            }

            @Override
            public void onLoadedFailed(UploadAlbumAssembleRspInfo data) {
                end.set("failed");
            }
        });
        return end;
    }
}
