/*
 * Tests RestResourceMaster.getThresholdFromTsdb against a DashboardServer from the stubs package.
 * The class setup writes a CSV of samples and starts that server on a free local port, and all
 * tests share it until it is stopped at the end. Each test builds a JSON request naming the
 * server's address and a time range, then reads the JSON answer. The eight in-range samples give
 * threshold 11. Every failure gives Threshold -123456789 together with an Error or Response text.
 */
package soldenia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.DashboardServer;

/** rest/getThresholdFromTsdb against the dashboard server's stand-in, started over samples that the test writes. */
public class GetThresholdFromTsdbTest {
    /**
     * Rounded down to whole seconds because the server parses start and end times with second
     * precision. This keeps the sample at HOUR_AGO inside a range that starts at HOUR_AGO.
     */
    private static final long HOUR_AGO = (System.currentTimeMillis() / 1000 - 3600) * 1000;
    private static HttpServer server;

    @BeforeClass
    public static void startDashboardServer() throws Exception {
        File csv = File.createTempFile("samples", ".csv");
        csv.deleteOnExit();
        String[] values = {"9", "2", "4", "4", "4", "5", "5", "7"};
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Samples fall one second apart from HOUR_AGO to HOUR_AGO + 7000, for test run 42,
            // mgId 7 and metricId 3, which is the measure the request body names.
            lines.append("42,7,3,").append(HOUR_AGO + i * 1000).append(',').append(values[i]).append('\n');
        }
        // Both 90s lie outside the first test's query: one has another metricId, the other is a
        // minute later. A threshold of 11 therefore shows that both were filtered out.
        lines.append("42,7,4,").append(HOUR_AGO).append(",90\n");
        lines.append("42,7,3,").append(HOUR_AGO + 60000).append(",90\n");
        // Files.write ends the single element with a line separator, which adds an empty last
        // line. The server skips that line because it has fewer than five fields.
        Files.write(csv.toPath(), Arrays.asList(lines.toString()));
        // Port 0 lets the system pick a free port, and the tests read it back from
        // server.getAddress().
        server = DashboardServer.start(0, csv.getPath());
    }

    @AfterClass
    public static void stopDashboardServer() {
        server.stop(0);
    }

    private static JSONObject threshold(int port, long st, long et) throws Exception {
        return threshold("127.0.0.1", port, st, et);
    }

    private static JSONObject threshold(String ip, int port, long st, long et) throws Exception {
        String body = "{\"metric\":[{\"measure\":{\"mg\":\"Tier\",\"mgId\":7,\"metric\":\"Avg\",\"metricId\":3},"
                + "\"subject\":{\"tags\":[]}}],\"systemInfo\":{\"tr\":42,\"protocol\":\"http\",\"ip\":\"" + ip + "\",\"port\":"
                + port + "},\"duration\":{\"st\":" + st + ",\"et\":" + et + "}}";
        return new JSONObject((String) new RestResourceMaster().getThresholdFromTsdb(body).getEntity());
    }

    @Test
    public void thresholdComesFromTheSamplesInRange() throws Exception {
        JSONObject answer = threshold(server.getAddress().getPort(), HOUR_AGO, HOUR_AGO + 7000);
        // These are the same eight values as in RestResourceMasterTest, so the threshold is again
        // 11.
        assertEquals(11.0, answer.getDouble("Threshold"), 0);
        assertEquals(200, answer.getJSONObject("status").getInt("code"));
    }

    @Test
    public void futureTimeIsRefused() throws Exception {
        // The end time is a day ahead, so the request is refused before any server call.
        JSONObject answer = threshold(server.getAddress().getPort(), HOUR_AGO, System.currentTimeMillis() + 86400000);
        assertEquals(-123456789, answer.getInt("Threshold"));
        assertEquals("Start or End time is beyond system current time.", answer.getString("Error"));
    }

    @Test
    public void noSamplesGiveTheServersMessage() throws Exception {
        // This range ends an hour before the first sample, so the server answers code 404. Its
        // errorMsg comes back under Response.
        JSONObject answer = threshold(server.getAddress().getPort(), HOUR_AGO - 7200000, HOUR_AGO - 3600000);
        assertEquals(-123456789, answer.getInt("Threshold"));
        assertEquals("No data found for the given measure and time range", answer.getString("Response"));
    }

    @Test
    public void unlistedDashboardServerIsNotCalled() throws Exception {
        // "localhost" reaches the same server, yet the call is refused before it is made.
        JSONObject answer = threshold("localhost", server.getAddress().getPort(), HOUR_AGO, HOUR_AGO + 7000);
        assertEquals(-123456789, answer.getInt("Threshold"));
        assertEquals("Dashboard server is not listed in dashboardServers.", answer.getString("Error"));
    }

    @Test
    public void nothingListeningGivesAnError() throws Exception {
        int port;
        // Opening and closing a socket on port 0 gives a port that was free a moment ago, so the
        // connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        JSONObject answer = threshold(port, HOUR_AGO, HOUR_AGO + 7000);
        assertEquals(-123456789, answer.getInt("Threshold"));
        assertTrue(answer.has("Error"));
    }
}
