/*
 * Shows the gcnos_report layout and adds a PortfolioFragmentCostMarketCostBasis to its container,
 * but only on first creation; after recreation the manager keeps the fragment it restored.
 */
package com.sytavel.drawerwithswipetabs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class GCNOSReport extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcnos_report);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.containerView, new PortfolioFragmentCostMarketCostBasis()).commit();
        }
    }
}
