// Stand-in for the exchange-rate and geo-location web services: a small HTTP server on this
// machine's loopback that answers from the two tables shipped beside this file (rates.tsv,
// locations.tsv), read from the project folder.
package standin.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /rate?from=EUR&to=USD answers {"from":"EUR","to":"USD","rate":"1.08696"}: units of "to" per
 * unit of "from", computed from rates.tsv (units per US dollar); an unknown code answers 404.
 * GET /location?ip=a.b.c.d answers {"city":..,"country":..,"countryCode":..} for that address, or
 * for the caller's address when ip is missing, from the ranges of locations.tsv; an address
 * outside them answers 404.
 */
public class LocalServer {
    private static final String FOLDER = "stubs/standin/webservice/";

    /**
     * Serves on 127.0.0.1:port in the background. A port already in use is taken as the server
     * already running (e.g. started by an earlier test), so it is left as it is.
     */
    public static void start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            Map<String, BigDecimal> rates = new HashMap<>();
            for (String[] row : readTable("rates.tsv")) rates.put(row[0], new BigDecimal(row[1]));
            List<String[]> ranges = readTable("locations.tsv");
            server.createContext("/rate", exchange -> {
                Map<String, String> query = getQuery(exchange);
                String from = query.get("from"), to = query.get("to");
                if (rates.containsKey(from) && rates.containsKey(to)) {
                    String rate = rates.get(to).divide(rates.get(from), new MathContext(6))
                            .stripTrailingZeros().toPlainString();
                    answer(exchange, 200, toJson("from", from, "to", to, "rate", rate));
                } else {
                    answer(exchange, 404, toJson("error", "unknown currency"));
                }
            });
            server.createContext("/location", exchange -> {
                String ip = getQuery(exchange).get("ip");
                long address = toNumber(ip != null ? ip : exchange.getRemoteAddress().getAddress().getHostAddress());
                for (String[] row : ranges) {
                    if (toNumber(row[0]) <= address && address <= toNumber(row[1])) {
                        answer(exchange, 200, toJson("city", row[2], "country", row[3], "countryCode", row[4]));
                        return;
                    }
                }
                answer(exchange, 404, toJson("error", "unknown address"));
            });
            server.start();
        } catch (BindException e) {
            System.out.println("LocalServer: port " + port + " already served");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The rows of a tab-separated table, without its header line. */
    private static List<String[]> readTable(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(Paths.get(FOLDER + name), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isEmpty()) rows.add(line.split("\t"));
        }
        return rows;
    }

    private static Map<String, String> getQuery(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String text = exchange.getRequestURI().getQuery();
        if (text != null) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        return query;
    }

    /** An IPv4 address as a number; any other text gives -1, which no range holds. */
    private static long toNumber(String ip) {
        String[] parts = ip.split("\\.");
        long number = 0;
        for (String part : parts) {
            if (parts.length != 4 || !part.matches("\\d{1,3}")) return -1;
            number = number * 256 + Integer.parseInt(part);
        }
        return number;
    }

    /** Pairs of names and values; the values come from the tables or are checked codes. */
    private static String toJson(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":\"").append(pairs[i + 1]).append('"');
        }
        return json.append('}').toString();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
