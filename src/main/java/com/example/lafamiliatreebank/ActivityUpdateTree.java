/*
 * Updates a tree record with a new camera photo, sent alongside the tree image passed in. onCreate
 * decodes the "image" byte extra into bitmap and shows it, takes treeid from the intent and userid
 * from the user_details preferences or the intent, then opens the camera at once. onActivityResult
 * keeps the camera thumbnail in bitmap2 and shows it, or closes the screen if the camera was
 * cancelled. The update button sends both bitmaps as Base64 JPEG text with the ids in a
 * QueryUpdateTree; success opens ActivityNavigation with userid.
 */
package com.example.lafamiliatreebank;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUpdateTree extends AppCompatActivity {
    /**
     * The tree image from the intent; bitmap2 holds the camera thumbnail once onActivityResult has
     * run.
     */
    Bitmap bitmap;
    Bitmap bitmap2;
    String userid, treeid;
    ImageView imgPlant;
    ImageView imgPlant_selfie;
    byte[] byteArray;
    Button update;
    FragmentHome homeFragment = new FragmentHome();
    FragmentUpdateTree fragmentUpdateTree = new FragmentUpdateTree();
    FragmentManager manager = getSupportFragmentManager();
    SharedPreferences prf;
    Date currentTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tree);
        // The intent must carry an "image" byte array; without one, reading its length throws.
        byte[] byteArray = getIntent().getByteArrayExtra("image");
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        imgPlant = (ImageView) findViewById(R.id.update_img_tree);
        imgPlant.setImageBitmap(bitmap);
        treeid = getIntent().getExtras().getString("treeid");

        prf = getSharedPreferences("user_details", MODE_PRIVATE);
        if (prf.contains("userid")) {
            // The stored user comes first; else the intent's.
            userid = prf.getString("userid", userid);
        }
        else {
            userid = getIntent().getExtras().getString("userid");
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera opens on every onCreate, with request code 0, before the user can press
        // update.
        startActivityForResult(cameraIntent, 0);

        Button btn_update = (Button)findViewById(R.id.btn_update_tree);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean success = jsonResponse.getBoolean("success");
                            // The reply must contain a boolean "success"; false keeps the screen
                            // open with a Retry alert.
                            if (success) {
                                Intent newPage = new Intent(getApplicationContext(), ActivityNavigation.class);
                                // userid goes along to the navigation screen.
                                newPage.putExtra("userid",userid);
                                Toast.makeText(getApplicationContext(),"Successful Tree Update",Toast.LENGTH_SHORT).show();
                                startActivity(newPage);
                                finish();
                            }
                            else {

                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUpdateTree.this);
                                builder.setMessage("Failed to Save.")
                                        .setNegativeButton("Retry", null)
                                        .create()
                                        .show();

                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON shows the same message as a false
                            // success, but as a toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Failed to Save.", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                Toast.makeText(ActivityUpdateTree.this, "userid: "+userid+" , "+"treeid"+treeid, Toast.LENGTH_SHORT ).show();
                // bitmap2 must already hold a camera result; pressing update earlier passes null
                // to imageToString.
                QueryUpdateTree editTree = new QueryUpdateTree(userid,treeid, imageToString(bitmap), imageToString(bitmap2),responseListener);
                // One queue per press, stopped after its request finishes.
                RequestQueue queue  = Volley.newRequestQueue(getApplicationContext());
                queue.addRequestFinishedListener(request -> queue.stop());
                queue.add(editTree);

            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityUpdateTree moduleA = new ActivityUpdateTree();
        // A cancelled camera gives no selfie to update the tree with, so the screen closes.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // Without an output URI, the camera returns a small thumbnail in the "data" extra. The
        // request code is not checked.
        this.bitmap2 = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] byteArray = bStream.toByteArray();
        imgPlant_selfie = (ImageView) findViewById(R.id.update_img_selfie);
        imgPlant_selfie.setImageBitmap(bitmap2);
    }
    /**
     * Compresses to JPEG at quality 100 and Base64-encodes the bytes. Base64.DEFAULT wraps the
     * output with line breaks, so the text of any sizable image spans several lines.
     */
    static String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        String encodedImage =  Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }
}
