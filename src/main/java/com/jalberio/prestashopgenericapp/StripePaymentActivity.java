/*
 * Shows the activity_stripe_payment layout when created and has no other state or behaviour.
 */
package com.jalberio.prestashopgenericapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class StripePaymentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_payment);
    }
}
