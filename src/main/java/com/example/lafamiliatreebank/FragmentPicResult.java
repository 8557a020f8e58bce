/*
 * Shows a tree photo handed over by the host activity with its coordinates and reverse-geocoded
 * address. The user picks a species and a nickname, and the fragment uploads the record together
 * with a selfie. The proceed button works in two phases keyed on forSave: the first press opens
 * the camera, and onActivityResult stores the selfie and relabels the button. The next press runs
 * server requests in sequence, each started only from the previous one's callback: a duplicate
 * check by coordinates, a check by a coordinate string, the save, then a delete by coordinates.
 * After a successful save it schedules two reminders under one UUID tag, records the schedule in
 * the user_details preferences, and opens the navigation activity and a survey form. The bitmaps,
 * the address parts, the random ids and the progress dialog live in fields shared by these
 * callbacks.
 */
package com.example.lafamiliatreebank;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Data;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by an activity whose intent carries the tree photo bytes under "image" and the
 * coordinates under "lat" and "long". Those extras are read directly in onCreateView.
 */
public class FragmentPicResult extends Fragment {

    /**
     * Read from the user_details preferences. It must hold a decimal integer by the time the save
     * runs, because it is parsed with Integer.parseInt there.
     */
    String userid;
    SharedPreferences prf;
    ImageView imgPlant, imgPlant_seffie;
    /**
     * Cached root view: onCreateView inflates only when this is null, so a re-created view
     * hierarchy reuses the same widgets and listeners are attached to them again.
     */
    View view;
    TextView sci_name;

    Spinner etName;
    EditText etType;
    TextView etLoc, etLong, etLat, etdate, etTime;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Button btn_proceed2;
    /**
     * Empty-string defaults double as the fallback values passed to getString when the preferences
     * hold no name.
     */
    String fname = "";
    String lname = "";
    Bitmap bitmap;
    byte[] byteArray;
    EditText petname;
    /**
     * False until a selfie is available. While false, the proceed button opens the camera; while
     * true, it runs the save requests. Set in the click handler after launching the camera, and
     * recomputed in onActivityResult when the camera is cancelled.
     */
    boolean forSave = false;
    byte[] bytes;
    /**
     * bitmapImage is the camera thumbnail taken as the selfie. It is the second image uploaded,
     * after the tree photo held in bitmap.
     */
    Bitmap bitmapImage, bitmap_selfie;
    FragmentHome homeFragment = new FragmentHome();
    FragmentAbout fragmentAbout = new FragmentAbout();
    FragmentSelfie fragmentSelfie = new FragmentSelfie();

    String name, type;
    String loc;
    Date currentTime;
    String time, date;
    double longitude, latitude;
    ProgressDialog dialog;
    FragmentManager manager;
    /**
     * Address parts default to empty strings so they can be concatenated and sent to the server
     * even when geocoding fails or a component is missing.
     */
    String treeAddress = "";
    String itemSelected;
    String barangay = "";
    String municipality;
    String city = "";
    String Province = "";
    String postalcode = "";
    String country = "";
    String iduser = "";
    Calendar calendar, today;
    /**
     * tag is a UUID string shared by both scheduled reminders and saved to preferences. tag2 and
     * random are independent values from 1 to 50.
     */
    String tag;
    int tag2, random;

