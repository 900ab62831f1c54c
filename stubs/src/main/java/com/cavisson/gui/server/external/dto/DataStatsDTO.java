// Stand-in for the outside DTO of one sample in a checkGraphData response, filled by Gson.
package com.cavisson.gui.server.external.dto;

public class DataStatsDTO {
    private double graphValue;

    public double getGraphValue() {
        return graphValue;
    }
}
