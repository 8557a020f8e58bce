/*
 * A support Fragment with no view or behaviour of its own.
 */
package com.example.lafamiliatreebank;

import android.support.v4.app.Fragment;

public class FragmentCamera extends Fragment {
}
