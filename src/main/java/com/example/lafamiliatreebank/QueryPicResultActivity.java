/*
 * Builds a Volley POST that sends one tree record as form fields: its name, type, place,
 * coordinates, date and time, owner id, two image paths and address parts. The server's reply
 * text, or the error's string form on failure, goes to the listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryPicResultActivity extends StringRequest {
    private static final String SaveTree_URL = "http://treebank.example/lafamilia/savetree.php";
    private Map<String, String> params = new HashMap<>();
    /**
     * Longitude comes before latitude in this argument list, so callers passing values by position
     * must keep that order.
     */
    QueryPicResultActivity(String name, String type, String location , double longitude, double latitude, String date, String time, int userid,
                           String image_path, String selfie_path, String barangay,
                           String city, String postalcode, String country, String petname,
                           Response.Listener<String> listener)
    {
        super(Request.Method.POST,SaveTree_URL,listener,error -> listener.onResponse(String.valueOf(error)));
        params.put("name", name);
        params.put("type",type);
        params.put("location",location);
        // String.format with %s prints a double just as String.valueOf does, so 121.0437 becomes
        // "121.0437" whatever the locale.
        params.put("longitude", String.format("%s",longitude));
        params.put("latitude",String.format("%s",latitude));
        params.put("date",date);
        params.put("time",time);
        // The int owner id is sent as decimal text, e.g. 7 becomes "7".
        params.put("userid", "" + userid);
        params.put("image_path",image_path);
        params.put("selfie_path",selfie_path);
        params.put("barangay",barangay);
        params.put("city",city);
        params.put("postalcode",postalcode);
        params.put("country", country);
        params.put("petname",petname);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
