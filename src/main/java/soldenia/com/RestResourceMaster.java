/*
 * JAX-RS resource under "rest" with three endpoints. getThresholdFromTsdb parses the POST body and
 * replies 400 with the parse message if it is not JSON. Otherwise it builds a new DbConnectTSDB
 * per request, which rereads the properties, and serializes the result map with Gson.
 */
package soldenia.com;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.json.JSONException;
import org.json.JSONObject;

@Path("rest")
public class RestResourceMaster {

    @Context
    private UriInfo context;
    Gson gson;


    public RestResourceMaster() {

        // serializeNulls keeps null map values in the JSON output instead of dropping the keys.
        gson = new GsonBuilder().serializeNulls().create();
    }

    @GET
    @Path("/info")
    @Produces("application/json")
    public String getJson() {
       DbConnect d = new DbConnect();
        return "Api for Metric Thresholds 16-04-2020 18:40";

    }

    /**
     * All query parameters are passed unchanged, so any of them may be null when omitted from the
     * URL.
     */
    @GET
    @Path("/getThreshold")
    @Produces("application/json")
    public Response getThreshold(@QueryParam("groupId") String groupId, @QueryParam("graphId") String graphId, @QueryParam("testRun") String testRun, @QueryParam("tier") String tier, @QueryParam("startMillis") String startMillis, @QueryParam("endMillis") String endMillis, @QueryParam("metricUpperLimit") String metricUpLimit, @QueryParam("metricLowerLimit") String metricLowLimit, @QueryParam("btName") String btName) {

       DbConnect d = new DbConnect();
	   return Response.ok(d.getNewThresholdfromMaster(groupId, graphId, testRun, tier, startMillis, endMillis, metricUpLimit, metricLowLimit, btName), "application/json").build();

    }
    
    @POST
    @Path("/getThresholdFromTsdb")
    @Produces("application/json")
    public Response getThresholdFromTsdb(String str) throws JSONException, ParseException {

    	JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.status(Response.Status.BAD_REQUEST).entity(gson.toJson(e.getMessage())).type("application/json").build();
        }
        DbConnectTSDB db = new DbConnectTSDB();
        // A JSONException from missing keys inside getThresholdFromGraph is not caught here and
        // propagates out of this method.
        return Response.ok(gson.toJson(db.getThresholdFromGraph(json)), "application/json").build();

    }

}
