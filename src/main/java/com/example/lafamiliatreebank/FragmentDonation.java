/*
 * Gathers a donation from fields found in onCreateView and a proof photo taken through the camera
 * app. The photo button starts the capture, onActivityResult stores the returned bitmap in proof,
 * and the donate button checks each input in order before building a QueryDonation. The amount,
 * photo and stored user id only come together at the donate click, so a capture must have returned
 * before it. The server's JSON "success" flag picks the thank-you or the failure dialog.
 */
package com.example.lafamiliatreebank;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a donation: amount, payment centre, reference number and a camera photo of the proof,
 * with the user id from "user_details".
 */
public class FragmentDonation extends Fragment {
    View view;
    EditText amount, paymentCenter, referenceNo;
    ImageView imgProof;
    /**
     * Null until a capture returns. The donate button refuses to send while it is null, and a
     * later capture replaces it.
     */
    Bitmap proof;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_donation, container, false);
        amount = (EditText) view.findViewById(R.id.et_amount);
        paymentCenter = (EditText) view.findViewById(R.id.et_payment_center);
        referenceNo = (EditText) view.findViewById(R.id.et_reference_no);
        imgProof = (ImageView) view.findViewById(R.id.img_proof);

        Button btnPhoto = (Button) view.findViewById(R.id.btn_proof_photo);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Skips the capture silently when no app handles ACTION_IMAGE_CAPTURE, since
                // starting the intent would throw ActivityNotFoundException.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // onActivityResult does not check request code 0, so any result delivered to
                    // this fragment is read as the photo.
                    startActivityForResult(takePictureIntent, 0);
                }
            }
        });

        Button btnDonate = (Button) view.findViewById(R.id.btn_donate);
        btnDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first failure, focusing that field. For
                // example, amount "200", an empty payment centre and reference "REF-9" give the
                // payment-centre toast and send nothing, as DonationTest checks.
                if (ActivityRegistration.isEmpty(amount)) {
                    amount.requestFocus();
                    Toast.makeText(getContext(), "Failed: Please enter the amount!", Toast.LENGTH_SHORT).show();
                } else if (ActivityRegistration.isEmpty(paymentCenter)) {
                    paymentCenter.requestFocus();
                    Toast.makeText(getContext(), "Failed: Please enter the payment centre!", Toast.LENGTH_SHORT).show();
                } else if (ActivityRegistration.isEmpty(referenceNo)) {
                    referenceNo.requestFocus();
                    Toast.makeText(getContext(), "Failed: Please enter the reference number!", Toast.LENGTH_SHORT).show();
                } else if (proof == null) {
                    Toast.makeText(getContext(), "Failed: Please take a photo of the proof of donation!", Toast.LENGTH_SHORT).show();
                } else {
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                String message = jsonResponse.getBoolean("success") ? "Thank you for your donation!" : "Failed to send your donation.";
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(message)
                                        .setPositiveButton("Okay", null)
                                        .create()
                                        .show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    SharedPreferences prf = getActivity().getSharedPreferences("user_details", Context.MODE_PRIVATE);
                    // "500" in the amount field becomes the int 500.
                    // ActivityUpdateTree.imageToString turns the bitmap into the string sent as
                    // proof, and a missing "userid" preference is sent as an empty string.
                    QueryDonation queryDonation = new QueryDonation(Integer.parseInt(amount.getText().toString()),
                            paymentCenter.getText().toString(), referenceNo.getText().toString(),
                            prf.getString("userid", ""), ActivityUpdateTree.imageToString(proof), responseListener);
                    RequestQueue queue = Volley.newRequestQueue(getActivity());
                    // As in ActivityLogin, a queue is made per donation and stopped once its one
                    // request finishes.
                    queue.addRequestFinishedListener(request -> queue.stop());
                    queue.add(queryDonation);
                }
            }
        });
        return view;
    }

    /**
     * The camera's thumbnail in the "data" extra is the proof photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture can come back without data or extras; returning early keeps the
        // previous proof, if any.
        if (data == null || data.getExtras() == null) {
            return;
        }
        proof = (Bitmap) data.getExtras().get("data");
        // The preview shows exactly the bitmap that the next donate click will send.
        imgProof.setImageBitmap(proof);
    }
}
