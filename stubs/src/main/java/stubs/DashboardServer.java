// Stand-in for the dashboard server: serves its checkGraphData call from a CSV file of samples,
// one a line: testRun,mgId,metricId,timeMillis,value. Run: DashboardServer <port> <csv file>.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DashboardServer {
    static final String PATH = "/node/ALL/DashboardServer/v2/external/externalCall/checkGraphData";

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String csvFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] bytes;
            try {
                bytes = checkGraphData(new JSONObject(new JSONTokener(exchange.getRequestBody())), csvFile)
                        .getBytes(StandardCharsets.UTF_8);
            } catch (ParseException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static String checkGraphData(JSONObject request, String csvFile) throws IOException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        long start = format.parse(request.getString("startTime")).getTime();
        long end = format.parse(request.getString("endTime")).getTime();
        JSONObject measure = request.getJSONObject("measure");
        List<String[]> samples = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(csvFile))) {
            String[] f = line.trim().split("\\s*,\\s*");
            if (f.length == 5 && Long.parseLong(f[0]) == request.getLong("testRun")
                    && Long.parseLong(f[1]) == measure.getLong("mgId") && Long.parseLong(f[2]) == measure.getLong("metricId")
                    && Long.parseLong(f[3]) >= start && Long.parseLong(f[3]) <= end) {
                samples.add(f);
            }
        }
        if (samples.isEmpty()) {
            return "{\"code\":404,\"errorMsg\":\"No data found for the given measure and time range\"}";
        }
        samples.sort(Comparator.comparingLong(f -> Long.parseLong(f[3])));
        JSONArray data = new JSONArray();
        for (String[] f : samples) {
            data.put(new JSONObject().put("graphValue", Double.parseDouble(f[4])));
        }
        return "{\"code\":200,\"sampleData\":[{\"data\":" + data + "}]}";
    }
}
