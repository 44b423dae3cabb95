package com.wellaren.forum;

import android.support.v4.app.Fragment;

/**
 * The fragment that the app's screens build on.
 */
public class BaseFragment extends Fragment {
}
