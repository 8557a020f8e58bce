/*
 * POSTs a tree name as the name field and forwards the server's reply, or the error's string form
 * on failure, to the listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QuerySearchTree extends StringRequest {
    private static final String SearchTree_URL = "http://treebank.example/lafamilia/searchHomeTree.php";
    private Map<String, String> params = new HashMap<>();

    public QuerySearchTree(String name ,Response.Listener<String> listener)
    {
        super(Request.Method.POST,SearchTree_URL,listener,error -> listener.onResponse(String.valueOf(error)));
        // The empty-string prefix means a null name is sent as the literal text "null".
        params.put("name", "" + name);
    }


    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
