/*
 * Answers 400 when message is absent; the class-wide lock stops concurrent requests' appends from
 * interleaving in the file.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * GET /feedback?message=TEXT: appends the user's message to files/feedback.txt, one message after another, each
 * closed by a line of dashes.
 */
class Feedback {

    static void serve(HttpExchange exchange) throws IOException {
        String message = LocalServer.query(exchange.getRequestURI().getRawQuery()).get("message");
        if (message == null) {
            LocalServer.send(exchange, 400, "text/plain", "no message".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (Feedback.class) {
            try (OutputStream out = new FileOutputStream(new File(LocalServer.files, "feedback.txt"), true)) {
                out.write((message + "\n-----\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        LocalServer.send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }
}
