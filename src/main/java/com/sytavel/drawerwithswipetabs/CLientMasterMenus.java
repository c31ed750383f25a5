/*
 * Shows the client-master menu: its three buttons share one click handler that opens the matching
 * detail activity. On a fresh start a ClmJobingFragment fills the screen's container.
 */
package com.sytavel.drawerwithswipetabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class CLientMasterMenus extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientmaster_menus);
        findViewById(R.id.btnClmClientInfo).setOnClickListener(this);
        findViewById(R.id.btnClmFatcka).setOnClickListener(this);
        findViewById(R.id.btnClmClientMaster).setOnClickListener(this);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment, and adding another would stack two in containerView.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.containerView, new ClmJobingFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btnClmClientInfo:
                intent.setClass(this, ClmClientInfo.class);
                break;
            case R.id.btnClmFatcka:
                intent.setClass(this, ClmFatckaDetails.class);
                break;
            // Every id other than the first two, btnClmClientMaster included, opens ClientMaster.
            default:
                intent.setClass(this, ClientMaster.class);
        }
        startActivity(intent);
    }
}
