// Stand-in for the outside request DTO of the dashboard server's checkGraphData call: the members DbConnectTSDB calls.
package com.cavisson.gui.server.external.dto;

import com.cavisson.tsdb.dto.common.MeasureCtx;
import com.cavisson.tsdb.dto.common.SubjectContext;
import com.cavisson.tsdb.dto.data.Cctx;

public class CheckGraphDataRequestDTO {
    private int testRun;
    private String startTime;
    private String endTime;
    private MeasureCtx measure;
    private SubjectContext subject;
    private int viewBy;
    private Cctx cctx;
    private String token;
    private String derivedFormula;

    public void setTestRun(int testRun) {
        this.testRun = testRun;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public MeasureCtx getMeasure() {
        return measure;
    }

    public void setMeasure(MeasureCtx measure) {
        this.measure = measure;
    }

    public void setSubject(SubjectContext subject) {
        this.subject = subject;
    }

    public void setViewBy(int viewBy) {
        this.viewBy = viewBy;
    }

    public void setCctx(Cctx cctx) {
        this.cctx = cctx;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDerivedFormula(String derivedFormula) {
        this.derivedFormula = derivedFormula;
    }
}
