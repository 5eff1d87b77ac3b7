/*
 * Retries LocalServer.start on its fixed port for as long as the bind fails.
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;

/**
 * Starts the local replacement server for a test, waiting while another build on this machine holds its port.
 */
public final class TestServer {

    public static HttpServer start() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return LocalServer.start(LocalServer.PORT);
            } catch (BindException e) {
                // 240 retries with 500 ms waits come to about two minutes; the 241st failure
                // rethrows the BindException, and any other exception passes at once.
                if (i == 240) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }
}
