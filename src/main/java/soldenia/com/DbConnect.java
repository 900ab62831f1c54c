/*
 * Reads one graph's stored values from graph_data in PostgreSQL for a test run, group, graph, tier
 * and time window, in time order, and turns them into a threshold comment through
 * Utils.getThresholdComment. The database settings, the factors and txnMetrics are inherited from
 * DbConnectTSDB. No matching rows give "NA", and any exception gives the text -1234567899.0.
 */
package soldenia.com;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/** Computes a graph's threshold from the values stored in PostgreSQL; the settings are read as DbConnectTSDB reads them. */
public class DbConnect extends DbConnectTSDB {

    public String getNewThresholdfromMaster(String groupId, String graphId, String testRun, String tier, String startMillis,
                                            String endMillis, String metricUpLimit, String metricLowLimit, String btName) {
        boolean perBtName = txnMetrics.contains(groupId);
        // BETWEEN includes both ends, so with 1000 and 1007 a row at 1007 counts and one at 1008
        // does not. The seventh placeholder is added only for groups in txnMetrics, matching the
        // setString below.
        String sql = "SELECT value FROM graph_data WHERE test_run = ? AND group_id = ? AND graph_id = ? AND tier = ?"
                + " AND time_millis BETWEEN ? AND ?" + (perBtName ? " AND bt_name = ?" : "")
                + " ORDER BY time_millis";
        try {
            ArrayList<Double> graphValues = new ArrayList<>();
            try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + dbName, user, passwd);
                 PreparedStatement ps = con.prepareStatement(sql)) {
                // A non-numeric id or time throws here and ends in the error value from the catch.
                ps.setInt(1, Integer.parseInt(testRun));
                ps.setInt(2, Integer.parseInt(groupId));
                ps.setInt(3, Integer.parseInt(graphId));
                ps.setString(4, tier);
                ps.setLong(5, Long.parseLong(startMillis));
                ps.setLong(6, Long.parseLong(endMillis));
                if (perBtName) {
                    ps.setString(7, btName);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        graphValues.add(rs.getDouble(1));
                    }
                }
            }
            if (graphValues.isEmpty()) {
                return "NA";
            }
            // The limits are passed low then high, the reverse of this method's parameter order. A
            // limit that is not a number also ends in the error value.
            return Utils.getThresholdComment(graphValues, Double.parseDouble(uxfactor), Double.parseDouble(lxfactor),
                    Integer.parseInt(yfactor), Double.parseDouble(metricLowLimit), Double.parseDouble(metricUpLimit)).getThComment();
        } catch (Exception e) {
            e.printStackTrace();
            return "-1234567899.0";
        }
    }
}
