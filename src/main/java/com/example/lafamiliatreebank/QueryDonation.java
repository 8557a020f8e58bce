/*
 * Builds a Volley POST request that sends one donation record as form fields and passes the
 * server's reply text to the listener. If the request fails, that same listener gets the error's
 * String.valueOf text, so it must tell an error from a normal reply.
 */
package com.example.lafamiliatreebank;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class QueryDonation extends StringRequest {
    private static final String Donation_URL = "http://treebank.example/lafamilia/donation.php";
    private Map<String, String> params = new HashMap<>();
    QueryDonation(int amount_donated, String payment_center, String reference_no , String userid, String proof_donation, Response.Listener<String> listener)
    {
        super(Request.Method.POST,Donation_URL,listener,error -> listener.onResponse(String.valueOf(error)));
        // The int amount is sent as decimal text, so 250 becomes "250".
        params.put("amountDonated", "" + amount_donated);
        params.put("paymentCenter",payment_center);
        params.put("referenceNo",reference_no);
        params.put("userid", userid);
        params.put("proof_donation",proof_donation);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
