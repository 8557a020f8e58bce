/*
 * POSTs a coordinate pair as form fields; the listener gets the server's reply, or on failure the
 * error's text.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryDuplicateTree extends StringRequest {
    private static final String DuplicateTree_URL = "http://treebank.example/lafamilia/duplicateTreeChecker.php";
    private Map<String, String> params = new HashMap<>();

    public QueryDuplicateTree(double latitude, double longitude,Response.Listener<String> listener)
    {
        super(Request.Method.POST,DuplicateTree_URL,listener,error -> listener.onResponse(String.valueOf(error)));
        // Doubles print in Java's default form: 14.5995 gives "14.5995", but values under 0.001
        // give exponent text like "1.0E-4".
        params.put("latitude", "" + latitude);
        params.put("longitude",""+ longitude);
    }


    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
