package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * GET /gold: today's price of a gram of 18-carat gold, in rials, as the gold calculator reads it:
 * {"18g":"12,345,670"}. The price is the number kept in files/gold-18k.txt.
 */
class GoldPrice {

    static void serve(HttpExchange exchange) throws IOException {
        File file = new File(LocalServer.files, "gold-18k.txt");
        long price = Long.parseLong(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
        LocalServer.sendJson(exchange, String.format(Locale.ENGLISH, "{\"18g\":\"%,d\"}", price));
    }
}
