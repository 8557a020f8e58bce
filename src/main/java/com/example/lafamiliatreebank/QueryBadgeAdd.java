/*
 * Builds a Volley POST carrying the int user id and badge number as form fields userid and badge,
 * and passes the raw response text to the listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryBadgeAdd extends StringRequest {
    private static final String BadgeAdd_URL = "http://treebank.example/api/queryBadgeAdd.php";
    private Map<String, String> params;

    public QueryBadgeAdd(int userid, int badge, Response.Listener<String> listener) {
        // On a network error, the listener receives the error's string form in place of a response
        // body.
        super(Method.POST, BadgeAdd_URL, listener, error -> listener.onResponse(String.valueOf(error)));
        params = new HashMap<>();
        params.put("userid", "" + userid);
        params.put("badge", "" + badge);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
