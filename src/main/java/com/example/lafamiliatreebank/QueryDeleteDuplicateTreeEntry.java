/*
 * Builds a Volley POST that sends a latitude and longitude to the duplicate-tree-entry deletion
 * endpoint, so the server is told which coordinates to match, and passes the raw reply to the
 * listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryDeleteDuplicateTreeEntry extends StringRequest {
    private static final String DeleteDuplicateTreeEntry_URL = "http://treebank.example/api/deleteDuplicateTreeEntry.php";
    private Map<String, String> params;

    public QueryDeleteDuplicateTreeEntry(double latitude, double longitude, Response.Listener<String> listener) {
        // A failed request calls the success listener with the error's string form, so a single
        // callback receives both outcomes.
        super(Method.POST, DeleteDuplicateTreeEntry_URL, listener, error -> listener.onResponse(String.valueOf(error)));
        params = new HashMap<>();
        params.put("latitude", "" + latitude);
        params.put("longitude", "" + longitude);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
