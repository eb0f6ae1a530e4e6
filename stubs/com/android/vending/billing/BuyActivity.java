// Stand-in for Google Play's purchase screen. It takes no payment: it returns the purchase that
// the stand-in service put into its intent (only for a SKU a test granted), else a cancel.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean bought = getIntent().hasExtra("INAPP_PURCHASE_DATA");
        // No payment screen appears; the stub answers at once.
        setResult(bought ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(getIntent()));
        finish();
    }
}
