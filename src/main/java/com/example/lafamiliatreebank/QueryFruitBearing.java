/*
 * POSTs to a fixed endpoint without any fields and hands the reply, or the error's text on
 * failure, to the listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryFruitBearing extends StringRequest {
    private static final String FruitBearing_URL = "http://treebank.example/lafamilia/fruit_bearing.php";
    /**
     * Left empty; with no entries Volley sends the POST with no form body.
     */
    private Map<String, String> params = new HashMap<>();

    public QueryFruitBearing(Response.Listener<String> listener)
    {
        super(Request.Method.POST,FruitBearing_URL,listener,error -> listener.onResponse(String.valueOf(error)));
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
