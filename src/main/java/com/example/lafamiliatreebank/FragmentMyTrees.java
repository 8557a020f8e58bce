/*
 * Shows the user's planted trees as markers on a hybrid map and lets the user start an update of
 * one tree with a new photo. When the map is ready, a Volley request is sent with the stored user
 * id. Its JSON reply fills itemArray and places one marker per row, with the row index as the
 * marker snippet. Tapping a marker builds an info window from that row, downloads two images and
 * looks up an address. Tapping the window opens a detail dialog whose Yes button checks the latest
 * location fix against the tree's position before starting the camera. The photo, the saved tree
 * id and the user id then go to ActivityUpdateTree, while a fused location client built in
 * onMapReady feeds fixes into shared fields.
 */
package com.example.lafamiliatreebank;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * The fragment is the map-ready callback, the client connection callbacks and the location
 * listener at once, so map, connection and location events all land on this instance and share its
 * fields.
 */
public class FragmentMyTrees extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{

    FragmentCamera fragmentCamera;
    FragmentHome homeFragment;
    FragmentManager manager;
    LocationManager locationManager;
    /**
     * Preferences file "user_details", opened in onMapReady; onActivityResult falls back to the
     * host activity's launch extras while it is still null.
     */
    SharedPreferences prf;

    /**
     * view caches the inflated fragment layout across onCreateView calls; view2 and view3 hold the
     * most recently built info window and detail dialog layouts.
     */
    View view, view2, view3,v;
    private GoogleMap mGoogleMap;
    private Button btn_plant;
    Marker selectedMarker;
    private ImageView mimageView;
    private static final int REQUEST_IMAGE_CAPTURE = 101;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private GoogleApiClient client;
    ActivityPicResult activityPlant;
    ActivityNavigation activityNavigation;
    /**
     * Position of the last fix from onLocationChanged. Both stay 0.0 until a fix arrives, and the
     * Yes button measures the distance to the tree from them.
     */
    double latitude,longitude;
    GoogleMap.InfoWindowAdapter infoWindowAdapter;
    /**
     * One row per tree from the server reply, indexed by the number stored in each marker's
     * snippet. Columns: 0 row index, 1 tree id, 2 name, 3 type, 4 location, 5 latitude, 6
     * longitude, 7 date, 8 time, 9 user id, 10 tree image path, 11 selfie path, 12 first name, 13
     * last name.
     */
    String[][] itemArray;
    int resultCountMarkers;
    private LocationRequest locationRequest;
    /**
     * Cleared after the first fix has moved the camera, so later fixes leave the camera where the
     * user put it. Re-creating the view does not reset it.
     */
    boolean firstrun = true;
    Date currentTime;
    /**
     * Tree id of the marker whose info window was built last; onActivityResult sends it on with
     * the photo, so it must be set before the camera starts.
     */
    int treeid;
    /**
     * Shown while a marker's images load and dismissed by the first DownloadImageTask to finish,
     * since both tasks dismiss the same dialog.
     */
    ProgressDialog dialog2;
    /**
     * Becomes true on the first fix under 15 m. This class never sets it back to false.
     */
    boolean locationAccurate = false;
    /**
     * Accuracy radius in meters of the last fix. The Yes button requires it to be below 15.
     */
    float locAcc;
    Button camera;
    LocationRequest mLocationRequest;
    /**
     * Display size in pixels, read in onCreateView and used to size the info window and detail
     * dialog layouts.
     */
    int screenWidth,screenHeight;

    String[] treeid_list,name_list,type_list,location_list,longitude_list,latitude_list,date_list,time_list,userid_list;

    Dialog d;

    boolean GpsStatus;
    TextView accuracy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in the field, so a later onCreateView on the same instance
        // returns the same view instead of inflating a new one.
        if(view ==null){
            view = inflater.inflate(R.layout.fragment_my_trees, container, false);
        }

        //to initialize screen width and screen height
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Pixel size of the current display; on rotation the next onCreateView reads the new
        // values.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Label for the accuracy of the current fix, updated by onLocationChanged.
        accuracy = (TextView) view.findViewById(R.id.mytrees_txtAccuracy);

        // A new progress dialog is built on each onCreateView. Touching outside does not close it;
        // DownloadImageTask.onPostExecute dismisses it.
        dialog2 = new ProgressDialog(getActivity());
        dialog2. setTitle("Please Wait");
        dialog2.setMessage("Loading");
        dialog2.setCanceledOnTouchOutside(false);

