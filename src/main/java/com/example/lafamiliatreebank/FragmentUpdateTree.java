/*
 * Inflates the fragment_update_tree layout and returns it as this fragment's view, without adding
 * listeners or loading any data of its own.
 */
package com.example.lafamiliatreebank;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentUpdateTree extends Fragment {
    SharedPreferences prf;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_update_tree, container, false);
        return view;
    }
}
