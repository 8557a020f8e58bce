/*
 * POSTs a single tree location as a form field and passes the reply text, or the error's string
 * form on failure, to one listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryDoubleTap extends StringRequest {
    private static final String DoubleTap_URL = "http://treebank.example/lafamilia/doubleTap.php";
    private Map<String, String> params = new HashMap<>();

    public QueryDoubleTap(String treelocation ,Response.Listener<String> listener)
    {
        super(Request.Method.POST,DoubleTap_URL,listener,error -> listener.onResponse(String.valueOf(error)));
        // Concatenating with an empty string turns a null location into the text "null" rather
        // than failing.
        params.put("treelocation", "" + treelocation);
    }


    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
