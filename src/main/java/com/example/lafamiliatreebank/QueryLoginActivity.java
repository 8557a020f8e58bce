/*
 * Sends a username and password as POST form fields over HTTPS and gives the server's reply text
 * to the listener; if the request fails, that same listener receives the error converted with
 * String.valueOf instead.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryLoginActivity extends StringRequest {
    private static final String Login_URL = "https://treebank.example/lafamilia/logins.php";
    private Map<String, String> params = new HashMap<>();

    public QueryLoginActivity(String username, String password, Response.Listener<String> listener)
    {
        super(Request.Method.POST,Login_URL,listener,error -> listener.onResponse(String.valueOf(error)));
        params.put("username", username);
        params.put("password",password);
    }


    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
