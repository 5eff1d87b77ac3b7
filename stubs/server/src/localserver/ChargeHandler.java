package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The top-up server of the charge library, under /v2: GET gateways/{market}/23 (the USSD gateway table, call centre
 * and support e-mail of charge-gateways.json), GET internet_packages/{market}/23 (the package groups of
 * charge-packages.json), POST purchase (checks and keeps the order, answers the bank gateway and its form), the relay
 * page postdata.php?url=&data= (a form of the data fields that posts itself to url) and bank, the gateway, which
 * shows the kept order it is asked to pay. Orders are kept while the server runs.
 */
class ChargeHandler implements HttpHandler {

    static final List<Map<String, String>> orders = new ArrayList<>();
    private static final Pattern FIELD = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String name = path.length > 2 ? path[2] : "";
        if ((name.equals("gateways") || name.equals("internet_packages")) && path.length == 5) {
            if (!path[3].matches("[1-9][0-9]*")) {
                error(exchange, -3);
                return;
            }
            File file = new File(LocalServer.files, name.equals("gateways") ? "charge-gateways.json" : "charge-packages.json");
            LocalServer.sendJson(exchange, "{\"error\":false,\"data\":"
                    + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) + "}");
        } else if (name.equals("purchase") && exchange.getRequestMethod().equals("POST")) {
            purchase(exchange, fields(LocalServer.body(exchange)));
        } else if (name.equals("postdata.php")) {
            relay(exchange, LocalServer.query(exchange.getRequestURI().getRawQuery()));
        } else if (name.equals("bank")) {
            bank(exchange, LocalServer.query(LocalServer.body(exchange)));
        } else {
            LocalServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The library's order {mkt, prc, usrid, prd, cnt, phn, eml}: kept, and answered with the gateway's form. */
    private static void purchase(HttpExchange exchange, Map<String, String> order) throws IOException {
        String market = order.get("mkt"), price = order.get("prc"), product = order.get("prd"), phone = order.get("phn");
        if (price == null || !price.matches("[1-9][0-9]*")) {
            error(exchange, -50);
            return;
        }
        if (market == null || !market.matches("[1-9][0-9]*") || product == null || !product.matches("[0-9]+")
                || phone == null || !phone.matches("09[0-9]{9}")) {
            error(exchange, -3);
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        synchronized (orders) {
            values.put("order", String.valueOf(orders.size() + 1));
            values.put("amount", price);
            values.put("phone", phone);
            values.put("market", market);
            values.put("product", product);
            orders.add(values);
        }
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet())
            json.append(json.length() == 0 ? "{" : ",").append('"').append(value.getKey()).append("\":\"")
                    .append(value.getValue()).append('"');
        String gateway = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v2/bank";
        LocalServer.sendJson(exchange, "{\"error\":false,\"data\":{\"url\":\"" + gateway + "\",\"values\":" + json + "}}}");
    }

    /** A page whose form posts the fields of data (a flat JSON object) to url. */
    private static void relay(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (params.get("url") == null || params.get("data") == null) {
            LocalServer.send(exchange, 400, "text/plain", "url and data are needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"" + html(params.get("url")) + "\">");
        for (Map.Entry<String, String> field : fields(params.get("data")).entrySet())
            form.append("<input type=\"hidden\" name=\"").append(html(field.getKey())).append("\" value=\"")
                    .append(html(field.getValue())).append("\">");
        form.append("<button type=\"submit\">ادامه به درگاه پرداخت</button></form>");
        page(exchange, 200, "<body onload=\"document.forms[0].submit()\">" + form + "</body>");
    }

    /** The gateway: the kept order named by the posted form, with its amount and phone. */
    private static void bank(HttpExchange exchange, Map<String, String> form) throws IOException {
        Map<String, String> order = null;
        synchronized (orders) {
            String id = form.get("order");
            if (id != null && id.matches("[1-9][0-9]{0,8}") && Integer.parseInt(id) <= orders.size())
                order = orders.get(Integer.parseInt(id) - 1);
        }
        if (order == null) {
            page(exchange, 404, "<body><p>سفارش پیدا نشد</p></body>");
            return;
        }
        page(exchange, 200, "<body><h3>درگاه پرداخت</h3><p>سفارش " + order.get("order") + ": " + order.get("amount")
                + " ریال، شماره " + order.get("phone") + "</p></body>");
    }

    private static void error(HttpExchange exchange, int code) throws IOException {
        LocalServer.sendJson(exchange, "{\"error\":true,\"msg\":" + code + "}");
    }

    private static void page(HttpExchange exchange, int status, String body) throws IOException {
        LocalServer.send(exchange, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html dir=\"rtl\"><head>"
                + "<meta charset=\"utf-8\"></head>" + body + "</html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The fields of a flat JSON object, string and number values as text. */
    static Map<String, String> fields(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher matcher = FIELD.matcher(json);
        while (matcher.find())
            fields.put(matcher.group(1), matcher.group(3) != null ? matcher.group(3).replaceAll("\\\\(.)", "$1") : matcher.group(2));
        return fields;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
