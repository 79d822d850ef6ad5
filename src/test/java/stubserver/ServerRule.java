package stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.eduai.faststore.data.ILoadDataCallback;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;

/**
 * Runs the replacement server on loopback and points the app at it through the eduai.server
 * setting, put back as it was after each test. One server serves the whole test JVM, because the
 * app's data sources fix their address at first use: on the port of an eduai.server set for the
 * JVM, else on a free one.
 */
public class ServerRule extends ExternalResource {

    private static ReplacementServer sServer;
    private String mPrevious;

    public static synchronized ReplacementServer server() throws IOException {
        if (sServer == null) {
            String preset = System.getProperty("eduai.server");
            File folder = Files.createTempDirectory("stubserver").toFile();
            sServer = ReplacementServer.start(preset == null ? 0 : URI.create(preset).getPort(), folder);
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
