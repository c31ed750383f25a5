/*
 * Shows the payment_request layout and, on first creation only, adds a ClientInfo fragment to its
 * container; after recreation the restored fragment stays.
 */
package com.sytavel.drawerwithswipetabs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PaymentRequest extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_request);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.containerView, new ClientInfo()).commit();
        }
    }
}
