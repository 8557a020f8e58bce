/*
 * POSTs a user id, a tree id and two image paths as form fields, and gives the server's reply, or
 * the error's text on failure, to the listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryUpdateTree extends StringRequest {
    private static final String UpdateTree_URL = "http://treebank.example/lafamilia/updateTree.php";
    private Map<String, String> params = new HashMap<>();
    QueryUpdateTree(String userid, String treeid, String image_path, String selfie_path, Response.Listener<String> listener)
    {
        super(Request.Method.POST,UpdateTree_URL,listener,error -> listener.onResponse(String.valueOf(error)));

        // All four values are already strings, so they go into the map unchanged, with no
        // conversion.
        params.put("userid", userid);
        params.put("treeid", treeid);
        params.put("image_path",image_path);
        params.put("selfie_path",selfie_path);

    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
