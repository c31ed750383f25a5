/*
 * A support-library fragment with no members; Fragment supplies everything.
 */
package com.sytavel.drawerwithswipetabs;

import android.support.v4.app.Fragment;

public class CDSLLogin extends Fragment {
}
