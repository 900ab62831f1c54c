/*
 * Runs RestResourceMaster against a PostgreSQL server on localhost that has a graph_data table. It
 * uses the database name, user and password of a DbConnect. Each test stores its rows under
 * TEST_RUN, and deleteRows removes them afterwards, so the tests don't see each other's data.
 */
package soldenia.com;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Test;

/** rest/info, and rest/getThreshold over rows that each test stores in PostgreSQL under its own test run. */
public class RestResourceMasterTest {
    /**
     * A run number set apart for these tests, so the delete after each test touches only their
     * rows.
     */
    private static final int TEST_RUN = 987654;
    // sorted 2,4,4,4,5,5,7,9: mean 5, deviation 2, the value at 95% is 9, so the threshold is 9 + 1 * 2
    private static final String COMMENT = "Range:(2.0 -> 9.0),Threshold : 11.0,"
            + "Number of outliers according to Threshold : 0 out of 8 = 0.0%|0.0|11.0";
    private final DbConnect settings = new DbConnect();

    private Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + settings.dbName, settings.user, settings.passwd);
    }

    /**
     * Consecutive values get consecutive times from firstMillis up, with graph 1 and tier T1. The
     * VALUES order must match graph_data's column order: test run, group, graph, tier, bt name,
     * time, value.
     */
    private void insert(int groupId, String btName, long firstMillis, double... values) throws Exception {
        try (Connection con = connect();
             PreparedStatement ps = con.prepareStatement("INSERT INTO graph_data VALUES (?, ?, 1, 'T1', ?, ?, ?)")) {
            for (int i = 0; i < values.length; i++) {
                ps.setInt(1, TEST_RUN);
                ps.setInt(2, groupId);
                ps.setString(3, btName);
                ps.setLong(4, firstMillis + i);
                ps.setDouble(5, values[i]);
                ps.executeUpdate();
            }
        }
    }

    /**
     * The window is 1000 to 1007 inclusive, and the lower limit is 0.
     */
    private String threshold(String groupId, String upperLimit, String btName) {
        return (String) new RestResourceMaster().getThreshold(groupId, "1", String.valueOf(TEST_RUN), "T1",
                "1000", "1007", upperLimit, "0", btName).getEntity();
    }

    @After
    public void deleteRows() throws Exception {
        try (Connection con = connect();
             PreparedStatement ps = con.prepareStatement("DELETE FROM graph_data WHERE test_run = ?")) {
            ps.setInt(1, TEST_RUN);
            ps.executeUpdate();
        }
    }

    @Test
    public void infoAnswersTheBanner() {
        assertEquals("Api for Metric Thresholds 16-04-2020 18:40", new RestResourceMaster().getJson());
    }

    @Test
    public void thresholdComesFromTheRowsInTheTimeRange() throws Exception {
        insert(1, null, 1000, 9, 2, 4, 4, 4, 5, 5, 7);
        // A row one millisecond past the window would lift the threshold if it were read.
        insert(1, null, 1008, 90);
        assertEquals(COMMENT, threshold("1", "100", "any"));
    }

    @Test
    public void txnMetricsGroupKeepsOnlyTheRowsOfItsBtName() throws Exception {
        insert(10108, "Login", 1000, 9, 2, 4, 4, 4, 5, 5, 7);
        // A row for another bt_name at the same time must be left out. This depends on group 10108
        // being in txnMetrics.
        insert(10108, "Logout", 1000, 90);
        assertEquals(COMMENT, threshold("10108", "100", "Login"));
    }

    @Test
    public void noRowsGiveNaAndALimitThatIsNoNumberGivesTheErrorValue() throws Exception {
        assertEquals("NA", threshold("1", "100", "any"));
        insert(1, null, 1000, 9, 2, 4);
        // "high" fails to parse as a number inside DbConnect, so the caught exception gives the
        // error text.
        assertEquals("-1234567899.0", threshold("1", "high", "any"));
    }
}
