/*
 * Runs the home map screen. It follows the device through fused location updates and draws tree
 * markers fetched from the server, either around a point or for a searched name. Tapping a marker
 * shows that tree's details and photos, and the user can photograph a new tree once the fix is
 * accurate and the server finds no tree at or near the spot. The lifecycle sets the order:
 * onCreateView builds widgets and listeners, onViewCreated loads the map fragment and asks for
 * location permission, onMapReady wires the map and starts the Play Services client, onConnected
 * requests updates, and the first onLocationChanged loads markers around the fix. The latitude and
 * longitude fields hold the newest fix and feed the planting checks and the photo hand-off to
 * ActivityPicResult. itemArray holds one row of 14 strings per loaded tree, and each marker's
 * snippet is its row number in that array; every Volley call runs on its own queue, which is
 * stopped once its request finishes.
 */
package com.example.lafamiliatreebank;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own map-ready, location and Play Services connection callback, so getMapAsync,
 * buildGoogleApiClient and requestLocationUpdates all pass this. The host activity must be an
 * ActivityNavigation, because onCreateView casts getActivity() to it and onActivityResult uses it
 * as the intent's context.
 */
public class FragmentHome extends Fragment implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    View v;
    /**
     * Set in onMapReady and null before it. The change-view button, the search results, loadMap,
     * the info-window adapter and the first-fix camera move all use it, so they rely on the map
     * having become ready first.
     */
    private GoogleMap mGoogleMap;
    FragmentManager manager;
    /**
     * Built by buildGoogleApiClient once fine-location permission is granted, either in onMapReady
     * or in onRequestPermissionsResult. It stays null while permission is missing, which is why
     * stopLocationUpdates checks it before use.
     */
    private GoogleApiClient client;
    /**
     * Recreated on every onConnected call with a one-second interval and high-accuracy priority;
     * it is kept only so the request can be built and passed to the fused provider.
     */
    private LocationRequest locationRequest;
    FragmentCamera fragmentCamera;
    FragmentHome homeFragment;
    /**
     * view is the fragment root, inflated once and reused by later onCreateView calls and by the
     * info-window adapter to find the two photo placeholders. view2 holds the small info-window
     * layout and view3 the full tree dialog, and each is inflated again every time it is shown.
     */
    View view, view2,view3;
    LinearLayout linearLayout;
    /**
     * accuracy shows the latest fix's accuracy in metres and is recoloured by onLocationChanged,
     * blue for a fix under 7 metres and red otherwise.
     */
    TextView accuracy, tvFocus;
    Dialog d;
    GoogleMap.InfoWindowAdapter infoWindowAdapter;
    ProgressBar progressBar;
    /**
     * dialog covers the screen from onCreateView until onMapReady dismisses it. dialog2 is shown
     * while tree photos download and is hidden by DownloadImageTask.onPostExecute.
     */
    ProgressDialog dialog, dialog2;
    SearchView searchView;
    /**
     * Starts the planting flow; its enabled state follows the accuracy of each fix in
     * onLocationChanged.
     */
    Button camera;
    ActivityPicResult activityPlant;
    private static final int REQUEST_IMAGE_CAPTURE = 101;
    private GoogleMap mGoogleMap2;

    /**
     * GpsStatus is refreshed by GPSStatus() right before each check. locationAccurate turns true
     * on a fix under 7 metres or when the photo capture is launched.
     */
    boolean GpsStatus, locationAccurate = false;
    LocationManager locationManager;
    /**
     * True until the first location fix has moved the camera and loaded markers. It lives on the
     * fragment instance, so a view recreated within the same instance does not repeat that
     * first-fix work.
     */
    boolean firstrun = true;

    /**
     * Latest fix, written by onLocationChanged. Both stay 0.0 until the first update, and the
     * planting checks and the photo hand-off read whatever they hold at the moment they run.
     */
    double latitude;
    double longitude;
    /**
     * Request code that ties checkLocationPermission's request to the matching case in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private ImageView mimageView;
    Date currentTime;

    //MARKER
    String [][]itemArray;
    /**
     * Set to the marker whose info window was built most recently.
     */
    Marker selectedMarker;
    Marker [] markerArray;
    String [] treeid_list, name_list, type_list, location_list, latitude_list, longitude_list, date_list, time_list, userid_list;
    int resultCountMarkers;


    //USER Preferences
    SharedPreferences prf;
    String userid;

    /**
     * Builds the widgets and their listeners. The map itself arrives later through onMapReady, so
     * the listeners created here look up mGoogleMap only when they fire.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating only when view is null lets a returning fragment keep its old root and the
        // placeholder images inside it. The listeners below are still set again on every call.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_home, container, false);

        progressBar = (ProgressBar)view.findViewById(R.id.pb_home);

        // Shown at once and dismissed at the end of onMapReady, so it stays up while the map
        // fragment loads.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Please Wait");
        dialog.setMessage("Loading");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Prepared but not shown here. Marker taps and info-window building show it, and each
        // finished photo download dismisses it.
        dialog2 = new ProgressDialog(getActivity());
        dialog2.setTitle("Loading Trees");
        dialog2.setMessage("Please Wait");
        dialog2.setCanceledOnTouchOutside(false);

        // Private preferences file for the signed-in user's details. onActivityResult also reads
        // fname and lname from it when the activity intent cannot supply them.
        prf = getActivity().getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // With a non-null prf this condition is true, and the stored userid is read with the
        // current field value as its default, which is null on the first call.
        if((prf != null || !prf.equals(""))){
            userid = prf.getString("userid", userid);
        }else{
            userid = getActivity().getIntent().getExtras().getString("userid");
        }

        linearLayout = (LinearLayout)view.findViewById(R.id.linearLayout);
        searchView =(SearchView)view.findViewById(R.id.searchView);
        // Clearing the search field's focus, giving focus to the layout and collapsing the field
        // to its icon keep the keyboard from opening when the screen appears.
        searchView.clearFocus();
        tvFocus = (TextView)view.findViewById(R.id.textView4);
        linearLayout.requestFocus();
        searchView.setIconified(true);
        // Tapping the collapsed search view expands it and focuses its text field so the user can
        // type straight away.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
                searchView.requestFocus();
            }
        });
        accuracy = (TextView)view.findViewById(R.id.txtAccuracy);


        // GPSStatus() refreshes GpsStatus from the location manager before it is read. With GPS
        // off the user gets a non-cancelable dialog whose one button opens the system location
        // settings; this check runs once per onCreateView, and the camera button checks again on
        // each tap.
        GPSStatus();
        if (GpsStatus != true) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Location Permission")
                    .setCancelable(false)
                    .setMessage("Please turn your GPS ON to use this app")
                    .setPositiveButton("OPEN SETTINGS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);

                        }
                    })
                    .show();

        }

        //GET SCREEN SIZE IN PIXELS
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Screen pixel sizes are kept so the info window and the full tree dialog can size their
        // layouts as fractions of the screen.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Used as the Context of the intent in onActivityResult. The cast throws
        // ClassCastException if the host is another activity type.
        activityNavigation = (ActivityNavigation)getActivity();
        camera = (Button)view.findViewById(R.id.btn_plant_cam);
        // Planting flow: GPS must be on, then the server must report no tree at exactly the
        // current spot, then none close to it. The camera opens only after both server checks
        // answer false and the user confirms the note dialog.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // GPS is checked again on every tap, because the user may have switched it off
                // since the screen opened. Returning here skips both server checks.
                GPSStatus();
                if (GpsStatus != true) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Location Permission")
                            .setMessage("Please turn your GPS ON to locate your tree")
                            .setPositiveButton("OPEN SETTINGS", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);

                                }
                            })
                            .show();
                    return;
                }




                // Handles the exact-duplicate answer. success true means the server has a tree at
                // this latitude and longitude, so the user is told to move; false moves on to the
                // proximity check.
                Response.Listener<String> responseListener = new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try{
                            // A response that is not JSON or lacks a boolean success field throws
                            // JSONException, which is only printed, so neither a dialog nor the
                            // camera appears.
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean success = jsonResponse.getBoolean("success");

                            if(success){
                                // The Retry button has no listener, so it only closes the dialog;
                                // the user must tap the camera button again after moving.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage("Sorry! Your tree has the exact location with the other tree. Make sure to re-plant to another area with atleast 1 meter distance!")
                                        .setTitle("OOPS")
                                        .setNegativeButton("Retry", null)
                                        .create().show();
                            }else{
                                // Second stage, reached only when no exact duplicate exists.
                                // success true here means another tree is too close, and the
                                // camera is again not opened.
                                Response.Listener<String> responseDouble = new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        try{
                                            JSONObject jsonResponse = new JSONObject(response);
                                            boolean success = jsonResponse.getBoolean("success");

                                            if(success){
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                builder.setMessage("Sorry! Your tree is much close with the other tree. Make sure to re-plant to another area with atleast 1 meter distance!")
                                                        .setTitle("OOPS")
                                                        .setNegativeButton("Retry", null)
                                                        .create().show();
                                            }else{
                                                // Both checks passed. The note dialog explains the
                                                // two-shot capture, and its Okay button starts the
                                                // camera.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setTitle("NOTE:")
                                                        .setMessage("For this first shot, please capture ONLY the tree and on top view, if possible. After this shot, your selfie with your tree follows")
                                                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Request code 0 is not checked in onActivityResult,
                                                                // which handles any result returned to this fragment
                                                                // that carries extras.
                                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                                startActivityForResult(intent, 0);
                                                                // Marks the fix as accepted for planting at the
                                                                // moment the camera is launched.
                                                                locationAccurate = true;
                                                            }
                                                        })
                                                        .show();

                                            }
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // Uses the same latitude and longitude fields as the exact check.
                                // If a new fix arrives between the two requests, this second check
                                // sends the newer values.
                                QueryClosestTree querySallapadan = new QueryClosestTree(latitude, longitude, responseDouble);
                                RequestQueue qClosest = Volley.newRequestQueue(getContext());
                                // Each check gets its own queue, and the finished listener stops
                                // that queue after its single request so its worker threads do not
                                // keep running.
                                qClosest.addRequestFinishedListener(request -> qClosest.stop());
                                qClosest.add(querySallapadan);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                };
                // Coordinates are taken from the fields at tap time, e.g. the last fix 14.5,
                // 121.0, or 0.0, 0.0 if no fix has arrived yet.
                QueryDuplicateTree queryExact = new QueryDuplicateTree(latitude, longitude, responseListener);
                RequestQueue qExact = Volley.newRequestQueue(getContext());
                qExact.addRequestFinishedListener(request -> qExact.stop());
                qExact.add(queryExact);


            }
        });

        // Toggles between normal and hybrid map types; any other map type is left as it is. It
        // uses mGoogleMap, which is set once onMapReady has run.
        Button btnChangeView = (Button)view.findViewById(R.id.btn_changeView);
        btnChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(mGoogleMap.getMapType()== GoogleMap.MAP_TYPE_NORMAL){
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }else if (mGoogleMap.getMapType()== GoogleMap.MAP_TYPE_HYBRID){
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            }
        });
        searchView.clearFocus();
        linearLayout.requestFocus();
        // Search flow: submitting sends the name to the server. A hit clears the map and redraws
        // markers for every matching tree, replacing itemArray so that info windows read the new
        // rows.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // A fresh progress dialog is made per search. It is dismissed on a miss or inside
                // the marker loop, so a JSON error before the first marker leaves it on screen.
                final ProgressDialog progressDialog2 = new ProgressDialog(getActivity());
                progressDialog2.setTitle("Loading Information");
                progressDialog2.setMessage("Please Wait");
                progressDialog2.setCanceledOnTouchOutside(false);
                progressDialog2.show();
                final String finalQuery = query;
                Response.Listener<String> responseListener = new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jsonResponse = new JSONObject(response);
                            final boolean success = jsonResponse.getBoolean("success");


                            // A miss puts the searched text in the message, e.g. searching Mango
                            // shows No 'Mango' tree found.; the markers already on the map stay.
                            if(!success){
                                progressDialog2.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(true);
                                builder.setTitle("Sorry");
                                builder.setMessage("No '"+ finalQuery+ "' tree found.")
                                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        }).create().show();
                            }else{
                                // Clearing before rebuilding matters: each marker's snippet is an
                                // index into itemArray, which is about to be replaced, so old
                                // markers would point at the wrong rows.
                                mGoogleMap.clear();

                                // itemcount is the highest row number, not the number of rows. The
                                // array gets itemcount+1 slots and the loop runs from 0 to
                                // itemcount inclusive, e.g. itemcount 2 reads rows 0, 1 and 2. A
                                // missing key for any row throws JSONException and stops the loop,
                                // and the markers drawn so far stay.
                                int itemcount = jsonResponse.getInt("itemcount");
                                itemArray = new String[itemcount+1][];
                                for(int i = 0; i<= itemcount; i++){
                                    // Row layout shared with loadMap and the info window: 0 index,
                                    // 1 tree id, 2 name, 3 type, 4 location, 5 latitude, 6
                                    // longitude, 7 date, 8 time, 9 user id, 10 photo path, 11
                                    // selfie path, 12 first name, 13 last name.
                                    String [] valueArray = new String[14];
                                    String result_treeid = jsonResponse.getString("treeid_" +i);
                                    String result_name = jsonResponse.getString("name_"+i);
                                    String result_type = jsonResponse.getString("type_" +i);
                                    String result_location = jsonResponse.getString("location_"+i);
                                    String result_longitude = jsonResponse.getString("longitude_" +i);
                                    String result_latitude = jsonResponse.getString("latitude_"+i);
                                    String result_date = jsonResponse.getString("date_" +i);
                                    String result_time = jsonResponse.getString("time_" +i);
                                    String result_userid = jsonResponse.getString("userid_" +i);
                                    String result_imagepath = jsonResponse.getString("image_path_"+i);
                                    final String result_imagepath_selfie = jsonResponse.getString("selfie_path_"+i);
                                    final String result_fname = jsonResponse.getString("fname_"+i);
                                    final String result_lname = jsonResponse.getString("lname_"+i);


                                    // The row's own index as text. It becomes the marker's snippet
                                    // and title, so getInfoContents can find this row again from
                                    // the marker alone.
                                    valueArray[0] = ""+i;
                                    valueArray[1] = result_treeid;
                                    valueArray[2] = result_name;
                                    valueArray[3] = result_type;
                                    valueArray[4] = result_location;
                                    valueArray[5] = result_latitude;
                                    valueArray[6] = result_longitude;
                                    valueArray[7] = result_date;
                                    valueArray[8] = result_time;
                                    valueArray[9] = result_userid;
                                    valueArray[10] = result_imagepath;
                                    valueArray[11] = result_imagepath_selfie;
                                    valueArray[12] = result_fname;
                                    valueArray[13] = result_lname;

                                    // Stored before the marker is made, so the row exists by the
                                    // time any info window for it is built.
                                    itemArray[i] = valueArray;



                                    // Coordinates come back as strings. Text that is not a number
                                    // throws NumberFormatException, which the JSONException
                                    // handler below does not catch.
                                    Double final_lat = Double.parseDouble(itemArray[i][5]);
                                    Double final_long = Double.parseDouble(itemArray[i][6]);
                                    Bitmap sample;
                                    Bitmap resizeBitmap;

                                    // The name is uppercased, so matching ignores case, e.g.
                                    // mango, Mango and MANGO all take the MANGO branch. Names with
                                    // no case here get the default green pin.
                                    switch(result_name.toUpperCase())
                                    {
                                        case "MAHOGANY":
                                        case "IPIL-IPIL":
                                        case "GIMILINA":
                                        case "GEMILINA":
                                        case "TALISAY":
                                        case "MAPLE":
                                        case "NARRA":
                                        case "ACACIA":
                                        case "PINE":
                                            // Each branch decodes its drawable and shrinks it by a
                                            // fixed factor before making the icon. Volley delivers
                                            // the response on the main thread, so each decode runs
                                            // there, once per marker.
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_nonbearing);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            // addMarker returns the new marker, whose title is
                                            // then set to the same row index as the snippet.
                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "MANGO":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_mango);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "GUYABANO":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_guyabano);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "ATIS":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_atis);
                                            // ATIS icons use 0.05 here but 0.06 in loadMap, so
                                            // their size depends on which load drew them.
                                            resizeBitmap = bitmapSizeByScall(sample, 0.05f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "CALAMANSI":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_lime);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "AVOCADO":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_avocado);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "GUAVA":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_guava);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "JACK-FRUIT":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_langka);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "MANGOSTEEN":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_mangosteen);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "POMEGRANATE":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_pomegranate);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "COCONUT":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_coconut_tree);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "LEMON":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_lemon);
                                            // LEMON uses the smaller 0.05 factor here and in
                                            // loadMap alike.
                                            resizeBitmap = bitmapSizeByScall(sample, 0.05f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);

                                            break;
                                        case "MALIG-ANG":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_plum);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "MALUNGGAY":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_malunggay);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "INDIAN-MANGO":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_indian_mango);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "STAR FRUIT":
                                        case "STAR-FRUIT":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_star);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "STAR APPLE":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_star_apple);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "CAMIAS":
                                        case "KAMIAS":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_camias);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "CALAMONDIN":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_calamondin);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "CACAO":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_cacao);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "SAMPALOK":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_tamarind);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "RAMBUTAN":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_rambutan);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "LANZONES":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_lanzones);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "PAPAYA":
                                        case "TOMATO":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_papaya);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "PILI":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_almond);
                                            // PILI reuses the m_almond drawable at the smaller
                                            // 0.05 factor.
                                            resizeBitmap = bitmapSizeByScall(sample, 0.05f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "OGOB":
                                        case "BREADFRUIT":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_ogob);
                                            // OGOB and BREADFRUIT use 0.05 here and 0.07 in
                                            // loadMap.
                                            resizeBitmap = bitmapSizeByScall(sample, 0.05f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "MANGROVE":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_mangrove);
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "CHICO":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_chico);
                                            // CHICO uses 0.06 here and 0.05 in loadMap.
                                            resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        case "CHESSA":
                                        case "CHESA":
                                            sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_chesa);
                                            // CHESSA and CHESA use 0.07 here and 0.02 in loadMap.
                                            resizeBitmap = bitmapSizeByScall(sample, 0.07f);

                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                        // Unknown names get a stock green pin, so no bitmap is
                                        // decoded for them.
                                        default:
                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                                                    .snippet(""+itemArray[i][0]))
                                                    .setTitle(""+itemArray[i][0]);
                                            break;
                                    }








                                    final CameraPosition cameraPosition = CameraPosition.builder()
                                            .target(new LatLng(latitude, longitude))
                                            .zoom(15)
                                            .bearing(0)
                                            .tilt(45)
                                            .build();

                                    // Dismissed inside the loop, on the first row; later rows keep
                                    // adding markers after the dialog is gone.
                                    progressDialog2.dismiss();



                                }
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                };
                // The query object carries the search text and the listener above. Like the
                // planting checks, it gets a private queue that is stopped after it finishes.
                QuerySearchTree login = new QuerySearchTree(finalQuery, responseListener);
                RequestQueue queue = Volley.newRequestQueue(getActivity());
                queue.addRequestFinishedListener(request -> queue.stop());
                queue.add(login);

                // Returning true tells the SearchView that the submit was handled here.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone sends nothing; only submit runs a search.
                return false;
            }
        });

        return view;
    }

    /**
     * Receives the camera result, compresses the thumbnail and opens ActivityPicResult with it,
     * the last fix and the user's identity, then finishes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Instantiated only so that its class can be given to the intent below.
        ActivityPicResult mainPlantActivity = new ActivityPicResult();
        // No picture was returned, e.g. the camera was closed without a shot
        if (data == null || data.getExtras() == null) {
            return;
        }
        String userid = "";
        String fname ="";
        String lname = "";
        // With ACTION_IMAGE_CAPTURE and no output file given, the camera app returns a small
        // bitmap under the data extra.
        final Bitmap bitmap = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // JPEG at quality 100 into memory, so the bytes can travel as an intent extra.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] bytes = bStream.toByteArray();

        try {
            // Identity comes from the host activity's intent first. getString returns null for an
            // absent key without throwing, so only a failure such as missing extras switches to
            // the preferences.
            userid = getActivity().getIntent().getExtras().getString("userid");
            fname = getActivity().getIntent().getExtras().getString("fname");
            lname = getActivity().getIntent().getExtras().getString("lname");



        }catch (Exception e){
            // The preference fallback uses the values set just above as defaults, empty strings
            // unless an earlier getString already returned.
            userid = prf.getString("userid", userid);
            fname = prf.getString("fname", fname);
            lname = prf.getString("lname", lname);
        }

        // Latitude and longitude are the fields at the moment the photo returns, not at the moment
        // the camera opened, so a fix arriving in between changes them.
        Intent intentPlantActivity = new Intent( activityNavigation, mainPlantActivity.getClass());
        intentPlantActivity.putExtra("lat", latitude);
        intentPlantActivity.putExtra("long", longitude);
        intentPlantActivity.putExtra("image", bytes);
        intentPlantActivity.putExtra("userid", userid);
        intentPlantActivity.putExtra("fname", fname);
        intentPlantActivity.putExtra("lname", lname);
        startActivity(intentPlantActivity);
        // Finishing the host makes ActivityPicResult the current screen, so going back does not
        // return to this map.
        getActivity().finish();
    }

    /**
     * Host activity captured in onCreateView for use as the intent's context.
     */
    ActivityNavigation activityNavigation;
    /**
     * Screen pixel sizes from onCreateView; the info window and the full dialog size their layouts
     * from them.
     */
    int screenWidth, screenHeight;

    /**
     * Runs after initMap's getMapAsync. It sets the map type, starts location if permission is
     * already held, installs the marker, info-window and map-tap handlers, then hides the loading
     * dialog.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // Without permission here, onRequestPermissionsResult builds the client and enables the
        // location layer once the user grants it.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){

            buildGoogleApiClient();
            mGoogleMap.setMyLocationEnabled(true);
        }


        // Shows dialog2 ahead of the photo downloads; returning false keeps the map's default
        // reaction, which centres the marker and opens its info window.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                dialog2.show();
                return false;
            }
        });

        // getInfoWindow returning null keeps the default frame, and getInfoContents supplies what
        // goes inside it.
        infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {


            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }



            @Override
            public View getInfoContents(Marker marker) {
                 // Each info-window build starts two downloads, fills a new view2 with this tree's
                 // details and registers the info-window click handler again with this tree's
                 // data.
                 selectedMarker = marker;

                // Every marker added by this class carries a row index as its snippet. If none is
                // present, the view2 from the previous window is returned, or null the first time,
                // which makes the map draw default contents.
                if(marker.getSnippet()!= null){

                    // Turns the snippet back into a row number, e.g. snippet 2 selects
                    // itemArray[2].
                    int markerid = Integer.parseInt(marker.getSnippet());

                    // The placeholders live in the fragment root, not in view2. They keep the
                    // downloaded photos so that the full dialog can copy them later.
                    final ImageView img_placeholder = (ImageView)view.findViewById(R.id.img_home_placeholder);
                    final ImageView img_placeholder_selfie = (ImageView)view.findViewById(R.id.img_selfie_placeholder);
                    // Column 10 is the tree photo path and column 11 the selfie path, each
                    // appended to the server's files base. AsyncTask.execute runs the two tasks
                    // one after the other in the background.
                    new DownloadImageTask(img_placeholder, marker)
                            .execute("http://treebank.example/files/"+ itemArray[markerid][10]);
                            dialog2.show();

                    new DownloadImageTask(img_placeholder_selfie, marker)
                            .execute("http://treebank.example/files/"+itemArray[markerid][11]);
                            dialog2.show();


                    // Inflated without a parent for every window shown, so no data from an earlier
                    // window stays in it.
                    view2 = getLayoutInflater().inflate(R.layout.dialog_tree_info, null);

                    // Coordinates come from the row, not from marker.getPosition().
                    final double tree_lat = Double.parseDouble(itemArray[markerid][5]);
                    final double tree_long = Double.parseDouble(itemArray[markerid][6]);

                    LatLng latLng = new LatLng(tree_lat, tree_long);
                    Geocoder geocoder;
                    String treeAddress = "";
                    geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        // Reverse geocoding runs on the thread that builds the info window. On
                        // IOException or with no address found, the address stays empty, and the
                        // window shows "Location:" with nothing after it.
                        addresses = geocoder.getFromLocation(tree_lat, tree_long, 1);
                        // Only the first address line is kept.
                        treeAddress = addresses.get(0).getAddressLine(0);
                    } catch (IOException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    // Final copies, so the click handler below keeps this tree's values even after
                    // later windows replace view2.
                    final String mark_name = itemArray[markerid][2];
                    final String mark_type = itemArray[markerid][3];
                    final String mark_location = treeAddress;
                    final String mark_date = itemArray[markerid][7];
                    final String mark_time = itemArray[markerid][8];
                    final String mark_fname = itemArray[markerid][12];
                    final String mark_lname = itemArray[markerid][13];

                    TextView marker_name = (TextView)view2.findViewById(R.id.txtName_dialog);
                    TextView marker_type = (TextView)view2.findViewById(R.id.txtType_dialog);
                    TextView marker_location = (TextView)view2.findViewById(R.id.txtLocation_dialog);
                    TextView marker_date = (TextView)view2.findViewById(R.id.txtDate_dialog);

                    marker_name.setText("Tree Name:  "+mark_name);
                    marker_type.setText("Type:  "+mark_type);
                    marker_location.setText("Location:  "+mark_location);
                    marker_date.setText("Date Planted:  "+mark_date);


                    // The layout is resized to fractions of the screen; its params are changed in
                    // place and then set back so the new sizes apply.
                    final LinearLayout linelayout = (LinearLayout)view2.findViewById(R.id.id_layout);

                    ViewGroup.LayoutParams layoutParams = linelayout.getLayoutParams();
//SET WIDTH AND HEIGHT AFTER INITIALIZING THE VIEWGROUP.LAYOUTPARAMS
                    layoutParams.height = screenHeight*2/11;
                    // With a 1080 by 1920 pixel screen the window body is 720 wide and 1920*2/11 =
                    // 349 high, the integer division dropping the fraction.
                    layoutParams.width = screenWidth*2/3;
                    linelayout.setLayoutParams(layoutParams);

                    //ON TAP INFO WINDOW SHOW THE FULL TREE INFORMATION
                    mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {


                            // The full dialog layout is inflated fresh on each tap.
                            view3  = getLayoutInflater().inflate(R.layout.dialog_tree_full_display, null);

                            TextView marker_name_full = (TextView)view3.findViewById(R.id.txtName_dialog_full);
                            TextView marker_type_full = (TextView)view3.findViewById(R.id.txtType_dialog_full);
                            TextView sci_name = (TextView)view3.findViewById(R.id.txtType_tdialogSciName);
                            TextView tv_sci_name = (TextView)view3.findViewById(R.id.tdialogSciName);
                            TextView marker_location_full = (TextView)view3.findViewById(R.id.txtLocation_dialog_full);
                            TextView marker_date_full = (TextView)view3.findViewById(R.id.txtDate_dialog_full);
                            TextView marker_fullname = (TextView)view3.findViewById(R.id.txt_planted_by);

                            ImageView marker_plant_img_full = (ImageView)view3.findViewById(R.id.img_plant_dialog_full);
                            ImageView marker_plant_img_full_selfie = (ImageView)view3.findViewById(R.id.img_planter_dialog_full);

                            // Copies whatever the placeholders hold at tap time. If a download has
                            // not finished, the dialog shows the previous image or none.
                            marker_plant_img_full.setImageDrawable(img_placeholder.getDrawable());
                            marker_plant_img_full_selfie.setImageDrawable(img_placeholder_selfie.getDrawable());

                            tv_sci_name.setText("S. Name:     ");
                            marker_name_full.setText(""+mark_name);
                            marker_type_full.setText(""+mark_type);
                            // Location shows the address, then the coordinates on a new line, e.g.
                            // a tree at 14.5, 121.0 gives (14.5 N, 121.0E).
                            marker_location_full.setText(mark_location+"\n (" +tree_lat+" N, " +tree_long+ "E)");
                            marker_date_full.setText(mark_date+" "+ mark_time);
                            marker_fullname.setText(mark_fname + " "+ mark_lname);


                            // Matching is case-sensitive against the stored name, unlike the
                            // uppercased icon switch. For example Narra gets its scientific name,
                            // but NARRA falls to the default [Searching].
                            String selectedTree = marker_name_full.getText().toString().trim();
                            switch(selectedTree)
                            {
                                case "Narra":
                                    sci_name.setText("Pterocarpus indicus");
                                    break;
                                case "Acacia":
                                    sci_name.setText("Acacia penninervis");
                                    break;
                                case "Mahogany":
                                    sci_name.setText("Swietenia macrophylla");
                                    break;
                                case "Pine":
                                    sci_name.setText("Pinus");
                                    break;
                                case "Maple":
                                    sci_name.setText("Acer");
                                    break;
                                case "Ipil-ipil":
                                    sci_name.setText("Leucaena leucocephala");
                                    break;
                                case "Talisay":
                                    sci_name.setText("Terminalia catappa");
                                    break;
                                case "Mango":
                                    sci_name.setText("Mangifera indica");
                                    break;
                                case "Santol":
                                    sci_name.setText("Sandoricum koetjape");
                                    break;
                                case "Star Apple":
                                    sci_name.setText("Chrysophyllum cainito");
                                    break;
                                case "Calamansi":
                                    sci_name.setText("Citrofortunella microcarpa");
                                    break;
                                case "Pili":
                                    sci_name.setText("Canarium ovatum");
                                    break;
                                case "Durian":
                                    sci_name.setText("Durio");
                                    break;
                                case "Avocado":
                                    sci_name.setText("Persea americana");
                                    break;
                                case "Star Fruit":
                                    sci_name.setText("Averrhoa carambola");
                                    break;
                                case "Guava":
                                    sci_name.setText("Psidium guajava");
                                    break;
                                case "Jack-fruit":
                                    sci_name.setText("Artocarpus heterophyllus");
                                    break;
                                case "Macopa":
                                    sci_name.setText("Syzygium samarangense");
                                    break;
                                case "Mangosteen":
                                    sci_name.setText("Garcinia mangostana");
                                    break;
                                case "Sampaloc":
                                    sci_name.setText("Tamarindus indica");
                                    break;
                                case "Rambutan":
                                    sci_name.setText("Nephelium lappaceum");
                                    break;
                                case "Lanzones":
                                    sci_name.setText("Lansium domesticum");
                                    break;
                                case "Atis":
                                    sci_name.setText("Annona squamosa");
                                    break;
                                case "Aratiles":
                                    sci_name.setText("Muntingia calabura");
                                    break;
                                case "Guyabano":
                                    sci_name.setText("Annona muricata");
                                    break;
                                case "Pomegranate":
                                    sci_name.setText("Punica granatum");
                                    break;
                                case "Caimito":
                                    sci_name.setText("Chrysophyllum cainito");
                                    break;
                                case "Peras":
                                    sci_name.setText("Pyrus");
                                    break;
                                case "Camagong":
                                    sci_name.setText("Diospyros blancoi");
                                    break;
                                case "Chesa":
                                    sci_name.setText("Pouteria lucuma");
                                    break;
                                case "Lukban":
                                case "Lucban":
                                    sci_name.setText("Citrus maxima");
                                    break;
                                case "Coconut":
                                    sci_name.setText("Cocos nucifera");
                                    break;
                                case "Malig-ang":
                                    sci_name.setText("Syzygium polycephaloides");
                                    break;
                                case "Duhat":
                                    sci_name.setText("Syzygium cumini");
                                    break;
                                case "Berba":
                                    sci_name.setText("Garcinia Intermedia");
                                    break;
                                case "Chico":
                                    sci_name.setText("Manilkara Zapota");
                                    break;
                                case "Mangrove":
                                    sci_name.setText("Rhizophora Mangle");
                                    break;
                                case "Gemilina":
                                case "Gemelina":
                                case "Gmelina":
                                    sci_name.setText("Gmelina Arborea");
                                    break;
                                case "Lemon":
                                    sci_name.setText("Citrus Limon");
                                    break;
                                case "Camias":
                                case "Kamias":
                                    sci_name.setText("Averrhoa Bilimbi");
                                    break;
                                case "Calamondin":
                                    sci_name.setText("Citrofortunella microcarpa");
                                    break;
                                case "Star-Apple":
                                    sci_name.setText("Chrysophyllum cainito");
                                    break;
                                case "Cacao":
                                    sci_name.setText("Theobroma cacao");
                                    break;
                                case "Papaya":
                                    sci_name.setText("Carica papaya");
                                    break;
                                case "Tomato":
                                    sci_name.setText("Carica Papaya");
                                    break;
                                case "Granada":
                                    sci_name.setText("Scientific Name: Punica granatum");
                                    break;
                                // The placeholder name and any name not listed both show
                                // [Searching].
                                case "[Select Tree]":
                                    sci_name.setText("[Searching]");
                                    break;
                                default:
                                    sci_name.setText("[Searching]");
                                    break;
                            }

                            final LinearLayout linelayout_full = (LinearLayout)view3.findViewById(R.id.linearLayout4_full);
                            ViewGroup.LayoutParams layoutParams_full = linelayout_full.getLayoutParams();

                            //SET WIDTH AND HEIGHT AFTER INITIALIZING THE VIEWGROUP.LAYOUTPARAMS
                            layoutParams_full.height = screenHeight*2/7;
                            layoutParams_full.width = screenWidth*2/3;
                            linelayout_full.setLayoutParams(layoutParams_full);

                            // The Back button only closes the dialog, and tapping outside also
                            // closes it because it is cancelable.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(true);
                            builder.setView(view3);
                            builder.setMessage("TREE INFORMATION")
                                    .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }).create().show();

                        }
                    });
                }
                // The map renders this view as the window's content.
                return view2;
            }

        };

        mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //ON MAP CLICK RELOAD THE TREE MARKERS AROUND THE TAPPED POINT
                Double lati = latLng.latitude;
                Double longi = latLng.longitude;

                String lat = lati.toString();
                String longg = longi.toString();

                // The map is cleared right away, while the new markers come later, when the server
                // answers; in between no trees are shown.
                mGoogleMap.clear();

                // Loads the trees around the tapped point rather than around the user's fix, and
                // loadMap refills itemArray for them.
                loadMap(lati, longi);

                final CameraPosition cameraPosition = CameraPosition.builder()
                        .target(new LatLng(lati, longi))
                        .zoom(15)
                        .bearing(0)
                        .tilt(45)
                        .build();


                Geocoder geocoder;
                String currentloc = "";
                geocoder = new Geocoder(getActivity(), Locale.getDefault());
                List<Address> addresses = null;

                try {
                    // Reverse geocoding of the tapped point runs on the main thread before the
                    // toast is made.
                    addresses = geocoder.getFromLocation(lati, longi, 1);
                    Address address = addresses.get(0);
                    currentloc = address.getAddressLine(0);

                } catch (IOException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // The address is empty when geocoding throws IOException or finds no address.
                Toast.makeText(getActivity(), "YOU TAPPED AT: "+ currentloc, Toast.LENGTH_LONG).show();
            }
        });


        // Closes the loading dialog opened in onCreateView.
        dialog.dismiss();

    }

    /**
     * The map is requested before permission is asked. onMapReady and onRequestPermissionsResult
     * each start location when permission is present, so either may come first.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without usable Play Services initMap is skipped, and onMapReady never runs.
        if(googleServicesAvailable()){
            initMap();
        }

        int currentapiVersion = Build.VERSION.SDK_INT;
        checkLocationPermission();
    }

    /**
     * Asks for fine location only when it is not yet granted; the request is made in both
     * rationale branches, and the answer arrives in onRequestPermissionsResult with
     * MY_PERMISSIONS_REQUEST_LOCATION.
     */
    public void checkLocationPermission(){
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)){
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }else{
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * Called by the fused provider about once a second. It updates the fields and the accuracy
     * display every time, and does the camera move and marker load on the first fix only.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        boolean locationAccurate = this.locationAccurate;

        float locAcc;
        locAcc = location.getAccuracy();
        // e.g. an accuracy of 4.5 shows as 4.5 m.
        accuracy.setText(""+locAcc+" m");



        // Threshold check: 5.0 enables the camera button and shows blue text, 12.0 disables it and
        // shows red. Exactly 7.0 changes the button in neither branch, so it keeps its previous
        // state while the text turns red.
        if(locAcc < 7f ){
            camera.setEnabled(true);
            this.locationAccurate = true;
            accuracy.setTextColor(Color.rgb(0,191,255));
        }else{
            if(locAcc > 7f ){
                camera.setEnabled(false);
                accuracy.setTextColor(Color.rgb(255,0,0));
            }
            accuracy.setTextColor(Color.rgb(255,0,0));
        }


        // First fix only: clears search focus, announces the place and the coordinates, loads
        // nearby trees and zooms in.
        if(firstrun)
        {
            // A zoom 20 close-up of the fix, tilted 45 degrees.
            final CameraPosition cameraPosition = CameraPosition.builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(20)
                    .bearing(0)
                    .tilt(45)
                    .build();
            // Focus handling is repeated here so the first fix leaves the search field collapsed,
            // as onCreateView does.
            searchView.clearFocus();
            searchView.setIconified(true);
            linearLayout.requestFocus();

            Geocoder geocoder;
            String currentloc = "";
            geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = null;

            try {
                // Reverse geocoding runs on the main thread; on IOException or with no address the
                // place text stays empty.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                Address address = addresses.get(0);
                currentloc = address.getAddressLine(0);

            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            Toast toast = Toast.makeText(getActivity(), "Your are currently in "+ currentloc, Toast.LENGTH_LONG);

            // The place toast appears only when geocoding found a non-empty address; the
            // coordinate toast below is shown on every first fix.
            if(currentloc != null && !currentloc.isEmpty()) {
               toast.show();
            }
            Toast toast2 = Toast.makeText(getActivity(), "Latitude: "+ latitude + " N\nLongitude: "+ longitude+ " E", Toast.LENGTH_LONG);
            toast2.show();
            // Markers load around the first fix only. Later fixes do not reload them, and a map
            // tap is the way to load another area.
            loadMap(latitude, longitude);
            // Set so that later fixes skip this block.
            firstrun = false;
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }


    }





    /**
     * Uses the map fragment declared in the layout when present. Otherwise it creates one, places
     * it in the R.id.map container and requests the map from it, so onMapReady arrives
     * asynchronously either way.
     */
    private void initMap(){
        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        if(mapFragment != null){
            mapFragment.getMapAsync(this);
        }else{
            FragmentManager fm = getChildFragmentManager();
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            mapFragment.getMapAsync(this);
        }


    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Otherwise it shows the library's resolution
     * dialog when the error is user-resolvable, or a short toast, and returns false.
     */
    public boolean googleServicesAvailable(){
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int isAvailable = api.isGooglePlayServicesAvailable(getActivity());

        if(isAvailable == ConnectionResult.SUCCESS){
            return true;
        }else if(api.isUserResolvableError(isAvailable)){
            Dialog dialog = api.getErrorDialog(getActivity(), isAvailable, 0);
            dialog.show();
        }else{
            Toast.makeText(getActivity(), "Can't connect to Google Play Services", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Only the location request code is handled. A grant builds the client if none exists yet and
     * turns on the my-location layer through mGoogleMap, which onMapReady sets.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_LOCATION:{
                // An empty grantResults, as when the request is interrupted, counts as denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                        // Skips building a second client when onMapReady or an earlier grant has
                        // already built one.
                        if(client == null){
                            buildGoogleApiClient();
                        }

                        mGoogleMap.setMyLocationEnabled(true);

                        Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_LONG).show();
                    }

                }else{
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Creates the location client with this fragment for both callbacks. connect() is
     * asynchronous, and onConnected starts the updates.
     */
    protected synchronized void buildGoogleApiClient(){
        client = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        client.connect();
    }

    /**
     * Asks for a fix every 1000 ms and no faster than 1000 ms, delivered to onLocationChanged, but
     * only while fine-location permission is held.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // The second setPriority replaces the first, so high accuracy is requested.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED){
            LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The location updates and the client end with the view; onMapReady starts them again with
     * the next one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLocationUpdates(client, this);
    }

    /** Ends the fixes that the client hands to the listener, and the client, if there is one. */
    static void stopLocationUpdates(GoogleApiClient client, LocationListener listener) {
        // client is null while no client has been built, since buildGoogleApiClient is the only
        // place that assigns it.
        if (client != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
            // The disconnected client stays in the field, so onRequestPermissionsResult will not
            // rebuild it, while onMapReady builds a new one whenever permission is held.
            client.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    /**
     * Refreshes GpsStatus from the system LocationManager; callers read the field right after
     * calling this.
     */
    public void GPSStatus() {
        locationManager = (LocationManager) getContext().getSystemService( Context.LOCATION_SERVICE );
        GpsStatus = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    /**
     * Scales both sides by one factor with Math.round, e.g. a 1000 by 800 bitmap at 0.06 becomes
     * 60 by 48, with filtering off. A factor that rounds a side to 0 makes createScaledBitmap
     * throw IllegalArgumentException.
     */
    public Bitmap bitmapSizeByScall( Bitmap bitmapIn,
                                     float scall_zero_to_one_f) {

        Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmapIn,
                Math.round(bitmapIn.getWidth() * scall_zero_to_one_f),
                Math.round(bitmapIn.getHeight() * scall_zero_to_one_f), false);

        return bitmapOut;
    }

    /**
     * Requests the trees around lat and longi and draws one marker per row, replacing itemArray.
     * It does not clear the map itself: the map-tap handler clears before calling, and the
     * first-fix call draws onto the new map.
     */
    public void loadMap(double lat, double longi){
        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonResponse = new JSONObject(response);
                    boolean success = jsonResponse.getBoolean("success");

                    // A false success leaves the map and itemArray as they were.
                    if(!success){
                        return;
                    }else{
                        int itemcount = jsonResponse.getInt("itemcount");
                        // Same counting as the search: itemcount+1 rows, with keys numbered 0 to
                        // itemcount.
                        itemArray = new String[itemcount+1][];
                        for(int i = 0; i<= itemcount; i++){
                            String [] valueArray = new String[14];
                            String result_treeid = jsonResponse.getString("treeid_" +i);
                            String result_name = jsonResponse.getString("name_"+i);
                            String result_type = jsonResponse.getString("type_" +i);
                            String result_location = jsonResponse.getString("location_"+i);
                            String result_longitude = jsonResponse.getString("longitude_" +i);
                            String result_latitude = jsonResponse.getString("latitude_"+i);
                            String result_date = jsonResponse.getString("date_" +i);
                            String result_time = jsonResponse.getString("time_" +i);
                            String result_userid = jsonResponse.getString("userid_" +i);
                            String result_imagepath = jsonResponse.getString("image_path_"+i);
                            String result_imagepath_selfie = jsonResponse.getString("selfie_path_"+i);
                            String result_fname = jsonResponse.getString("fname_"+i);
                            String result_lname = jsonResponse.getString("lname_"+i);

                            // The row index becomes the snippet that getInfoContents parses back,
                            // exactly as in the search.
                            valueArray[0] = ""+i;
                            valueArray[1] = result_treeid;
                            valueArray[2] = result_name;
                            valueArray[3] = result_type;
                            valueArray[4] = result_location;
                            valueArray[5] = result_latitude;
                            valueArray[6] = result_longitude;
                            valueArray[7] = result_date;
                            valueArray[8] = result_time;
                            valueArray[9] = result_userid;
                            valueArray[10] = result_imagepath;
                            valueArray[11] = result_imagepath_selfie;
                            valueArray[12] = result_fname;
                            valueArray[13] = result_lname;

                            itemArray[i] = valueArray;



                            Double final_lat = Double.parseDouble(itemArray[i][5]);
                            Double final_long = Double.parseDouble(itemArray[i][6]);
                            Bitmap sample;
                            Bitmap resizeBitmap;

                            // Same uppercased icon table as the search, with the differences in
                            // names and factors noted on their cases.
                            switch(result_name.toUpperCase())
                            {
                                case "MAHOGANY":
                                case "IPIL-IPIL":
                                case "GIMILINA":
                                case "GEMILINA":
                                // GEMELINA is matched here but not in the search switch, where it
                                // gets the green pin.
                                case "GEMELINA":
                                case "TALISAY":
                                case "MAPLE":
                                case "NARRA":
                                case "ACACIA":
                                case "PINE":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_nonbearing);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);


                                    break;
                                case "MANGO":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_mango);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "GUYABANO":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_guyabano);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "ATIS":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_atis);
                                    // ATIS uses 0.06 here, against 0.05 in the search.
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "CALAMANSI":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_lime);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "PILI":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_almond);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.05f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "AVOCADO":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_avocado);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "GUAVA":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_guava);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "JACK-FRUIT":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_langka);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "MANGOSTEEN":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_mangosteen);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "SAMPALOK":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_tamarind);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "POMEGRANATE":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_pomegranate);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "COCONUT":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_coconut_tree);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "LEMON":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_lemon);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.05f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);

                                    break;
                                case "MALIG-ANG":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_plum);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "INDIAN-MANGO":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_indian_mango);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "STAR FRUIT":
                                case "STAR-FRUIT":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_star);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;

                                case "STAR APPLE":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_star_apple);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;

                                case "CAMIAS":
                                case "KAMIAS":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_camias);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "CALAMONDIN":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_calamondin);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "CACAO":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_cacao);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "RAMBUTAN":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_rambutan);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "LANZONES":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_lanzones);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "PAPAYA":
                                case "TOMATO":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_papaya);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;

                                case "OGOB":
                                case "BREADFRUIT":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_ogob);
                                    // OGOB and BREADFRUIT use 0.07 here, against 0.05 in the
                                    // search.
                                    resizeBitmap = bitmapSizeByScall(sample, 0.07f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "MANGROVE":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_mangrove);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "CHICO":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_chico);
                                    // CHICO uses 0.05 here, against 0.06 in the search.
                                    resizeBitmap = bitmapSizeByScall(sample, 0.05f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "CHESSA":
                                case "CHESA":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_chesa);
                                    // CHESSA and CHESA use 0.02 here, against 0.07 in the search.
                                    resizeBitmap = bitmapSizeByScall(sample, 0.02f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                // A name that uppercases to LUKBAN is drawn with the m_ogob
                                // drawable at 0.06; the search switch has no such case and gives
                                // it the green pin.
                                case "LUKBAN":
                                case "Lukban":
                                case "lukban":
                                case "Lucban":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_ogob);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "Tomato":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_tomato);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "Papaya":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_papaya);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "Camias":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_camias);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "Kamias":
                                    sample = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.m_camias);
                                    resizeBitmap = bitmapSizeByScall(sample, 0.06f);

                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;

                                // Unknown names get the stock green pin.
                                default:
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                                            .snippet(""+itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                            }

                        }

                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };

        // Sends the coordinates to the server on its own queue, which is stopped after this one
        // request.
        QueryTreeMarkerHome login = new QueryTreeMarkerHome(lat, longi, responseListener);
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(login);

    }


    /**
     * Downloads one image off the main thread, puts it into the given ImageView, then hides
     * dialog2.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        /**
         * Only the target view is kept.
         */
        public DownloadImageTask(ImageView bmImage, Marker marker){
            this.bmImage = bmImage;

        }
        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used.
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream on success and on failure; decodeStream returns
            // null when the data is not an image.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result clears the placeholder, so the full dialog would then copy no picture
            // for it.
            bmImage.setImageBitmap(result);
            // Dismissing a dialog that is already hidden does nothing, so the first of the two
            // downloads to finish hides it.
            dialog2.dismiss();
        }
    }
}