    /**
     * Builds the whole screen on each call: it reads the user and photo data, fills the species
     * spinner, geocodes the coordinates synchronously, and wires both click handlers. Its work
     * happens on the calling thread, including network geocoding and short sleeps.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pic_result, container, false);

        }
        // Progress dialog reused by every request below. Each success, failure or parse-error path
        // dismisses it, and touches outside it do not cancel it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Please Wait");
        dialog.setMessage("Saving data");
        dialog.setCanceledOnTouchOutside(false);

        Log.d("123432", "Message Enter");

        // Math.random() lies in [0, 1), so times 50 plus 1 lies in [1, 51), and the int cast gives
        // 1 to 50. For example, 0.999 gives 50.95, which becomes 50.
        tag2 = (int) (Math.random() * 50 + 1);
        random = (int) (Math.random() * 50 + 1);
        // A fresh UUID per view creation, so reminders scheduled from different visits carry
        // different tags.
        tag = generateKey();


        // A one-element array lets the anonymous dialog listener flip the flag while the captured
        // reference stays final. It prevents starting the navigation activity twice.
        boolean[] activityopen = {false};
        final Intent intent = new Intent(getContext(), ActivityNavigation.class);


        currentTime = Calendar.getInstance().getTime();
        // Stored values win. Each getString falls back to the field's current value, which for
        // userid is null on a first creation.
        prf = getActivity().getSharedPreferences("user_details", Context.MODE_PRIVATE);
        if (prf != null || !prf.equals("")) {
            userid = prf.getString("userid", userid);
            fname = prf.getString("fname", fname);
            lname = prf.getString("lname", lname);
            Log.d("12344346", "PRF");

        } else {
            // Reads the same three values from the host activity's intent extras instead of
            // preferences.
            userid = getActivity().getIntent().getExtras().getString("userid");
            fname = getActivity().getIntent().getExtras().getString("fname");
            lname = getActivity().getIntent().getExtras().getString("lname");

            Log.d("12344346", "GetActivity");
        }

        // Tree photo decoded from the byte array the host activity passed. Later it is re-encoded
        // with imageToString as the first uploaded image.
        byteArray = getActivity().getIntent().getByteArrayExtra("image");
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        imgPlant = (ImageView) view.findViewById(R.id.imageView5_fragment);
        imgPlant.setImageBitmap(bitmap);

        // Missing extras default to 0.0, so geocoding and the duplicate checks then use latitude
        // 0, longitude 0.
        latitude = this.getActivity().getIntent().getDoubleExtra("lat", 0);
        longitude = this.getActivity().getIntent().getDoubleExtra("long", 0);

        etName = (Spinner) view.findViewById(R.id.tree_spinner);
        etType = (EditText) view.findViewById(R.id.textView10_fragment);
        etLoc = (TextView) view.findViewById(R.id.textView9_fragment);

        etLong = (TextView) view.findViewById(R.id.textView8_fragment);
        etLat = (TextView) view.findViewById(R.id.textView7_fragment);
        etdate = (TextView) view.findViewById(R.id.textView6_fragment);
        etTime = (TextView) view.findViewById(R.id.textView6_fragment);
        sci_name = (TextView) view.findViewById(R.id.tv_Scientific_name);
        btn_proceed2 = (Button) view.findViewById(R.id.btn_proceed2_fragment);
        petname = (EditText) view.findViewById(R.id.et_petname);
        // Coordinates are shown with Java's default double formatting, for example "Longitude:
        // 121.05".
        etLong.setText("Longitude:  " + longitude);
        etLat.setText("Latitude:  " + latitude);


        // Looks up the same spinner as etName. The adapter items come from the tree_array
        // resource, and the spinner's selection drives the type and scientific-name labels.
        final Spinner spinner = (Spinner) view.findViewById(R.id.tree_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.tree_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        // Fires for the initial selection as well as for user changes, so both labels are filled
        // as soon as the adapter is attached.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Closes the soft keyboard, which may be open from the nickname field, when a
                // species is picked.
                hideKeyboard(getActivity());

                // The trimmed label is matched against exact, case-sensitive strings below. A
                // spelling that differs by case or punctuation falls to the default branch.
                itemSelected = spinner.getSelectedItem().toString().trim();

                // Only the names listed here count as non-bearing. Every other entry, including
                // "[Select Tree]", is labelled fruit-bearing.
                if (itemSelected.trim().equals("Narra") || itemSelected.trim().equals("Acacia") || itemSelected.trim().equals("Mahogany") ||
                        itemSelected.trim().equals("Ipil-ipil") || itemSelected.trim().equals("Talisay") || itemSelected.trim().equals("Acacia")
                        || itemSelected.trim().equals("Maple") || itemSelected.trim().equals("Pine")) {
                    // The "Type:   " prefix is exactly 8 characters (5 letters and a colon, then 3
                    // spaces). The save code relies on this when it calls substring(8) to get
                    // "Non-Bearing" or "Fruit-Bearing".
                    etType.setText("Type:   Non-Bearing");
                } else {
                    etType.setText("Type:   Fruit-Bearing");
                }

                // Maps each known spinner label to the text shown in sci_name. Several labels map
                // to the same name, and some entries set the name without the "Scientific Name: "
                // prefix.
                switch (itemSelected.trim()) {
                    case "Narra":
                        sci_name.setText("Scientific Name: Pterocarpus indicus");
                        break;
                    case "Acacia":
                        sci_name.setText("Scientific Name: Acacia penninervis");
                        break;
                    case "Mahogany":
                        sci_name.setText("Scientific Name: Swietenia macrophylla");
                        break;
                    case "Pine":
                        sci_name.setText("Scientific Name: Pinus");
                        break;
                    case "Maple":
                        sci_name.setText("Scientific Name: Acer");
                        break;
                    case "Ipil-ipil":
                        sci_name.setText("Scientific Name: Leucaena leucocephala");
                        break;
                    case "Talisay":
                        sci_name.setText("Scientific Name: Terminalia catappa");
                        break;
                    case "Mango":
                        sci_name.setText("Scientific Name: Mangifera indica");
                        break;
                    case "Santol":
                        sci_name.setText("Scientific Name: Sandoricum koetjape");
                        break;
                    case "Star Apple":
                        sci_name.setText("Scientific Name: Chrysophyllum cainito");
                        break;
                    case "Calamansi":
                        sci_name.setText("Scientific Name: Citrofortunella microcarpa");
                        break;
                    case "Pili":
                        sci_name.setText("Scientific Name: Canarium ovatum");
                        break;
                    case "Durio":
                        sci_name.setText("Scientific Name: Durio");
                        break;
                    case "Avocado":
                        sci_name.setText("Scientific Name: Persea americana");
                        break;
                    case "Star Fruit":
                        sci_name.setText("Scientific Name: Averrhoa carambola");
                        break;
                    case "Guava":
                        sci_name.setText("Scientific Name: Psidium guajava");
                        break;
                    case "Jack-fruit":
                        sci_name.setText("Scientific Name: Artocarpus heterophyllus");
                        break;
                    case "Macopa":
                        sci_name.setText("Scientific Name: Syzygium samarangense");
                        break;
                    case "Mangosteen":
                        sci_name.setText("Scientific Name: Garcinia mangostana");
                        break;
                    case "Sampaloc":
                        sci_name.setText("Scientific Name: Tamarindus indica");
                        break;
                    case "Rambutan":
                        sci_name.setText("Scientific Name: Nephelium lappaceum");
                        break;
                    case "Lanzones":
                        sci_name.setText("Scientific Name: Lansium domesticum");
                        break;
                    case "Atis":
                        sci_name.setText("Scientific Name: Annona squamosa");
                        break;
                    case "Aratiles":
                        sci_name.setText("Scientific Name: Muntingia calabura");
                        break;
                    case "Guyabano":
                        sci_name.setText("Scientific Name: Annona muricata");
                        break;
                    case "Pomegranate":
                        sci_name.setText("Scientific Name: Punica granatum");
                        break;
                    case "Caimito":
                        sci_name.setText("Scientific Name: Chrysophyllum cainito");
                        break;
                    case "Peras":
                        sci_name.setText("Scientific Name: Pyrus");
                        break;
                    case "Camagong":
                        sci_name.setText("Scientific Name: Diospyros blancoi");
                        break;
                    case "Chesa":
                        sci_name.setText("Scientific Name: Pouteria lucuma");
                        break;
                    case "Lukban":
                        sci_name.setText("Scientific Name: Citrus maxima");
                        break;
                    case "Coconut":
                        sci_name.setText("Scientific Name: Cocos nucifera");
                        break;
                    case "Malig-ang":
                        sci_name.setText("Scientific Name: Syzygium polycephaloides");
                        break;
                    case "Duhat":
                        sci_name.setText("Scientific Name: Syzygium cumini");
                        break;
                    case "Berba":
                        sci_name.setText("Scientific Name: Garcinia intermedia");
                        break;
                    case "Calamondin":
                        sci_name.setText("Scientific Name: Citrofortunella microcarpa");
                        break;
                    case "Durian":
                        sci_name.setText("Scientific Name: Durio zibethinus");
                        break;
                    case "Lemon":
                        sci_name.setText("Scientific Name: Citrus");
                        break;
                    case "Granada":
                        sci_name.setText("Scientific Name: Punica granatum");
                        break;
                    case "Papaya":
                        sci_name.setText("Carica papaya");
                        break;
                    case "Tomato":
                        sci_name.setText("Solanum lycopersicum");
                        break;
                    case "Star-Apple":
                        sci_name.setText("Chrysophyllum cainito");
                        break;
                    case "Cacao":
                        sci_name.setText("Theobroma cacao");
                        break;
                    case "Camias":
                    case "Kamias":
                        sci_name.setText("Averrhoa Bilimbi");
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
                    // Placeholder entry shown before a species is chosen. The save path rejects
                    // it.
                    case "[Select Tree]":
                        sci_name.setText("Scientific Name: [Please select a tree]");
                        break;
                    // Any label not listed here, for example a new entry added to tree_array,
                    // shows the searching text.
                    default:
                        sci_name.setText("Scientific Name: [Searching]");
                        break;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reverse geocoding with at most one result. An IOException, for example when no geocoder
        // service is reachable, or no address found leaves the address fields at their defaults.
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            // Blocking network or database lookup on the calling thread. An empty result makes
            // get(0) throw IndexOutOfBoundsException, which the catch below absorbs.
            List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
            int attempt = 1;
            // Copies the first address line and each optional component, turning null components
            // into empty strings. Each pass then sleeps 200 ms, and the condition compares
            // treeAddress by reference with the empty literal.
            do {
                treeAddress = address.get(0).getAddressLine(0);

                if (address.get(0).getLocality() == null) {
                    city = "";
                } else {
                    city = address.get(0).getLocality();
                }

                if (address.get(0).getPostalCode() == null) {
                    postalcode = "";
                } else {
                    postalcode = address.get(0).getPostalCode();
                }

                if (address.get(0).getCountryName() == null) {
                    country = "";
                } else {
                    country = address.get(0).getCountryName();
                }

                if (address.get(0).getSubLocality() == null) {
                    barangay = "";
                } else {
                    barangay = address.get(0).getSubLocality();
                }

                // Counts passes through the loop for the debug log only.
                Log.d("121234234", "Attempt no : " + attempt);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                attempt++;
            } while (treeAddress == "");


        } catch (IOException | IndexOutOfBoundsException e) {
            // On failure all address fields keep their defaults, and the screen shows "Location:"
            // followed by an empty address.
            e.printStackTrace();
        }

        // Shows whatever the geocoder produced: the full first address line, not the component
        // fields.
        etLoc.setText("Location:    " + treeAddress);

        // Date.toString of the time captured at the start of onCreateView. The same string is
        // later sent as the planting time.
        etdate.setText("Date/Time Planted:  \n" + currentTime);


        Spinner nameof = (Spinner) view.findViewById(R.id.tree_spinner);
        final EditText typeof = (EditText) view.findViewById(R.id.textView10_fragment);
        // Snapshot taken at creation time. The save path reads the spinner and type field again
        // when the button is pressed, so these fields do not follow later changes.
        name = nameof.getSelectedItem().toString();
        type = typeof.getText().toString();
        String text = btn_proceed2.getText().toString();
        String address = treeAddress;
        // Local copy that shadows the field. The listener below is attached to the same button
        // object.
        Button btn_proceed2 = this.btn_proceed2;

        // Final aliases so the nested anonymous listeners can capture the flag array and the
        // navigation intent.
        final boolean[] activityopen1 = activityopen;
        final Intent finalIntent = intent;

        // Two-phase handler. Each server call uses its own Volley queue, and the response
        // callbacks run on the main thread, where the next request is started.
        btn_proceed2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second phase: a selfie exists, so the button now runs the save sequence instead
                // of opening the camera.
                if (forSave == true) {
                    // Shown before the first request. Every later outcome, including validation
                    // failure, is responsible for dismissing it.
                    dialog.show();
                    Response.Listener<String> responsed = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // First response, from QueryDuplicateTree with the raw
                                // coordinates. A missing or non-boolean "success" throws
                                // JSONException and reaches the outer catch.
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.getBoolean("success");

                                // A true result here stops the flow with only the dialog
                                // dismissed: nothing is saved and no message is shown.
                                if (success) {
                                    dialog.dismiss();

                                } else {

                                    // Validation runs only after the coordinate query answers
                                    // false. The tree must be chosen, and the type and nickname
                                    // fields must be non-empty; whitespace-only text passes
                                    // TextUtils.isEmpty.
                                    if (!nameof.getSelectedItem().toString().equals("[Select Tree]") && !isEmpty(typeof) && !isEmpty(petname)) {

                                        //No Double Tap, Save Tree
                                        Response.Listener<String> responseListeningDoubleTap = new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    // Response from QueryDoubleTap. Only a false
                                                    // "success" continues to the save; true just
                                                    // dismisses the dialog.
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    boolean success = jsonObject.getBoolean("success");

                                                    if (!success) {

                                                        // Handles the save result. On success it deletes by
                                                        // coordinates, schedules reminders, stores the
                                                        // schedule and shows the final dialog. On failure it
                                                        // offers a retry.
                                                        Response.Listener<String> responseListener = new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {

                                                                    JSONObject jsonObject = new JSONObject(response);
                                                                    boolean success = jsonObject.getBoolean("success");

                                                                    // Everything below runs only after the server
                                                                    // confirms the save.
                                                                    if (success) {

                                                                        Log.d("123342424", "Deleted Entry");
                                                                        // Sleeps one second on the thread delivering this
                                                                        // callback, which is the main thread for Volley,
                                                                        // before the delete request is queued.
                                                                        try {
                                                                            Thread.sleep(1000);

                                                                        } catch (Exception e) {
                                                                            Toast.makeText(getActivity(), "None", Toast.LENGTH_LONG).show();
                                                                        }

                                                                        // The delete response is parsed but its value is not
                                                                        // used; parse errors are only printed.
                                                                        Response.Listener<String> responseDelete = new Response.Listener<String>() {
                                                                            @Override
                                                                            public void onResponse(String response) {
                                                                                try {
                                                                                    JSONObject jsonObject = new JSONObject(response);
                                                                                    jsonObject.getBoolean("success");
                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        };


                                                                        // Queued after the successful save, using the same
                                                                        // latitude and longitude as the first duplicate
                                                                        // check.
                                                                        QueryDeleteDuplicateTreeEntry deleteEntry = new QueryDeleteDuplicateTreeEntry(latitude, longitude, responseDelete);
                                                                        RequestQueue queue4 = Volley.newRequestQueue(getContext());
                                                                        // Stopping the queue once its single request
                                                                        // finishes ends that queue's dispatcher threads.
                                                                        // Every request in this file uses this pattern.
                                                                        queue4.addRequestFinishedListener(request -> queue4.stop());
                                                                        queue4.add(deleteEntry);


                                                                        // Two instants from the same moment: calendar is
                                                                        // moved forward and today stays, so their difference
                                                                        // is the reminder delay.
                                                                        calendar = Calendar.getInstance();
                                                                        today = Calendar.getInstance();

                                                                        // Reminder is due 30 days from now
                                                                        calendar.add(Calendar.DAY_OF_YEAR, 30);


                                                                        // Normally 30 × 86,400,000 = 2,592,000,000 ms.
                                                                        // Calendar.add keeps the local clock time, so a
                                                                        // daylight-saving change within the 30 days shifts
                                                                        // the result by an hour.
                                                                        final long aa = (calendar.getTimeInMillis() - today.getTimeInMillis());


                                                                        // The reminder payload uses random as its id, a
                                                                        // value separate from tag2, which is stored in
                                                                        // preferences.
                                                                        Data input = createWorkInputData("OH! IT'S TIME", "Kindly visit and check the tree you've planted a month ago.", random);
                                                                        // Drops the 8-character "Type:   " prefix, for
                                                                        // example "Type:   Fruit-Bearing" becomes
                                                                        // "Fruit-Bearing". Shorter text would make substring
                                                                        // throw.
                                                                        String typetree = typeof.getText().toString().substring(8);
                                                                        // The confirmation text names the species, the type
                                                                        // and the formatted due date from calendar.
                                                                        Data input2 = createWorkInputData2(nameof.getSelectedItem().toString(), typetree, calendar.getTime(), random);
                                                                        // Both reminders are scheduled under the same UUID
                                                                        // tag: the first with the millisecond delay computed
                                                                        // above, the second with a fixed 20.
                                                                        NotificationHandler.scheduleReminder(aa, input, tag);
                                                                        NotificationBuilder.scheduleReminder(20, input2, tag);


                                                                        // Persists the due date as Date.toString, the tag,
                                                                        // tag2 and a showedUp counter reset to 0. commit
                                                                        // writes synchronously before the dialog appears.
                                                                        SharedPreferences.Editor ed = prf.edit();
                                                                        ed.putString("NotifSched", calendar.getTime().toString());
                                                                        ed.putString("tags", tag);
                                                                        ed.putInt("id", tag2);
                                                                        ed.putInt("showedUp", 0);
                                                                        ed.commit();

                                                                        // Non-cancelable, so the only way out is the Proceed
                                                                        // button, which leaves the fragment's activity.
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                                        builder.setCancelable(false);
                                                                        builder.setTitle("CONGRATULATIONS!");
                                                                        builder.setMessage("You've successfully planted and documented a tree. We will redirect you to a survey form. Please proceed to answer.");
                                                                        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                                                dialog.dismiss();
                                                                                // The flag makes a second Proceed press start
                                                                                // nothing: the navigation activity, the survey form
                                                                                // and finish run at most once.
                                                                                if (!activityopen1[0]) {

                                                                                    activityopen1[0] = true;
                                                                                    finalIntent.putExtra("userid", userid);
                                                                                    startActivity(finalIntent);
                                                                                    // Opens the survey form in a browser on top of the
                                                                                    // navigation activity started just before it.
                                                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform"));
                                                                                    startActivity(browserIntent);
                                                                                    // Finishing the host activity removes this screen
                                                                                    // from the back stack once both activities have
                                                                                    // started.
                                                                                    getActivity().finish();
                                                                                }
                                                                            }
                                                                        });
                                                                        builder.create().show();

                                                                    } else {
                                                                        // A false "success" from the save leaves forSave
                                                                        // true, so pressing the button again reruns the
                                                                        // whole sequence from the duplicate check.
                                                                        dialog.dismiss();
                                                                        AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
                                                                        ad.setMessage("Failed to Save.");
                                                                        // A null listener just closes the dialog. The retry
                                                                        // happens when the user presses the button again.
                                                                        ad.setNegativeButton("Retry", null);
                                                                        ad.create().show();
                                                                    }


                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                        };
                                                        // Integer.parseInt throws NumberFormatException for
                                                        // a null or non-numeric userid. Nothing here catches
                                                        // it.
                                                        int userid_con = Integer.parseInt(userid);
                                                        ImageView selfieView = (ImageView) view.findViewById(R.id.img_selfie_to_plant);
                                                        // Coordinates joined as text with no separator, for
                                                        // example 14.5 and 121.0 give "14.5121.0".
                                                        String s = "" + latitude + longitude;
                                                        String type_of_tree = typeof.getText().toString();
                                                        // Strips the same 8-character prefix as the reminder
                                                        // code, so the server receives only "Non-Bearing" or
                                                        // "Fruit-Bearing".
                                                        String clean_type_of_tree = type_of_tree.substring(8);
                                                        String get_petname = petname.getText().toString();
                                                        // Compares the nickname by reference with the empty
                                                        // literal. The earlier isEmpty check has already
                                                        // required text in this field.
                                                        if (get_petname == "") {
                                                            Toast.makeText(getActivity(), "Failed to save, please fill the tree nickname", Toast.LENGTH_LONG).show();
                                                            dialog.dismiss();
                                                        } else {

                                                            // Arguments run in this order: species, type,
                                                            // address line, longitude, latitude, planting time,
                                                            // an empty string, numeric user id, tree photo, then
                                                            // selfie as Base64 JPEG, followed by the address
                                                            // parts, the nickname and the callback.
                                                            QueryPicResultActivity savetree = new QueryPicResultActivity(nameof.getSelectedItem().toString(), clean_type_of_tree, treeAddress, longitude, latitude, currentTime.toString(), "", userid_con, imageToString(bitmap), imageToString(bitmapImage), barangay, city, postalcode, country, get_petname, responseListener);
                                                            RequestQueue queue = Volley.newRequestQueue(getContext());
                                                            queue.addRequestFinishedListener(request -> queue.stop());
                                                            queue.add(savetree);


                                                        }


                                                    } else {
                                                        // A true answer from the second check ends the flow
                                                        // with only the dialog dismissed.
                                                        dialog.dismiss();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    dialog.dismiss();
                                                }
                                            }
                                        };
                                        // This is the same joined-coordinate form as s above, for
                                        // example "14.5121.0". It is the only key the second check
                                        // receives.
                                        String exactlocation = "" + latitude + longitude;
                                        QueryDoubleTap querydoubletapdetection = new QueryDoubleTap(exactlocation, responseListeningDoubleTap);
                                        RequestQueue queue2 = Volley.newRequestQueue(getContext());
                                        queue2.addRequestFinishedListener(request -> queue2.stop());
                                        queue2.add(querydoubletapdetection);


                                    } else {
                                        // Each missing field gets its own toast and focus. When
                                        // both are missing, focus ends on the nickname field,
                                        // which is requested last.
                                        if (nameof.getSelectedItem().toString().equals("[Select Tree]")) {


                                            nameof.setFocusable(true);
                                            nameof.requestFocus();
                                            Toast.makeText(getContext(), "Please SELECT Name of Tree!", Toast.LENGTH_SHORT).show();
                                        }

                                        if (isEmpty(petname)) {

                                            petname.setFocusable(true);
                                            petname.requestFocus();
                                            Toast.makeText(getContext(), "Please enter tree nickname!", Toast.LENGTH_SHORT).show();
                                        }

                                        // Validation failures stop here. forSave stays true, so
                                        // the next press starts again from the first coordinate
                                        // check.
                                        dialog.dismiss();
                                    }
                                }
                            } catch (JSONException e) {
                                // Covers a malformed first response only. Nested callbacks catch
                                // their own parse errors.
                                e.printStackTrace();
                                dialog.dismiss();
                                Toast.makeText(getActivity(), "Catch", Toast.LENGTH_SHORT).show();
                            }


                        }
                    };
                    // First request of the sequence. Everything else is started from its response
                    // listener.
                    QueryDuplicateTree queryvalidation = new QueryDuplicateTree(latitude, longitude, responsed);
                    RequestQueue qvalidation = Volley.newRequestQueue(getContext());
                    qvalidation.addRequestFinishedListener(request -> qvalidation.stop());
                    qvalidation.add(queryvalidation);


                } else {
                    // First phase: asks any installed camera app for a picture and switches to
                    // save mode only if one can handle the intent.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        // Hides the tree photo so the selfie view shown by onActivityResult takes
                        // its place.
                        imgPlant.setVisibility(View.GONE);
                        // Set before the result arrives. onActivityResult resets it to false if
                        // the camera is cancelled and no earlier selfie exists.
                        forSave = true;
                    }


                }
            }
        });


        // Tapping the selfie view opens the camera again. A successful result replaces
        // bitmapImage, and forSave is left unchanged.
        imgPlant_seffie = (ImageView) view.findViewById(R.id.img_selfie_to_plant);
        imgPlant_seffie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same request code as the button. onActivityResult does not tell the two
                // apart.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

                }
            }
        });


        return view;
    }

    /**
     * True only for zero-length text, so a field holding just spaces counts as filled.
     */
    boolean isEmpty(EditText etText) {
        CharSequence str = etText.getText().toString();
        return TextUtils.isEmpty(str);
    }

