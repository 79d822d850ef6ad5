/*
 * Drives CommentInputView's voice input, with the recognised text read from a file named by the
 * eduai.voice.input system property. Before each test, setUp grants the record-audio permission
 * and marks the voice guide as shown and voice as the last input mode; the tests rely on these
 * states for show() to start listening. showAndListen writes the heard text, shows the view and
 * advances the main looper by five seconds so the result lands in the input field. tearDown clears
 * the property so that later tests do not read this test's file.
 */
package com.baidu.eduai.faststore.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentInputViewVoiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FastStorePrefUtils.saveVoiceInputGuideShown();
        FastStorePrefUtils.saveLastCommentVoiceInput(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("eduai.voice.input");
    }

    @Test
    public void spokenTextReachesTheInputField() throws Exception {
        EditText input = showAndListen("今天学习分数的加法");

        assertEquals("今天学习分数的加法", input.getText().toString());
    }

    @Test
    public void silenceShowsTheNotUnderstoodHint() throws Exception {
        EditText input = showAndListen("");

        // Empty recognised text leaves the field empty and puts the not-understood string in its
        // hint instead.
        assertEquals("", input.getText().toString());
        assertEquals(activity.getString(R.string.voice_unrecognition), input.getHint().toString());
    }

    @Test
    public void aSecondSentenceIsAddedAfterTheFirst() throws Exception {
        EditText input = showAndListen("今天学习分数的加法");
        // A second file name is needed because voice.txt already exists in the folder, and newFile
        // fails on a name that exists.
        File again = folder.newFile("again.txt");
        Files.write(again.toPath(), "加法".getBytes(StandardCharsets.UTF_8));
        System.setProperty("eduai.voice.input", again.getPath());

        // The view is the first child of the content root, where showAndListen placed it.
        CommentInputView view = (CommentInputView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.onStartListening();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The second result is appended to the text already in the field rather than replacing it.
        assertEquals("今天学习分数的加法加法", input.getText().toString());
    }

    /**
     * The file must be written and the property set before show(), because the text is read when
     * listening happens.
     */
    private EditText showAndListen(String heard) throws Exception {
        File voice = folder.newFile("voice.txt");
        Files.write(voice.toPath(), heard.getBytes(StandardCharsets.UTF_8));
        System.setProperty("eduai.voice.input", voice.getPath());
        CommentInputView view = new CommentInputView(activity, null);
        activity.setContentView(view);

        view.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return (EditText) view.findViewById(R.id.input_result);
    }
}
