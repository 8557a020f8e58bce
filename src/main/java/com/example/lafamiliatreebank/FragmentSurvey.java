/*
 * Shows a survey form, checks that its text answers are filled in, and posts all answers with the
 * user id through QuerySurvey. The requests run as a chain: only a survey reply with success true
 * starts QueryBadge, and its badge and badge2 values choose between a konfetti badge reveal, which
 * also posts the raised badge2 through QueryBadgeShow, and opening FragmentDonation. The progress
 * dialog shown at submit is the shared state, and each branch ends by dismissing it. Text watchers
 * on f_ans and k_ans change which questions and buttons are visible while the user types.
 */
package com.example.lafamiliatreebank;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSurvey extends Fragment {
    private RadioGroup rg1, rg2, rg3, rg4, rg5;
    /**
     * At submit the *_yes fields are overwritten with whichever button is checked in rg1 to rg5,
     * so each holds the chosen answer, not necessarily a yes button; the *_no fields are looked up
     * once in onCreateView.
     */
    private RadioButton e1_yes, e1_no,  e2_yes, e2_no, e3_yes, e3_no, g_yes, g_no, i_yes, i_no;
    private EditText f_ans, h_ans, j_ans, k_ans;

    /**
     * Kept in a field so a later onCreateView call on the same instance reuses the first inflated
     * hierarchy, together with its typed answers, instead of inflating again.
     */
    View view;
    SharedPreferences prf;
    String userid;
    ImageButton imageButton, close;
    KonfettiView viewKonfetti;
    ConstraintLayout layoutBadge;
    ProgressDialog dialog;
    /**
     * One FragmentDonation instance is shared by the close button and the badge branch, always
     * under the tag fragment_donation.
     */
    FragmentDonation fragmentDonation = new FragmentDonation();
    FragmentCamera fragmentCamera ;
    ImageView viewToAnimate;
    Bitmap bm;
    FragmentManager manager = getFragmentManager();
    Bitmap viewToAnimateBm;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation happens only on the first call; after that the cached view is returned with
        // its listeners rebound below.
        if(view == null)
            view = inflater.inflate(R.layout.fragment_survey,container, false);
        prf = getActivity().getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // If the activity intent has no extras, getExtras() returns null and the
        // NullPointerException falls back to the userid stored in user_details preferences.
        try{
            userid =getActivity().getIntent().getExtras().getString("userid");
        }catch (Exception e){
            userid = prf.getString("userid",userid);
        }


        layoutBadge =  view.findViewById((R.id.layout_badge));
        imageButton = view.findViewById(R.id.badge_show) ;
        close = view.findViewById(R.id.btn_close) ;
        // Requires badge_show's drawable to be a BitmapDrawable, otherwise the cast throws;
        // imageButton and viewToAnimate both refer to that same badge_show view.
        bm=((BitmapDrawable)imageButton.getDrawable()).getBitmap();
        viewToAnimate =view.findViewById(R.id.badge_show);
        viewToAnimateBm = ((BitmapDrawable)viewToAnimate.getDrawable()).getBitmap();

        viewKonfetti = view.findViewById(R.id.viewKonfetti);


        // Cancelling by an outside touch is turned off, so the dialog stays until one of the
        // response paths dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Please Wait");
        dialog.setMessage("Saving your answer.");
        dialog.setCanceledOnTouchOutside(false);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the survey in mainLayout and records the change on the back stack, so
                // pressing back returns to the survey.
                getFragmentManager().beginTransaction().replace
                        (R.id.mainLayout, fragmentDonation, "fragment_donation")
                        .addToBackStack("fragment_donation")
                        .commit();
            }
        });

        g_no  = (RadioButton) view.findViewById(R.id.no_g);
        i_no  = (RadioButton) view.findViewById(R.id.no_i);
        e1_no  = (RadioButton) view.findViewById(R.id.no_e1);
        e2_no  = (RadioButton) view.findViewById(R.id.no_e2);
        e3_no  = (RadioButton) view.findViewById(R.id.no_e3);
        final Button btn_done = view.findViewById(R.id.btn_done_survey);

        try{
            userid =getActivity().getIntent().getExtras().getString("userid");
        }catch (Exception e){
            userid = prf.getString("userid",userid);
        }

        rg1= view.findViewById(R.id.rg1);
        rg2= view.findViewById(R.id.rg2);
        rg3= view.findViewById(R.id.rg3);
        f_ans = (EditText) view.findViewById(R.id.ans_f);

        rg4= view.findViewById(R.id.rg4);
        h_ans = (EditText) view.findViewById(R.id.ans_h);

        rg5= view.findViewById(R.id.rg5);
        j_ans = (EditText) view.findViewById(R.id.ans_j);

        k_ans = (EditText) view.findViewById(R.id.ans_k);


        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, and each exit path below dismisses it, including the
                // validation failure.
                dialog.show();
                //if it has empty fields
                if(isEmpty(f_ans) || isEmpty(h_ans) || isEmpty(j_ans) || isEmpty(k_ans)){
                    // Only the four text answers are checked here; an unanswered radio group is
                    // caught further down, when its missing button makes getText throw.
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("INCOMPLETE RESPONSE");
                    builder.setMessage("Please answer all the questions provided.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert =  builder.create();
                    alert.show();

                }else{
                    try{
                        // getCheckedRadioButtonId returns -1 for a group with nothing checked;
                        // findViewById(-1) then gives null, and the getText calls below throw,
                        // which the outer catch turns into the same incomplete-response alert.
                        int e1_select = rg1.getCheckedRadioButtonId();
                        int e2_select = rg2.getCheckedRadioButtonId();
                        int e3_select = rg3.getCheckedRadioButtonId();
                        int g_select = rg4.getCheckedRadioButtonId();
                        int i_select = rg5.getCheckedRadioButtonId();

                        e1_yes = (RadioButton) view.findViewById(e1_select);
                        e2_yes = (RadioButton) view.findViewById(e2_select);
                        e3_yes = (RadioButton) view.findViewById(e3_select);
                        g_yes = (RadioButton) view.findViewById(g_select);
                        i_yes = (RadioButton) view.findViewById(i_select);

                        //Answers from radio buttons
                        String e1_ans = e1_yes.getText().toString();
                        String e2_ans = e2_yes.getText().toString();
                        String e3_ans = e3_yes.getText().toString();
                        String g_ans = g_yes.getText().toString();
                        String i_ans = i_yes.getText().toString();

                        //Answers from EditText
                        String f_answer = f_ans.getText().toString();
                        String h_answer = h_ans.getText().toString();
                        String j_answer = j_ans.getText().toString();
                        String k_answer = k_ans.getText().toString();

                        // Handles the survey reply; only success true goes on to the badge query,
                        // while false or unparsable text just dismisses the dialog.
                        Response.Listener<String> responseListener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response){
                                try{
                                    JSONObject jsonResponse = new JSONObject(response);
                                    // getBoolean throws JSONException when the key is missing,
                                    // which is also what happens when the request's error lambda
                                    // passes the error's text here as the response.
                                    boolean success = jsonResponse.getBoolean("success");
                                    if (success) {
                                        btn_done.setEnabled(true);

                                        //CODE FOR BADGE
                                        Response.Listener<String> responseBadge = new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject jsonResponse = new JSONObject(response);
                                                    boolean success = jsonResponse.getBoolean("success");
                                                    if (success) {
                                                        // badge arrives as a JSON number, but badge2 is read
                                                        // as a string and parsed, so a reply carrying "0" or
                                                        // 0 both work.
                                                        int badge = jsonResponse.getInt("badge");
                                                        String badges = jsonResponse.getString("badge2");
                                                        int badge2 =  Integer.parseInt(badges);

                                                        // With badge 1 and badge2 0, this branch runs and
                                                        // stores badge2 as 1; on the next submit badge2 is
                                                        // 1, equal to badge, so the else branch opens the
                                                        // donation page instead.
                                                        if (badge == 1 && badge2 < 2 && badge != badge2){
                                                            //FOR PARTICLE-KONFETTI
                                                            view.findViewById(R.id.scrollView3).setVisibility(View.INVISIBLE);
                                                            badge2 = badge2 + 1;
                                                            showParticle();
                                                            // The badge fades in over 6000 ms while the konfetti
                                                            // started by showParticle keeps falling.
                                                            Animation anim = AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_in);
                                                            anim.setDuration(6000);
                                                            viewToAnimate.startAnimation(anim);
                                                            viewToAnimate.setVisibility(View.VISIBLE);
                                                            //Query that stores the increased badge count
                                                            Response.Listener<String> responseListenerBadgeUpdate= new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String response){
                                                                    try{
                                                                        JSONObject jsonResponse = new JSONObject(response);
                                                                        jsonResponse.getBoolean("success");
                                                                    }catch (JSONException e){
                                                                        e.printStackTrace();
                                                                        dialog.dismiss();
                                                                    }
                                                                }
                                                            };
                                                            // userid must parse as an int here, and the
                                                            // incremented badge2 is sent so the server holds the
                                                            // new count.
                                                            QueryBadgeShow queryBadgeShow = new QueryBadgeShow(Integer.parseInt(userid),
                                                                    badge2, responseListenerBadgeUpdate);
                                                            // Each request gets its own Volley queue, which is
                                                            // stopped as soon as its one request finishes so its
                                                            // worker threads do not keep running.
                                                            RequestQueue queueNonBearing = Volley.newRequestQueue(getActivity());
                                                            queueNonBearing.addRequestFinishedListener(request -> queueNonBearing.stop());
                                                            queueNonBearing.add(queryBadgeShow);


                                                        }else{
                                                            //move to another page donation;
                                                            dialog.dismiss();
                                                            // Unlike the close button, this adds the donation
                                                            // fragment on top of the survey in mainLayout
                                                            // instead of replacing it.
                                                            getFragmentManager().beginTransaction().add(R.id.mainLayout, fragmentDonation, "fragment_donation")
                                                                    .addToBackStack("fragment_donation")
                                                                    .commit();
                                                        }
                                                    } else {
                                                        dialog.dismiss();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    dialog.dismiss();
                                                }
                                            }

                                        };
                                        QueryBadge queryBadge = new QueryBadge(userid, responseBadge);
                                        RequestQueue queue2 = Volley.newRequestQueue(getActivity());
                                        queue2.addRequestFinishedListener(request -> queue2.stop());
                                        queue2.add(queryBadge);
                                    } else {
                                        btn_done.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                }catch (JSONException e){
                                    btn_done.setEnabled(true);
                                    e.printStackTrace();
                                    dialog.dismiss();
                                }
                            }
                        };

                        // Answers are passed in question order e, f, g, h, i, j, k, with the three
                        // e answers first, followed by the user id.
                        QuerySurvey querySurvey = new QuerySurvey(e1_ans,e2_ans,e3_ans,f_answer,g_ans,h_answer,i_ans,j_answer,k_answer,
                                userid,responseListener);
                        RequestQueue queue = Volley.newRequestQueue(getActivity());
                        queue.addRequestFinishedListener(request -> queue.stop());
                        queue.add(querySurvey);
                    }catch (Exception e) {
                        dialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("INCOMPLETE RESPONSE");
                        builder.setMessage("Please answer all the questions provided.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });

        f_ans.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Parses f_ans as a whole number, showing the g, h and i questions when it is positive
            // and hiding them when it is zero or negative.
            public void afterTextChanged(Editable s) {
                View g = (LinearLayout) view.findViewById(R.id.layout1);
                View i = (LinearLayout) view.findViewById(R.id.layout2);
                // Empty or non-numeric text fails to parse and keeps the default of 1, so the
                // follow-up questions stay visible.
                int answer=1;
                try{
                    answer = Integer.parseInt(s.toString());
                }catch(Exception e) {
                }
                if(answer > 0){
                    // Each edit with a positive value clears h_ans and unchecks g_no, so any
                    // earlier answers to those follow-ups are reset.
                    g_no.setChecked(false);
                    h_ans.setText("");
                    h_ans.setHint("Your Answer");
                    rg4.setEnabled(true);
                    h_ans.setEnabled(true);
                    rg4.setVisibility(View.VISIBLE);
                    h_ans.setVisibility(View.VISIBLE);
                    g.setVisibility(View.VISIBLE);

                    i.setVisibility(View.VISIBLE);
                }else{
                    // Checking g_no and writing "0" into h_ans lets the hidden questions pass the
                    // empty check and still give rg4 a checked button at submit; for example,
                    // typing 0 in f_ans sends g as g_no's text and h as 0.
                    g_no.setChecked(true);
                    h_ans.setText("0");
                    h_ans.setEnabled(false);
                    rg4.setVisibility(View.GONE);
                    h_ans.setVisibility(View.GONE);
                    g.setVisibility(View.GONE);
                    i.setVisibility(View.GONE);
                }
                view.findViewById(R.id.layout4);
            }
        });

        k_ans.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Both outcomes make btn_done visible, so any edit of k_ans shows the submit button
            // whatever its text is.
            public void afterTextChanged(Editable s) {
                int answer=0;
                try{
                    answer = Integer.parseInt(s.toString()) + 1;
                }catch(Exception e) {

                }

                if(answer > 0){
                    btn_done.setVisibility(View.VISIBLE);

                }else{
                    btn_done.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    /**
     * TextUtils.isEmpty is true only for an empty string, so an answer made only of spaces counts
     * as filled.
     */
    boolean isEmpty(EditText editText) {
        CharSequence str = editText.getText().toString();
        return TextUtils.isEmpty(str);
    }

    /**
     * Looks up rg1's checked id inside the given view's subtree and keeps the result in e1_yes; if
     * nothing is checked, the id is -1 and e1_yes becomes null.
     */
    public void checkButton1(View v) {
        int radioId = rg1.getCheckedRadioButtonId();
        e1_yes = (RadioButton) v.findViewById(radioId);
    }

    /**
     * Dismisses the progress dialog, shows the badge layout and image, then starts the konfetti
     * stream.
     */
    public void showParticle(){
        dialog.dismiss();
        layoutBadge.setVisibility(View.VISIBLE);
        imageButton.setVisibility(View.VISIBLE);
        viewKonfetti.setVisibility(View.VISIBLE);
        // Particles start in a band from 100 px left of the konfetti view to 100 px past its right
        // edge, 100 px above its top, and each particle lives for 1500 ms; stream emits 1000
        // particles per second for 8000 ms.
        viewKonfetti.build()
                .addColors(Color.BLUE, Color.DKGRAY, Color.RED)
                .setDirection(0.0,1000.0)
                .setSpeed(5f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1500L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(6, 6f))
                .setPosition(-100f, viewKonfetti.getWidth() + 100f, -100f, -100f)
                .stream(1000, 8000L);
    }
}
