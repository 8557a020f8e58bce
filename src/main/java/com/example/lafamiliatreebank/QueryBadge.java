/*
 * Builds a Volley POST that sends the user id as the form field userid to the badge endpoint;
 * FragmentSurvey reads success, badge and badge2 from its JSON reply.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryBadge extends StringRequest {
    private static final String Badge_URL = "http://treebank.example/api/queryBadge.php";
    private Map<String, String> params;

    public QueryBadge(final String userid,
                      Response.Listener<String> listener) {
        super(Method.POST, Badge_URL, listener, error -> listener.onResponse(String.valueOf(error)));
        params = new HashMap<>();
        // Concatenating with an empty string turns a null userid into the text null instead of
        // throwing.
        params.put("userid", "" + userid);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
