// Stand-in for the outside DTO of a measure (metric group and metric), filled by Gson from a request's "measure".
package com.cavisson.tsdb.dto.common;

public class MeasureCtx {
    private String mg;
    private int mgId;
    private String metric;
    private int metricId;

    public String getMg() {
        return mg;
    }

    public int getMgId() {
        return mgId;
    }

    public String getMetric() {
        return metric;
    }

    public int getMetricId() {
        return metricId;
    }
}
