// Stand-in for the outside response DTO of the dashboard server's checkGraphData call, filled by Gson.
package com.cavisson.gui.server.external.dto;

public class CheckGraphDataResponseDTO {
    private SampleData[] sampleData;

    public SampleData[] getSampleData() {
        return sampleData;
    }

    public static class SampleData {
        private DataStatsDTO[] data;

        public DataStatsDTO[] getData() {
            return data;
        }
    }
}
