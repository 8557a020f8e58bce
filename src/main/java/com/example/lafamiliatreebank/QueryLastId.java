/*
 * POSTs one user id as the userid field and passes the reply text, or the failure's string form,
 * to the listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryLastId extends StringRequest {
    private static final String LastId_URL = "http://treebank.example/lafamilia/lastid.php";
    private Map<String, String> params = new HashMap<>();
    /**
     * Package-private, so only classes in this package can build it.
     */
    QueryLastId(String id,Response.Listener<String> listener)
    {
        super(Request.Method.POST,LastId_URL,listener,error -> listener.onResponse(String.valueOf(error)));
        params.put("userid",id);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
