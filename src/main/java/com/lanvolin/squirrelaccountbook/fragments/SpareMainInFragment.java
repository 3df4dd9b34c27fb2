/*
 * Declares an empty support-library Fragment that adds no fields, views or lifecycle overrides.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.support.v4.app.Fragment;

public class SpareMainInFragment extends Fragment {
}
