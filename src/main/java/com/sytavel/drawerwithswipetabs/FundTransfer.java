/*
 * An activity with no members of its own; AppCompatActivity supplies everything.
 */
package com.sytavel.drawerwithswipetabs;

import android.support.v7.app.AppCompatActivity;

public class FundTransfer extends AppCompatActivity {
}
