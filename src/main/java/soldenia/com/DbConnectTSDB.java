/*
 * Computes an upper threshold for one graph by fetching its samples from a dashboard server and
 * running them through the Utils statistics. The constructor loads the classpath properties once,
 * keeping the factor strings and the allowed dashboard origins. getThresholdFromGraph checks the
 * time window and the origin, posts a checkGraphData request, collects the sample values and hands
 * them to getNewThresholdFromMaster. That method returns Utils' comma and pipe separated comment,
 * and the upper threshold is parsed back out of it. Once the request JSON has been read, every
 * failure returns a map with Threshold set to -123456789 and an Error or Response entry.
 */
package soldenia.com;

import Cav.ML.Utility.OkhttpConnection.OkhttpConnections;

import com.cavisson.gui.server.external.dto.CheckGraphDataRequestDTO;
import com.cavisson.gui.server.external.dto.CheckGraphDataResponseDTO;
import com.cavisson.gui.server.external.dto.DataStatsDTO;
import com.cavisson.tsdb.dto.common.MeasureCtx;
import com.cavisson.tsdb.dto.common.SubjectContext;
import com.cavisson.tsdb.dto.data.Cctx;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbConnectTSDB {
    String dbName;
    String user;
    String passwd;
    String uxfactor;
    String lxfactor;
    String yfactor;
    String dcName;
    String testRun;
    String tomcatPort;
    String protocol;

    HashSet<String> dcMapArr = new HashSet<>();
    /**
     * Filled from the comma separated txnMetrics property; entries are trimmed and blank entries
     * are dropped.
     */
    HashSet<String> txnMetrics = new HashSet<>();
    HashSet<String> dashboardServers = new HashSet<>();

    public DbConnectTSDB() {
        // readProp wraps read failures in UncheckedIOException. The dashboardServers and
        // txnMetrics keys must be present, because their split calls sit outside the try and would
        // throw NullPointerException on a null property.
        Properties prop = readProp("apiconfig/prop.properties");
        this.dbName = prop.getProperty("dbName");
        this.user = prop.getProperty("user");
        this.passwd = prop.getProperty("passwd");
        this.uxfactor = prop.getProperty("uxfactor");
        this.lxfactor = prop.getProperty("lxfactor");
        this.yfactor = prop.getProperty("yfactor");
        this.protocol = prop.getProperty("protocol");
        dashboardServers.addAll(Arrays.asList(prop.getProperty("dashboardServers").split("\\s*,\\s*")));
        
        String[] txnMetricsArr = prop.getProperty("txnMetrics").split(",");
        try{
        
        for (int i = 0; i < txnMetricsArr.length; i++) {
        	String txnGroup = txnMetricsArr[i].trim();
        	if(!txnGroup.isEmpty()){
        		txnMetrics.add(txnGroup);
        	}
        }
        }catch(Exception e){
        	e.printStackTrace();
        }

    }

    /**
     * The result comes from graphValues and the three factor properties. An empty list gives "NA",
     * and a parse or compute failure gives the "-1234567899.0" string that the caller checks for.
     * Utils filters and sorts graphValues in place, so the caller's list is changed.
     */
    public String getNewThresholdFromMaster(ArrayList<Double> graphValues, String groupId, String graphId, String testRun,
                                            String startMillis, String endMillis) {
        String th = "";
        try {
        	if(graphValues.size()>0){
	            ThresholdData newData = Utils.getThresholdComment(graphValues, Double.parseDouble(uxfactor),
	                    Double.parseDouble(lxfactor), Integer.parseInt(yfactor));
	            th = newData.getThComment();
        	}
        	else{
        		th = "NA";
        	}
        } catch (Exception e) {
            th = "-1234567899.0";
            e.printStackTrace();
        }

        return th;
    }

    public Properties readProp(String filePath) {
        Properties properties = new Properties();
        // A missing resource yields a null stream, and load then throws NullPointerException
        // rather than an IOException.
        try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream(filePath)) {
            properties.load(inputStream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return properties;

    }
    
    /**
     * Expects metric[0] with measure (metricId, mgId) and subject, systemInfo with tr, protocol,
     * ip and port, and duration with st and et in epoch millis. Only the first metric entry is
     * read, and missing keys throw JSONException to the caller.
     */
    public Object getThresholdFromGraph(JSONObject json) throws JSONException, ParseException, NullPointerException {
    	Gson gson = new Gson();
        HashMap<String, Object> res = new HashMap<String, Object>();
    	
    	HashMap<String, Object> status = new HashMap<String, Object>();
        JSONArray metric = json.getJSONArray("metric");
        JSONObject metric0 = (JSONObject) metric.get(0);
        
        String measure = metric0.getJSONObject("measure").toString();
        String graphId = String.valueOf(metric0.getJSONObject("measure").getInt("metricId"));
        String groupId = String.valueOf(metric0.getJSONObject("measure").get("mgId"));
        String subject =  metric0.getJSONObject("subject").toString();

        JSONObject systemInfo = json.getJSONObject("systemInfo");
        JSONObject duration = json.getJSONObject("duration");

        int testrun = systemInfo.getInt("tr");
        long st = duration.getLong("st");
        long et = duration.getLong("et");
        
        // Proceeds only when neither st nor et lies after the current time.
        if(!Utils.compareDatesWithSystem(st) && !Utils.compareDatesWithSystem(et)) {
		    String protocol = systemInfo.getString("protocol");
		    String hostname = systemInfo.getString("ip");
		    int port = systemInfo.getInt("port");
		    if(!dashboardServers.contains(protocol + "://" + hostname)) {
		    	res.put("Threshold", -123456789);
		    	res.put("Error", "Dashboard server is not listed in dashboardServers.");
		    	return res;
		    }
		
		    CheckGraphDataRequestDTO req = new CheckGraphDataRequestDTO();
		    req.setStartTime(Utils.MillisToDate(st));
		    req.setEndTime(Utils.MillisToDate(et));
		    req.setMeasure(gson.fromJson(measure, MeasureCtx.class));
		    req.setSubject(gson.fromJson(subject, SubjectContext.class));
		    req.setCctx(new Cctx());
		    req.setDerivedFormula("AVG");
		    req.setViewBy(-1);
		    req.setTestRun(testrun);
		    req.setToken("");
		    
		    String url = protocol + "://" + hostname + ":" + port + "/node/ALL/DashboardServer/v2/external/externalCall/checkGraphData?SID=aiops";
		    
		    // The body is assembled by hand: mg and metric are escaped with JSONObject.quote,
		    // subject is inserted as the raw JSON text from the request, and cctx and token are
		    // blank. req mainly serves to parse measure and to format the times.
		    String requestBody = "{\"testRun\":"+testrun+",\"startTime\":\""+Utils.MillisToDate(st)+"\",\"endTime\":\""+Utils.MillisToDate(et)+"\","
		    		+ "\"measure\":{\"mgType\":\"NA\",\"mgTypeId\":-1,\"mg\":"+JSONObject.quote(String.valueOf(req.getMeasure().getMg()))+",\"mgId\":"+req.getMeasure().getMgId()+","
		    		+ "\"metric\":"+JSONObject.quote(String.valueOf(req.getMeasure().getMetric()))+",\"metricId\":"+req.getMeasure().getMetricId()+"}," 
		    		+ "\"subject\":"+subject+","
		    		+"\"viewBy\":-1,\"cctx\":{\"cck\":\"\",\"pk\":\"\",\"u\":\"\",\"prodType\":\"\"},\"token\":\"\","
		    		+"\"derivedFormula\":\"AVG\"}";
		    String response="";
		    ArrayList<Double> graphValues = new ArrayList<Double>();
		    try {
		    	response = OkhttpConnections.sendPostRequest(url,requestBody,30000,30000,30000,null);
		    	// Reads the key of the second comma separated field. For
		    	// {"status":1,"errorMsg":"No data"} the field is "errorMsg":"No data"}, so msg is
		    	// errorMsg and the value "No data" is returned under Response.
		    	String msg = response.split(",")[1].split(":")[0].replace("\"", "").trim();
		
		    	if(msg.equals("errorMsg") && !response.contains("sampleData")) {
		    		res.put("Threshold", -123456789);
		    		res.put("Response", response.split(",")[1].split(":")[1].replace("\"", "").replace("}", "").trim());
		    		return res;
		    	}
		    	
		    	CheckGraphDataResponseDTO resp = gson.fromJson(response, CheckGraphDataResponseDTO.class);
		    	// Only the first sampleData entry is used. A null or empty array throws, and the
		    	// catch blocks below turn that into an error map.
		    	DataStatsDTO[] data = resp.getSampleData()[0].getData();
		    	
		    	for(int i=0; i<data.length; i++ ) {
		    		graphValues.add(Double.valueOf(data[i].getGraphValue()));
		    	}
		    	
		    } catch(NullPointerException e) {
	    		res.put("Threshold", -123456789);
	    		// The exception object itself is stored, so Gson serializes its fields into the
	    		// reply.
	    		res.put("Error", e);
	    		res.put("Response", response);
	    		return res;
		    }catch(Exception e) {
	    		res.put("Threshold", -123456789);
	    		res.put("Error", e);
	    		res.put("Response", response);
	    		return res;
		    }
		    
		    String threshold = getNewThresholdFromMaster(graphValues, groupId, graphId, String.valueOf(testrun), req.getStartTime(), req.getEndTime());
		    if(threshold.equals("-1234567899.0")) {
		    	res.put("Threshold", -123456789);
		    	res.put("Error", "Threshold could not be computed from the graph values.");
		    	return res;
		    }
		    // thComment looks like "Range:(a -> b),Threshold : 12.345,Number of outliers
		    // ...|lTh|uTh". Field 1 is "Threshold : 12.345", and the part after the colon,
		    // trimmed, is the floored upper threshold.
		    if(threshold != "NA") {
		    	String[] thresholdArr = threshold.split(",");
		    	String[] uThresholdVal = thresholdArr[1].split(":");
		    	res.put("Threshold", Double.valueOf(uThresholdVal[1].trim()));
		    	status.put("code", 200);
		    	status.put("msg", "ok");
		    	status.put("detailed msg", "success");
		    	res.put("status", status);
		    	return res;
		    }
		    else {
	    		// "NA" also arrives when every sample is dropped as noise (negative, NaN, infinite
	    		// or above one million). Utils then finds an empty list after filtering.
	    		res.put("Threshold", -123456789);
		    	res.put("Error", "Graph values are either less than or equals to zero.");
		    	return res;
		    }
        }else {
    		res.put("Threshold", -123456789);
	    	res.put("Error", "Start or End time is beyond system current time.");
	    	return res;
        }
    }

}
