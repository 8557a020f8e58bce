/*
 * Builds a Volley POST over HTTPS that sends personal details, login credentials and two badge
 * numbers as form fields. The server's reply, or the error's text on failure, is delivered to the
 * listener.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryRegistrationActivity extends StringRequest {
    private static final String Registration_URL = "https://treebank.example/lafamilia/registers.php";
    private Map<String, String> params = new HashMap<>();
    QueryRegistrationActivity(String fname, String lname, String mname , String address, String number, String occupation, String username, String password, String bday, int badge, int badge2, String sex, String organiztion, Response.Listener<String> listener)
    {
        super(Request.Method.POST,Registration_URL,listener,error -> listener.onResponse(String.valueOf(error)));
        params.put("fname", fname);
        params.put("lname",lname);
        params.put("mname",mname);
        params.put("address",address);
        params.put("number",number);
        params.put("occupation",occupation);
        params.put("username",username);
        params.put("password",password);
        params.put("bday",bday);
        // Both badge ints are sent as decimal text, e.g. 0 becomes "0".
        params.put("badge", "" + badge);
        params.put("badge2", "" + badge2);
        params.put("sex",sex);
        // The organiztion argument is sent under the key organization; the key, not the argument
        // name, is what the server receives.
        params.put("organization",organiztion);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
