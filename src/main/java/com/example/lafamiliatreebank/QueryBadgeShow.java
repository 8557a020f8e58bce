/*
 * Builds a Volley POST that sends userid and badge2 as form fields; FragmentSurvey uses it to
 * store a badge2 count increased by one after showing the badge.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryBadgeShow extends StringRequest {
    private static final String BadgeShow_URL = "http://treebank.example/api/queryBadgeShow.php";
    private Map<String, String> params;

    public QueryBadgeShow(int userid, int badge2, Response.Listener<String> listener) {
        // Errors reach the same listener as text, which FragmentSurvey's handler fails to parse as
        // JSON and handles in its catch block.
        super(Method.POST, BadgeShow_URL, listener, error -> listener.onResponse(String.valueOf(error)));
        params = new HashMap<>();
        params.put("userid", "" + userid);
        params.put("badge2", "" + badge2);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
