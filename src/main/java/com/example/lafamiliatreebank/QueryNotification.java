/*
 * Issues a POST with no form fields to a fixed endpoint and routes both the reply and any
 * failure's string form into one listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryNotification extends StringRequest {
    private static final String NonBearing_URL = "http://treebank.example/lafamilia/non_bearing.php";
    /**
     * No entries are ever added here, so the request carries no parameters.
     */
    private Map<String, String> params = new HashMap<>();

    public QueryNotification(Response.Listener<String> listener)
    {
        super(Request.Method.POST,NonBearing_URL,listener,error -> listener.onResponse(String.valueOf(error)));

    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
