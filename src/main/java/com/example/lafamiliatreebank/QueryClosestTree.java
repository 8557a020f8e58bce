/*
 * Builds a Volley POST that sends a latitude and longitude to the closest-tree checker endpoint
 * and returns its raw response text through the listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryClosestTree extends StringRequest {
    private static final String ClosestTree_URL = "http://treebank.example/api/closeTreeChecker.php";
    private Map<String, String> params;

    public QueryClosestTree(double latitude, double longitude, Response.Listener<String> listener) {
        super(Method.POST, ClosestTree_URL, listener, error -> listener.onResponse(String.valueOf(error)));
        params = new HashMap<>();
        // The doubles are sent in Java's default decimal text form, so a coordinate such as 14.5
        // is posted as 14.5.
        params.put("latitude", "" + latitude);
        params.put("longitude", "" + longitude);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
