/*
 * Builds a Volley POST with no form fields for the all-trees endpoint and hands the raw response
 * text to the given listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryAllTrees extends StringRequest {
    private static final String AllTrees_URL = "http://treebank.example/api/all_trees.php";
    private Map<String, String> params;

    public QueryAllTrees(Response.Listener<String> listener) {
        // Network errors are forwarded to the same listener as their string form, so callers must
        // tell them apart from real replies.
        super(Method.POST, AllTrees_URL, listener, error -> listener.onResponse(String.valueOf(error)));
        params = new HashMap<>();
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
