package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * GET /time: this machine's clock in the zone named in files/time-zone.txt, as the app's clock check reads it:
 * {"timestamp": local time as Unix seconds, "gmtOffset": the zone's offset in seconds, "formatted": "yyyy-MM-dd HH:mm:ss"}.
 */
class TimeCheck {

    static void serve(HttpExchange exchange) throws IOException {
        File file = new File(LocalServer.files, "time-zone.txt");
        ZoneId zone = ZoneId.of(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
        ZonedDateTime now = ZonedDateTime.now(zone);
        int offset = now.getOffset().getTotalSeconds();
        LocalServer.sendJson(exchange, String.format(Locale.ENGLISH, "{\"timestamp\":%d,\"gmtOffset\":%d,\"formatted\":\"%s\"}",
                now.toEpochSecond() + offset, offset, now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
    }
}
