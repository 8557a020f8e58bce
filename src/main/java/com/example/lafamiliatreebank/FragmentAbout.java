/*
 * Shows totals of fruit-bearing and non-bearing trees fetched from the server, with a counting
 * animation. onCreateView sends a QueryFruitBearing and a QueryNonBearing request, each on its own
 * Volley queue. Each reply stores its count, or 0 when success is false, then runs showCounts.
 * showCounts sums the two counts and animates all three text views from 0 to their values over ten
 * seconds.
 */
package com.example.lafamiliatreebank;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAbout extends Fragment {

    /**
     * Inflated once and reused on later onCreateView calls.
     */
    View view;
    /**
     * Fruit-bearing plus non-bearing, recomputed on each showCounts run.
     */
    int count_all;
    int count_nonbearing;
    int count_fruitbearing;
    /**
     * Assigned after both requests are queued. Volley delivers replies on the main thread, which
     * is busy with this call, so no listener can run it before the assignment.
     */
    Runnable showCounts;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_about, container, false);
        }

        try {
            Response.Listener<String> responseListenerFruitBearing = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        boolean success = jsonResponse.getBoolean("success");
                        if (success) {
                            count_fruitbearing = jsonResponse.getInt("itemcount");
                        }else{
                            count_fruitbearing = 0;
                        }
                        // Runs on every reply, so the first reply animates with the other count
                        // still 0 or holding its earlier value.
                        showCounts.run();
                    } catch (JSONException e) {
                        // A reply that is not valid JSON or lacks a key leaves the count as it was
                        // and skips the display.
                        e.printStackTrace();
                    }
                }
            };
            try {
                QueryFruitBearing queryFruitBearing = new QueryFruitBearing(responseListenerFruitBearing);
                RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                // The queue stops itself once its single request finishes.
                requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
                requestQueue.add(queryFruitBearing);
            }
            catch (Exception e)
            {
                //do nothing
            }

            Response.Listener < String > responseListenerNonBearing = new
                    Response.Listener < String > () {
                        @Override
                        public void onResponse ( final String response){
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                boolean success = jsonResponse.getBoolean("success");
                                if (success) {
                                    count_nonbearing = jsonResponse.getInt("itemcount");
                                } else {
                                    count_nonbearing = 0;
                                }
                                showCounts.run();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
            try {
                QueryNonBearing queryNonBearing = new QueryNonBearing(responseListenerNonBearing);
                RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
                requestQueue.add(queryNonBearing);
            }
            catch (Exception e){
                //do nothing
            }

            // The counts are shown each time an answer arrives, so the last answer shows both.
            showCounts = new Runnable() { @Override public void run() {
            final TextView tv_all_trees;
            final TextView tv_fruit_bearing;
            final TextView tv_non_bearing;
            tv_all_trees = (TextView)view.findViewById(R.id.tv_all_trees);
            tv_fruit_bearing = (TextView)view.findViewById(R.id.tv_fruit_bearing);
            tv_non_bearing = (TextView)view.findViewById(R.id.tv_non_bearing);

            // For example, 12 fruit-bearing and 30 non-bearing give 42.
            count_all = count_fruitbearing+count_nonbearing;
            ValueAnimator animator1 = new ValueAnimator();
            // Both ends are Integers, so the animated values are whole numbers; each run restarts
            // from 0 and lasts 10000 ms.
            animator1.setObjectValues(0, count_all);

            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    tv_all_trees.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });
            animator1.setDuration(10000);
            animator1.start();

            ValueAnimator animator2 = new ValueAnimator();
            animator2.setObjectValues(0, count_fruitbearing);

            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    tv_fruit_bearing.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });
            animator2.setDuration(10000);
            animator2.start();


            ValueAnimator animator3 = new ValueAnimator();
            animator3.setObjectValues(0, count_nonbearing);

            animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    tv_non_bearing.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });
            animator3.setDuration(10000);
            animator3.start();
            }};
        }
        catch (Exception e){
            // Queuing errors are swallowed by the inner catches, so this toast only follows an
            // exception from the rest of the setup.
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT ).show();
        }
        return view;
    }
}
