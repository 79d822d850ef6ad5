package stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.eduai.faststore.data.ILoadDataCallback;
import com.baidu.eduai.faststore.user.LoginActivity;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.sapi2.SapiLoginActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the replacement server on loopback and points the app at it through the eduai.server
 * setting, put back as it was after each test. One server serves the whole test JVM, because the
 * app's data sources fix their address at first use: on the port of an eduai.server set for the
 * JVM, else on a free one.
 */
public class ServerRule extends ExternalResource {

    private static ReplacementServer sServer;
    private static File sFolder;
    private String mPrevious;

    public static synchronized ReplacementServer server() throws IOException {
        if (sServer == null) {
            String preset = System.getProperty("eduai.server");
            sFolder = Files.createTempDirectory("stubserver").toFile();
            sServer = ReplacementServer.start(preset == null ? 0 : URI.create(preset).getPort(), sFolder);
            Runtime.getRuntime().addShutdownHook(new Thread(sServer::stop));
        }
        return sServer;
    }

    @Override
    protected void before() throws IOException {
        mPrevious = System.getProperty("eduai.server");
        System.setProperty("eduai.server", server().baseUrl());
    }

    @Override
    protected void after() {
        if (mPrevious == null) {
            System.clearProperty("eduai.server");
        } else {
            System.setProperty("eduai.server", mPrevious);
        }
    }

    /** Lists the sign-in name in the server's verified file, so that its account is verified. */
    public static void verify(String name) throws IOException {
        server();
        Files.write(new File(sFolder, "verified").toPath(), (name + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Signs in as a user does: the app's login page, the passport stand-in's page, the server. */
    public static void signIn(String name) throws InterruptedException {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.actionView(RuntimeEnvironment.getApplication(), LoginActivity.ACTIVITY_FROM_USER_INFO)).setup();
        ActivityController<SapiLoginActivity> passport = Robolectric.buildActivity(SapiLoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        type(passport.get(), name);
        await(() -> UserContext.isUserLogin() && login.get().isFinishing());
        passport.destroy();
        login.destroy();
    }

    /** Types the name on the passport stand-in's page and taps its sign-in button. */
    public static void type(Activity passport, String name) {
        ViewGroup page = (ViewGroup) ((ViewGroup) passport.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) page.getChildAt(1)).setText(name);
        page.getChildAt(2).performClick();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts an app call and returns what it hands to its callback, success or failure. */
    public static <T> T load(Consumer<ILoadDataCallback<T>> call) throws InterruptedException {
        final AtomicReference<T> result = new AtomicReference<>();
        call.accept(new ILoadDataCallback<T>() {
            @Override
            public void onLoadedSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onLoadedFailed(T data) {
                result.set(data);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }
}
