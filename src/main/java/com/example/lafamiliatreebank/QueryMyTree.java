/*
 * POSTs a user id as the userid form field and forwards the reply text, or an error's string form,
 * to the single listener supplied.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryMyTree extends StringRequest {
    private static final String MyTree_URL = "http://treebank.example/lafamilia/myTrees.php";
    private Map<String, String> params = new HashMap<>();

    public QueryMyTree(String userid, Response.Listener<String> listener)
    {
        super(Request.Method.POST,MyTree_URL,listener,error -> listener.onResponse(String.valueOf(error)));

        // Filled in the constructor, so getParams returns this one field.
        params.put("userid", userid);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