        return view;
    }

    //region Location

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i("LOCATION","Connected!");
        // Runs after client.connect() in buildGoogleApiClient succeeds. Asks for a fix every 1000
        // ms, and no faster than that, at balanced power accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000); // Update location every second -> every 1000 milliseconds
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are registered only when fine location is granted. Without it no fixes arrive,
        // and latitude, longitude and locAcc keep their current values.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Fixes are delivered to onLocationChanged on this fragment, because this is passed as
            // the listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(client, mLocationRequest, this);
            Log.i("LOCATION","Request location updates are running");
        } else {
            Log.e("LOCATION","Request location updates are NOT running!!! - No permissions gained");
        }
    }

    private void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, (LocationListener) getActivity());
            return;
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
        FragmentHome.stopLocationUpdates(client, this);
    }
    /**
     * A failed connection is ignored, so onConnected never runs and no fixes arrive.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    //endregion

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Called once the map fragment set up by initMap has its map. All work that needs
        // mGoogleMap starts here, including the tree query at the end.
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The client is built only when fine location is granted. Otherwise onConnected never
            // runs and onLocationChanged receives nothing.
            buildGoogleApiClient();
            mGoogleMap.setMyLocationEnabled(true);
        }

        // Returning false keeps the map's default behaviour, which opens the marker's info window
        // and so calls getInfoContents.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                return false;
            }
        });

        // getInfoWindow returns null, so the map keeps its default window frame and draws the view
        // returned by getInfoContents inside it.
        infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
            @Override
            public View getInfoContents(final Marker marker) {
                // The snippet holds the row index set when the marker was added. For example,
                // snippet "3" selects itemArray[3], and that row's column 1 becomes treeid for
                // onActivityResult.
                selectedMarker = marker;
                String markerString = marker.getSnippet();
                final int markerid = Integer.parseInt(markerString);
                treeid = Integer.parseInt(itemArray[markerid][1]);

                // The downloaded images go into placeholder views in the fragment's own layout,
                // not into the info window. The detail dialog copies their drawables later.
                final ImageView img_placeholder = (ImageView) view.findViewById(R.id.my_tree_placeholder);
                final ImageView img_placeholder_selfie = (ImageView) view.findViewById(R.id.my_tree_placeholder_selfie);
                dialog2.show();

                // Column 10 holds the tree image path and column 11 the selfie path. Both tasks
                // start at once, and each dismisses dialog2 when it ends, so the dialog closes as
                // soon as either one finishes.
                new DownloadImageTask(img_placeholder, marker)
                        .execute("http://images.example/trees/"+itemArray[markerid][10]);

                new DownloadImageTask(img_placeholder_selfie, marker)
                        .execute("http://images.example/trees/"+itemArray[markerid][11]);


                // A fresh info window layout is inflated for every call; the map draws the view
                // returned at the end.
                view2 = getLayoutInflater().inflate(R.layout.dialog_tree_info, null);
                // Column 5 is latitude and column 6 longitude, matching how onResponse filled the
                // row.
                double tree_lat = Double.parseDouble(itemArray[markerid][5]);
                double tree_long = Double.parseDouble(itemArray[markerid][6]);

                LatLng latlng = new LatLng(tree_lat, tree_long);

                String treeAddress = "";
                // The address lookup runs on the main thread while the window is being built, so a
                // slow lookup delays the window.
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                List<Address> addresses;
                try {
                    // An IOException or no address found leaves treeAddress empty, so the window
                    // shows "Location:" with no text.
                    addresses = geocoder.getFromLocation( tree_lat, tree_long, 1);
                    // Only the first address line of the first result is used.
                    treeAddress = addresses.get(0).getAddressLine(0);
                } catch (IOException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // These values are final so the click listener below can still read them after
                // getInfoContents returns.
                final String mark_name = itemArray[markerid][2];
                final String mark_type = itemArray[markerid][3];
                String mark_location = treeAddress;
                final String mark_date = itemArray[markerid][7];

                final String mark_fname = itemArray[markerid][12];
                final String mark_lname = itemArray[markerid][13];

                final TextView marker_name = (TextView) view2.findViewById(R.id.txtName_dialog);
                final TextView marker_type = (TextView) view2.findViewById(R.id.txtType_dialog);
                final TextView marker_location = (TextView) view2.findViewById(R.id.txtLocation_dialog);
                final TextView marker_date = (TextView) view2.findViewById(R.id.txtDate_dialog);

                // The labels are set before the view is returned, so the window shows this row's
                // name, type, address and date.
                marker_name.setText("Tree Name:  " + mark_name);
                marker_type.setText("Type:  " + mark_type);
                marker_location.setText("Location:  " + mark_location);
                marker_date.setText("Date Planted:  " + mark_date);

                final LinearLayout linelayout = (LinearLayout) view2.findViewById(R.id.id_layout);

                // The window's content size follows the screen. On a 1080 x 1920 display, height
                // is 1920*2/11 = 349 px after integer division and width is 1080*2/3 = 720 px.
                ViewGroup.LayoutParams layoutParams = linelayout.getLayoutParams();
                //define desired height and width
                layoutParams.height = screenHeight*2 /11;
                layoutParams.width = screenWidth*2 / 3;
                //set the layout params
                linelayout.setLayoutParams(layoutParams);

                // The map has only one info window click listener, so each call replaces the
                // previous one. The new listener captures this marker's row index, strings and
                // placeholders, and it does not read its own marker argument.
                mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        // Builds the detail dialog from the values captured in getInfoContents;
                        // only the Yes button reads itemArray again.
                        view3 = getLayoutInflater().inflate(R.layout.dialog_tree_full_display, null);

                        TextView marker_name_full = (TextView) view3.findViewById(R.id.txtName_dialog_full);
                        TextView marker_type_full = (TextView) view3.findViewById(R.id.txtType_dialog_full);
                        TextView sci_name = (TextView) view3.findViewById(R.id.txtType_tdialogSciName);
                        TextView tv_sci_name = (TextView) view3.findViewById(R.id.tdialogSciName);
                        TextView marker_location_full = (TextView) view3.findViewById(R.id.txtLocation_dialog_full);
                        TextView marker_date_full = (TextView) view3.findViewById(R.id.txtDate_dialog_full);

                        TextView marker_fullname = (TextView) view3.findViewById(R.id.txt_planted_by);

                        ImageView marker_plant_img_full = (ImageView) view3.findViewById(R.id.img_plant_dialog_full);
                        ImageView marker_plant_img_full_selfie = (ImageView) view3.findViewById(R.id.img_planter_dialog_full);

                        // Copies whatever drawables the downloads have set so far. If a download
                        // has not finished, the dialog shows the placeholder's current content.
                        marker_plant_img_full.setImageDrawable(img_placeholder.getDrawable());
                        marker_plant_img_full_selfie.setImageDrawable(img_placeholder_selfie.getDrawable());

                        tv_sci_name.setText( "S. Name:    ");

                        marker_name_full.setText( "" + mark_name);
                        marker_type_full.setText(""  + mark_type);
                        // Prints the address, then the raw coordinates, for example the address
                        // line followed by " (14.5 N, 121.0E)". The N and E labels are fixed text
                        // and do not follow the sign of the values.
                        marker_location_full.setText(mark_location + "\n" + " (" + tree_lat + " N, "  +  tree_long + "E)");
                        marker_date_full.setText("" + mark_date);

                        marker_fullname.setText(mark_fname+" "+mark_lname);

                        // The lookup matches the trimmed name exactly and is case-sensitive.
                        // "Mango" gives Mangifera indica, while "mango" or any unlisted name falls
                        // to "[Searching]".
                        String selectedTree = marker_name_full.getText().toString().trim();

                        switch(selectedTree) {
                            case "Mahogany":
                                sci_name.setText("Swietenia macrophylla");
                                break;
                            case "Ipil-ipil":
                                sci_name.setText("Leucaena leucocephala");
                                break;
                            case "Talisay":
                                sci_name.setText("Terminalia catappa");
                                break;
                            case "Maple":
                                sci_name.setText("Acer");
                                break;
                            case "Narra":
                                sci_name.setText("Pterocarpus indicus");
                                break;
                            case "Acacia":
                                sci_name.setText("Acacia penninervis");
                                break;
                            case "Pine":
                                sci_name.setText("Pinus");
                                break;
                            case "Mango":
                                sci_name.setText("Mangifera indica");
                                break;
                            case "Guyabano":
                                sci_name.setText("Annona muricata");
                                break;
                            case "Atis":
                                sci_name.setText("Annona squamosa");
                                break;
                            case "Calamansi":
                                sci_name.setText("Citrofortunella microcarpa");
                                break;
                            case "Pili":
                                sci_name.setText("Canarium ovatum");
                                break;
                            case "Avocado":
                                sci_name.setText("Persea americana");
                                break;
                            case "Guava":
                                sci_name.setText("Psidium guajava");
                                break;
                            case "Jack-fruit":
                                sci_name.setText("Artocarpus heterophyllus");
                                break;
                            case "Mangosteen":
                                sci_name.setText("Garcinia mangostana");
                                break;
                            case "Sampaloc":
                                sci_name.setText("Tamarindus indica");
                                break;
                            case "Pomegranate":
                                sci_name.setText("Punica granatum");
                                break;
                            case "Coconut":
                                sci_name.setText("Cocos nucifera");
                                break;
                            case "Lukban":
                                sci_name.setText("Citrus maxima");
                                break;
                            case "Malig-ang":
                                sci_name.setText("Syzygium polycephaloides");
                                break;
                            case "Santol":
                                sci_name.setText("Sandoricum koetjape");
                                break;
                            case "Star Apple":
                                sci_name.setText("Chrysophyllum cainito");
                                break;
                            case "Durian":
                                sci_name.setText("Durio");
                                break;
                            case "Star Fruit":
                                sci_name.setText("Averrhoa carambola");
                                break;
                            case "Macopa":
                                sci_name.setText("Syzygium samarangense");
                                break;
                            case "Rambutan":
                                sci_name.setText("Nephelium lappaceum");
                                break;
                            case "Lanzones":
                                sci_name.setText("Lansium domesticum");
                                break;
                            case "Aratiles":
                                sci_name.setText("Muntingia calabura");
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
                            case "Duhat":
                                sci_name.setText("Syzygium cumini");
                                break;
                            case "Berba":
                                sci_name.setText("Garcinia intermedia");
                                break;
                            case "[Select Tree]":
                                sci_name.setText("[Searching]");
                                break;

                            default:
                                sci_name.setText("[Searching]");
                        }

                        // Height is screenHeight*2/7 and width screenWidth*2/3; on 1080 x 1920
                        // that is 548 by 720 px.
                        final LinearLayout linelayout_full = (LinearLayout) view3.findViewById(R.id.linearLayout4_full);

                        ViewGroup.LayoutParams layoutParams_full = linelayout_full.getLayoutParams();
                        //define desired height and width
                        layoutParams_full.height =screenHeight*2 / 7;
                        layoutParams_full.width = screenWidth*2 / 3;
                        //set the layout params
                        linelayout_full.setLayoutParams(layoutParams_full);

                        // The dialog is cancelable, so Back closes it without either choice
                        // running.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(true);
                        builder.setView(view3);

                        builder.setMessage("Want to update this tree?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Reads the tree position from itemArray again, using the
                                        // markerid captured when this window was built.
                                        double tree_lat = Double.parseDouble(itemArray[markerid][5]);
                                        double tree_long = Double.parseDouble(itemArray[markerid][6]);

                                        // Distance in meters from the tree to the last fix. If no
                                        // fix has arrived yet, latitude and longitude are still
                                        // 0.0, and the distance is measured to that point.
                                        double distFromTree = computeDistance(tree_lat,tree_long,latitude,longitude);
                                        // Formatted with two decimals in the default locale, so
                                        // 7.3462 becomes "7.35", or "7,35" in locales that use a
                                        // decimal comma.
                                        final String dist = String.format("%.2f", distFromTree);

                                        // Two checks in order: the last fix must be accurate to
                                        // under 15 m, then the user must be under 5 m from the
                                        // tree. With accuracy 12 m and distance 7.35 m, the second
                                        // check fails and the message shows 7.35. With accuracy 18
                                        // m, the accuracy message shows whatever the distance is.
                                        if(locAcc < 15f) {
                                            // Strictly under 5 m, so exactly 5.00 m is rejected,
                                            // even though the message says "atleast 5 meters".
                                            if(distFromTree < 5){
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle("NOTE:")
                                                        .setMessage("For this first shot, please capture ONLY the tree and on top view, if possible. After this shot, your selfie with your tree follows")
                                                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Starts the camera with request code 0 and no
                                                                // output file, so the camera returns a small bitmap
                                                                // in the result's "data" extra. onActivityResult
                                                                // reads that extra.
                                                                Intent intent = new Intent( "android.media.action.IMAGE_CAPTURE" );
                                                                startActivityForResult(intent, 0 );
                                                            }
                                                        })
                                                        .show();
                                            } else {
                                                // The Retry button only closes the message; the user
                                                // must tap the info window and Yes again after
                                                // moving closer.
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle("OOPS")
                                                        .setMessage("It seems that you are "+ dist + " meters away from the tree coordinates. Please make sure to stand precisely or atleast 5 meters from your tree.")
                                                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        })
                                                        .show();
                                            }
                                        }
                                        else{
                                            // Accuracy is checked against the last fix only; a
                                            // better fix arriving later is used on the next Yes.
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("OOPS")
                                                    .setMessage("Your location accuracy is beyond 15 meters. Please try again!")
                                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .create()
                                .show();
                    }
                });

                return view2;
            }
        };

        mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);

        // Parses the tree query reply. On success it expects itemcount and, for each row i from 0
        // to itemcount inclusive, keys ending in "_i" such as "treeid_0". An itemcount of 2
        // therefore means three rows and three markers.
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // When success is false, nothing is parsed, itemArray keeps its previous value
                    // and no markers are added.
                    boolean success = jsonResponse.getBoolean("success");
                    if (success){
                        int itemcount = jsonResponse.getInt("itemcount");
                        // One more row than itemcount, because the loop includes itemcount itself.
                        itemArray = new String[itemcount+1][];

                        for (int i=0; i<=itemcount; i++){
                            String[] valueArray = new String[14];
                            // The row index becomes column 0, and later the marker snippet and
                            // title, which is how getInfoContents finds the row again.
                            String result_id = ""+i;
                            // getString throws JSONException on any missing key. The catch below
                            // then ends the loop, keeping markers already added and leaving later
                            // rows of itemArray null.
                            String result_treeid = jsonResponse.getString("treeid_"+i);
                            String result_name = jsonResponse.getString("name_"+i);
                            String result_type = jsonResponse.getString("type_"+i);
                            String result_location = jsonResponse.getString("location_"+i);
                            String result_longitude = jsonResponse.getString("longitude_"+i);
                            String result_latitude = jsonResponse.getString("latitude_"+i);
                            String result_date = jsonResponse.getString("date_"+i);
                            String result_time = jsonResponse.getString("time_"+i);
                            String result_userid = jsonResponse.getString("userid_"+i);
                            String result_imagepath = jsonResponse.getString("image_path_"+i);
                            String result_imagepath_selfie = jsonResponse.getString("selfie_path_"+i);
                            String result_fname = jsonResponse.getString("fname_"+i);
                            String result_lname = jsonResponse.getString("lname_"+i);

                            valueArray[0]=result_id;
                            valueArray[1]=result_treeid;
                            valueArray[2]=result_name;
                            valueArray[3]=result_type;
                            valueArray[4]=result_location;
                            // The reply's latitude goes to column 5 and longitude to column 6, the
                            // reverse of the order the keys are read in.
                            valueArray[5]=result_latitude;
                            valueArray[6]=result_longitude;
                            valueArray[7]=result_date;
                            valueArray[8]=result_time;
                            valueArray[9]=result_userid;
                            valueArray[10]=result_imagepath;
                            valueArray[11]=result_imagepath_selfie;
                            valueArray[12]=result_fname;
                            valueArray[13]=result_lname;

                            itemArray[i] = valueArray;

                            // The marker position is parsed from the stored strings, so these
                            // columns must hold plain decimal numbers.
                            Double final_lat = Double.parseDouble(itemArray[i][5]);
                            Double final_long = Double.parseDouble(itemArray[i][6]);

                            // Icons are chosen by the upper-cased name, so "mango" and "Mango"
                            // both match MANGO. Names not listed get a green default marker.
                            String selectedTree = result_name.toUpperCase();
                            switch(selectedTree) {
                                case "MAHOGANY":
                                    // Each listed case decodes its drawable and scales it to 0.06
                                    // of its size (0.05 for PILI and LEMON), so a 1000 x 1000 px
                                    // drawable becomes 60 x 60 px. The cases from MAHOGANY through
                                    // PINE all use m_nonbearing.
                                    Bitmap sample_nonbearing = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_nonbearing);
                                    Bitmap resizeBitmap_nonbearing = bitmapSizeByScall(sample_nonbearing,0.06f);
                                    // Snippet and title both carry the row index as text; setTitle
                                    // on the returned Marker sets the same value that
                                    // getInfoContents later parses from the snippet.
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap_nonbearing))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "IPIL-IPIL":
                                    Bitmap sample_nonbearing1 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_nonbearing);
                                    Bitmap resizeBitmap_nonbearing2 = bitmapSizeByScall(sample_nonbearing1,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap_nonbearing2))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "GEMILINA":
                                    Bitmap sample_nonbearing2 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_nonbearing);
                                    Bitmap resizeBitmap_nonbearing3 = bitmapSizeByScall(sample_nonbearing2,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap_nonbearing3))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "TALISAY":
                                    Bitmap sample_nonbearing3 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_nonbearing);
                                    Bitmap resizeBitmap_nonbearing4 = bitmapSizeByScall(sample_nonbearing3,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap_nonbearing4))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "MAPLE":
                                    Bitmap sample_nonbearing4 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_nonbearing);
                                    Bitmap resizeBitmap_nonbearing5 = bitmapSizeByScall(sample_nonbearing4,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap_nonbearing5))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "NARRA":
                                    Bitmap sample = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_nonbearing);
                                    Bitmap resizeBitmap_nonbearing6 = bitmapSizeByScall(sample,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap_nonbearing6))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "ACACIA":
                                    Bitmap sample2_nonbearing = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_nonbearing);
                                    Bitmap resizeBitmap6_nonbearing = bitmapSizeByScall(sample2_nonbearing,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap6_nonbearing))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "PINE":
                                    Bitmap sample3_nonbearing = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_nonbearing);
                                    Bitmap resizeBitmap7_nonbearing = bitmapSizeByScall(sample3_nonbearing,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap7_nonbearing))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "MANGO":
                                    Bitmap sample2 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_mango);
                                    Bitmap resizeBitmap2 = bitmapSizeByScall(sample2,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap2))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "RAMBUTAN":
                                    Bitmap sample2_rb = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_rambutan);
                                    Bitmap resizeBitmap2_rb = bitmapSizeByScall(sample2_rb,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap2_rb))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "GUYABANO":
                                    Bitmap sample3_gyb = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_guyabano);
                                    Bitmap resizeBitmap3_gyb = bitmapSizeByScall(sample3_gyb,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap3_gyb))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "ATIS":
                                    Bitmap sample3 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_atis);
                                    Bitmap resizeBitmap3 = bitmapSizeByScall(sample3,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap3))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "CALAMANSI":
                                    Bitmap sample4 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_lime);
                                    Bitmap resizeBitmap4 = bitmapSizeByScall(sample4,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap4))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "PILI":
                                    Bitmap sample5 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_almond);
                                    Bitmap resizeBitmap5 = bitmapSizeByScall(sample5,0.05f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap5))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "AVOCADO":
                                    Bitmap sample6 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_avocado);
                                    Bitmap resizeBitmap6 = bitmapSizeByScall(sample6,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap6))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "GUAVA":
                                    Bitmap sample7 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_guava);
                                    Bitmap resizeBitmap7 = bitmapSizeByScall(sample7,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap7))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "JACK-FRUIT":
                                    Bitmap sample8 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_langka);
                                    Bitmap resizeBitmap8 = bitmapSizeByScall(sample8,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap8))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "MANGOSTEEN":
                                    Bitmap sample9 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_mangosteen);
                                    Bitmap resizeBitmap9 = bitmapSizeByScall(sample9,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap9))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "SAMPALOK":
                                    Bitmap sample10 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_tamarind);
                                    Bitmap resizeBitmap10 = bitmapSizeByScall(sample10,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap10))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "POMEGRANATE":
                                    Bitmap sample11 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_pomegranate);
                                    Bitmap resizeBitmap11 = bitmapSizeByScall(sample11,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap11))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "COCONUT":
                                    Bitmap sample12 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_coconut_tree);
                                    Bitmap resizeBitmap12 = bitmapSizeByScall(sample12,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap12))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "LEMON":
                                    Bitmap sample13 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_lemon);
                                    Bitmap resizeBitmap13 = bitmapSizeByScall(sample13,0.05f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap13))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "MALIG-ANG":
                                    Bitmap sample14 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_plum);
                                    Bitmap resizeBitmap14 = bitmapSizeByScall(sample14,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap14))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "INDIAN-MANGO":
                                    Bitmap sample15 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_indian_mango);
                                    Bitmap resizeBitmap15 = bitmapSizeByScall(sample15,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap15))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "STAR-FRUIT":
                                    Bitmap sample17 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_star);
                                    Bitmap resizeBitmap17 = bitmapSizeByScall(sample17,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap17))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                case "CACAO":
                                    Bitmap sample18 = BitmapFactory.decodeResource(getActivity().getResources(),
                                            R.drawable.m_cacao);
                                    Bitmap resizeBitmap18 = bitmapSizeByScall(sample18,0.06f);
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(final_lat, final_long))
                                            .icon(BitmapDescriptorFactory.fromBitmap(resizeBitmap18))
                                            .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                                    break;
                                default:
                                    // Unlisted names still get a marker, so every row parsed
                                    // before any failure appears on the map.
                                    mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(final_lat, final_long))
                                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                                                    .snippet("" + itemArray[i][0]))
                                            .setTitle(""+itemArray[i][0]);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply or missing key only prints the trace; the map keeps
                    // whatever markers were already added.
                    e.printStackTrace();
                }
            }
        };

        // The user id comes from the private "user_details" preferences, with "" when the key is
        // absent.
        prf = getActivity().getSharedPreferences("user_details",getActivity().MODE_PRIVATE);

        String userid ="";

        try{
            userid = prf.getString("userid","");
        }catch (Exception ex){
            // If reading the preferences throws, the id comes from the host activity's launch
            // extras instead.
            userid = getActivity().getIntent().getExtras().getString("userid");
        }

        final String emailfinal = userid;

        // QueryMyTree receives the id and responseListener, so onResponse runs with the reply text
        // once the request completes.
        QueryMyTree login = new QueryMyTree(emailfinal, responseListener);
        // A new queue is created on each onMapReady. The finished listener stops it once the
        // request ends, whether it succeeded or failed.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(login);
    }

    /**
     * Creates the location client with this fragment as its callbacks and the location services
     * API. Each call replaces client.
     */
    protected synchronized void buildGoogleApiClient() {
        client = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect() returns at once; onConnected or onConnectionFailed follows later on this
        // fragment.
        client.connect();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map is set up only when Play services report success. Otherwise the user sees a
        // dialog or toast, onMapReady never runs and no trees are loaded.
        if (googleServicesAvailable()){
            initMap();
        }

        int version = Build.VERSION.SDK_INT;

    }

    private void initMap() {
        // Reuses the map fragment already at R.id.fragment2 if the child manager has one;
        // otherwise a new one is added. Either way, onMapReady is called once the map is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment2);

        if (mapFragment != null){
            mapFragment.getMapAsync(this);
        } else {
            FragmentManager fm = getChildFragmentManager();
            mapFragment = SupportMapFragment.newInstance();
            // commit() is asynchronous, but getMapAsync can be called right away, because the
            // callback waits until the map exists.
            fm.beginTransaction().replace(R.id.fragment2, mapFragment).commit();
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the service's
     * resolution dialog with request code 0, and any other error shows a toast; both of these
     * return false.
     */
    public boolean googleServicesAvailable(){
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int isAvailable = api.isGooglePlayServicesAvailable(getActivity());
        if (isAvailable== ConnectionResult.SUCCESS) {
            return true;
        } else if (api.isUserResolvableError(isAvailable)) {
            Dialog dialog = api.getErrorDialog(getActivity(),isAvailable, 0);
            dialog.show();
        } else {
            Toast.makeText(getActivity(), "Can't connect to Google Play Services", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Requests fine location with code 99 when it is not yet granted, and both branches make the
     * same request. The result goes to the host activity, because the request is made through
     * ActivityCompat with the activity.
     */
    public void checkLocationPermission(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            // ask for permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)){
                // request the permission
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // request the permission
                ActivityCompat.requestPermissions( getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /* location listener */
    @Override
    public void onLocationChanged(Location location) {
        // Each fix updates the fields the Yes button reads: latitude, longitude and locAcc.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        locAcc = location.getAccuracy();

        // The label shows the raw float, for example "12.0 m". It turns blue under 15 m and red
        // otherwise.
        accuracy.setText(locAcc + " m");
        boolean accuracyStatus = locationAccurate;
        if(locAcc < 15f){
            locationAccurate = true;
            accuracy.setTextColor(Color.rgb(0,191,255));
        } else {
            if(locAcc > 20f){
                accuracy.setTextColor(Color.rgb(255,0,0));
            }
            accuracy.setTextColor(Color.rgb(255,0,0));
        }

        // Only the first fix moves the camera to the user at zoom 18, bearing 0 and tilt 45, and
        // shows the address and coordinate toasts.
        if( firstrun == true){
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))      // Sets the center of the map to location user
                    .zoom(18)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                    .tilt(45)                   // Sets the tilt of the camera to 45 degrees
                    .build();                   // Creates a CameraPosition from the builder

            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses;
            String currentloc= "";

            try {
                // Geocoder runs on the main thread here. An IOException or no address found
                // leaves currentloc empty.
                addresses = geocoder.getFromLocation( latitude, longitude, 1);
                currentloc = addresses.get(0).getAddressLine(0);
            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            Toast toastloc = Toast.makeText(getActivity(), "Your are currently in " + currentloc
                    , Toast.LENGTH_LONG);
            // The address toast appears only when geocoding found a line. The coordinate toast
            // below appears every time this block runs.
            if ( currentloc != null && !currentloc.equals("")){
                toastloc.show();
            }
            Toast toast = Toast.makeText(getActivity(), "Latitude: " + latitude + " N" + "\n"
                    + "Longitude: " + longitude + " E" , Toast.LENGTH_LONG);
            toast.show();
            // Cleared before the camera animates, so later fixes skip this whole block and update
            // only the fields and the label.
            firstrun =false;
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // requestCode and resultCode are not checked, so any result that carries extras is handled
        // as the camera photo.
        super.onActivityResult(requestCode, resultCode, data);

        // nothing to hand over when the camera was closed without a picture
        if (data == null || data.getExtras() == null) {
            return;
        }

        String iduser="";
        // prf is set in onMapReady. Until that has run, the user id comes from the host activity's
        // launch extras.
        if(prf==null || prf.equals("")){
            iduser = getActivity().getIntent().getExtras().getString("userid");
        } else {
        iduser = prf.getString("userid","");
        }

        ActivityUpdateTree activityUpdateTree = new ActivityUpdateTree();
        // The camera's "data" extra is a small bitmap. It is compressed to JPEG at quality 100 and
        // passed along as a byte array.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100 , bStream);
        byte [] bytes = bStream.toByteArray();
        // Hands the photo, the user id and treeid, converted to a string, to ActivityUpdateTree.
        Intent intent2 = new Intent( getActivity() , activityUpdateTree.getClass() );
        intent2.putExtra("image",bytes);
        intent2.putExtra("userid",iduser);
        intent2.putExtra("treeid", "" + treeid);
        startActivity(intent2);
        // The host activity finishes right after the new one starts, so this fragment goes away
        // with it.
        getActivity().finish();
    }

    //Downloads image from url.
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Target view for the downloaded bitmap; the marker given to the constructor is not
         * stored.
         */
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage, Marker marker) {
            this.bmImage = bmImage;
        }

        /**
         * Runs off the main thread: it opens the URL, decodes the stream and closes it through
         * try-with-resources. Any exception is logged and gives a null result.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return mIcon11;
        }

        /**
         * Runs on the main thread. A null result clears the image, and the shared dialog2 is
         * dismissed by whichever task finishes first.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            dialog2.dismiss();
        }
    }

    /**
     * Scales both sides by the factor and rounds, without filtering, so 1000 x 800 at 0.06 gives
     * 60 x 48. A side that rounds to 0, such as 8 px at 0.06, makes createScaledBitmap throw
     * IllegalArgumentException.
     */
    public Bitmap bitmapSizeByScall( Bitmap bitmapIn, float scall_zero_to_one_f) {
        Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmapIn,
                Math.round(bitmapIn.getWidth() * scall_zero_to_one_f),
                Math.round(bitmapIn.getHeight() * scall_zero_to_one_f), false);

        return bitmapOut;
    }

    /**
     * Returns the distance in meters between the two points as computed by Location.distanceTo,
     * widened from float to double. Argument order does not change the result.
     */
    public double computeDistance(double fromLat, double fromLong, double toLat, double toLong){
        Location loc1 = new Location("");
        loc1.setLatitude(fromLat);
        loc1.setLongitude(fromLong);

        Location loc2 = new Location("");
        loc2.setLatitude(toLat);
        loc2.setLongitude(toLong);

        float distanceInMeters = loc1.distanceTo(loc2);
        return distanceInMeters;
    }
}
