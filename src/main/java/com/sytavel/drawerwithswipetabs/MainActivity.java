/*
 * Opens the CDSL firm-selection flow. It publishes the profile image view through a static field
 * and sets two shared Constants values. On a fresh start it then places CDSLFirmSel in the
 * container.
 */
package com.sytavel.drawerwithswipetabs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.sytavel.Common.Constants;

public class MainActivity extends AppCompatActivity {
    // Static, so that LDMenus reaches the running screen's view through new MainActivity().userProfile.
    public static ImageView userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is reassigned on every onCreate, so the static field always points at the most
        // recently created screen's view.
        userProfile = findViewById(R.id.userProfile);
        // This screen hosts the CDSL firm list: LDMenus reads the tab on its back press, and opens
        // its reports again once it is reached from here.
        Constants.TabValue = "CDSL";
        Constants.Cdsltxtpar = "Start";
        // The fragment is added only on a fresh start, since a recreated activity gets its
        // fragment back from the manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.containerView, new CDSLFirmSel()).commit();
        }
    }
}
