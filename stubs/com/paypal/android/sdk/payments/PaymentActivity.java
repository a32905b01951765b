// Stand-in for the PayPal payment screen (the PayPal mobile payments SDK's activity, package
// com.paypal.android.sdk.payments), which takes a payment from the buyer's PayPal account. No PayPal
// library or server can be had here, so this screen takes no payment by itself: started for a result,
// it finishes at once with RESULT_CANCELED (unpaid). Only a test's own call to approveNextPayment makes
// the next payment come back approved: RESULT_OK with that transaction id in EXTRA_TRANSACTION_ID.
// The extras the caller puts (client id, amount, currency code) are only carried, not checked.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_CLIENT_ID = "com.paypal.android.sdk.payments.clientId";
    public static final String EXTRA_AMOUNT = "com.paypal.android.sdk.payments.amount";
    public static final String EXTRA_CURRENCY_CODE = "com.paypal.android.sdk.payments.currencyCode";
    public static final String EXTRA_TRANSACTION_ID = "com.paypal.android.sdk.payments.transactionId";

    private static String approvedTransactionId;

    /** Tests only: the next payment screen approves its payment with this transaction id. */
    public static void approveNextPayment(String transactionId) {
        approvedTransactionId = transactionId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (approvedTransactionId != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TRANSACTION_ID, approvedTransactionId));
            approvedTransactionId = null;
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
