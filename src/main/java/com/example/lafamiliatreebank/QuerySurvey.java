/*
 * Sends one set of survey answers with a user id as POST form fields, passing the server's reply,
 * or the error's text when the request fails, to the listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QuerySurvey extends StringRequest {
    private static final String Survey_URL = "http://treebank.example/lafamilia/survey.php";
    private Map<String, String> params = new HashMap<>();
    /**
     * The nine answer strings are matched to keys purely by position, so swapping two arguments
     * sends an answer under the wrong key without any error.
     */
    QuerySurvey(String e1_quest, String e2_quest, String e3_quest , String f_quest, String g_quest, String h_quest, String i_quest, String j_quest, String k_quest, String userid, Response.Listener<String> listener)
    {
        super(Request.Method.POST,Survey_URL,listener,error -> listener.onResponse(String.valueOf(error)));
        params.put("e1_quest", e1_quest);
        params.put("e2_quest",e2_quest);
        params.put("e3_quest",e3_quest);
        params.put("f_quest",f_quest);
        params.put("g_quest",g_quest);
        params.put("h_quest",h_quest);
        params.put("i_quest",i_quest);
        params.put("j_quest",j_quest);
        params.put("k_quest",k_quest);
        params.put("userid",userid);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
