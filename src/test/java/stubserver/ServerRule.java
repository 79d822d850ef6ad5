package stubserver;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Runs the replacement server on a free loopback port and points the app at it through the
 * eduai.server setting. One server serves the whole test JVM, because the app's data sources fix
 * their address at first use; the setting is cleared after each test.
 */
public class ServerRule extends ExternalResource {

    private static ReplacementServer sServer;

    public static synchronized ReplacementServer server() throws IOException {
        if (sServer == null) {
            File folder = Files.createTempDirectory("stubserver").toFile();
            sServer = ReplacementServer.start(0, folder);
            Runtime.getRuntime().addShutdownHook(new Thread(sServer::stop));
        }
        return sServer;
    }

    @Override
    protected void before() throws IOException {
        System.setProperty("eduai.server", server().baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("eduai.server");
    }
}