    /**
     * Reads the camera's "data" extra. With no output URI given, ACTION_IMAGE_CAPTURE returns a
     * small thumbnail bitmap there. The request code is not checked. A cancelled camera gives no
     * photo, and until one comes a press opens the camera again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed capture: forSave keeps save mode only if an earlier selfie is still
        // held, so that selfie stays uploadable.
        if (resultCode != Activity.RESULT_OK) {
            forSave = bitmapImage != null;
            return;
        }
        // "data" holds the small thumbnail bitmap. This is what gets displayed and uploaded as the
        // selfie.
        bitmapImage = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Full-quality JPEG bytes kept in the bytes field. The upload itself re-encodes
        // bitmapImage through imageToString.
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        bytes = stream.toByteArray();
        // The relabelled button now runs the save sequence, because forSave is true.
        btn_proceed2.setText("Upload");

        imgPlant_seffie.setVisibility(View.VISIBLE);

        // Looks the view up again in the cached root. It is the same widget the field already
        // referenced.
        imgPlant_seffie = (ImageView) view.findViewById(R.id.img_selfie_to_plant);

        imgPlant_seffie.setImageBitmap(bitmapImage);


    }

    /**
     * Encodes a bitmap as JPEG at quality 100, then as Base64. DEFAULT flags insert a line break
     * every 76 output characters and a trailing newline, so the server receives wrapped text.
     */
    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }


    /**
     * Random (version 4) UUID in its 36-character hyphenated form. It is used as the reminders'
     * shared tag.
     */
    private String generateKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * Packs the first reminder's title, body and notification id under the keys "title", "text"
     * and "id".
     */
    private Data createWorkInputData(String title, String text, int id) {
        return new Data.Builder()
                .putString("title", title)
                .putString("text", text)
                .putInt("id", id)
                .build();
    }

    /**
     * Builds the confirmation reminder. The id is random, the same value the 30-day reminder uses.
     */
    private Data createWorkInputData2(String nameof, String typeof, Date date, int id) {

        // Formats the due date with the default locale as a short month name, a two-digit day and
        // a four-digit year joined by hyphens.
        DateFormat dateFormat = new SimpleDateFormat("MMM-dd-yyyy");
        String strDate = dateFormat.format(date);

        // For "Mango" and "Fruit-Bearing" this reads "You have successfully planted a Mango tree,
        // a Fruit-Bearing tree. Please visit your tree on " followed by the formatted date.
        String textNotification = "You have successfully planted a " + nameof + " tree, a " + typeof + " tree. Please visit your tree on " + strDate + ".";
        return new Data.Builder()
                .putString("title", "Hooray!")
                .putString("text", textNotification)
                .putInt("id", id)
                .build();

    }

    /**
     * Posts a notification right away using FacebookSdk's application context, which does not
     * depend on this fragment being attached. Tapping the notification opens the splash screen
     * with the id extra.
     */
    private void sendNotification(String title, String text, int id) {
        Intent mainIntent = new Intent(FacebookSdk.getApplicationContext(), ActivitySplashScreen.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("id", id);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call and
        // replaces its extras, so the last posted id wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(FacebookSdk.getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) FacebookSdk.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O onward a channel is required. Here the title is the channel id and the
        // text is the channel name, matching the builder's channel argument below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(title, text, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
        }

        // setAutoCancel(false) keeps the notification in the shade after it is tapped.
        NotificationCompat.Builder notificaton = new NotificationCompat.Builder(FacebookSdk.getApplicationContext(), title)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.logo_start)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setAutoCancel(false);

        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        Objects.requireNonNull(notificationManager).notify(id, notificaton.build());
    }

    /**
     * Hides the soft keyboard for the activity's whole window by using the content root's window
     * token. It does nothing when the content view cannot be found.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
