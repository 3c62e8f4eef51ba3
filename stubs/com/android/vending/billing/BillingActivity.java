/*
 * Stand-in for Google Play's buy screen, started for result through the intent that
 * IInAppBillingService.getBuyIntent hands out. It shows nothing: it returns at once what the
 * stand-in service answers (RESULT_OK with the unsigned purchase when a test marked the sku paid,
 * else RESULT_CANCELED, user cancelled).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent result = IInAppBillingService.purchase(getPackageName(),
                in.getStringExtra(IInAppBillingService.EXTRA_SKU),
                in.getStringExtra(IInAppBillingService.EXTRA_TYPE),
                in.getStringExtra(IInAppBillingService.EXTRA_PAYLOAD));
        int code = result.getIntExtra(IInAppBillingService.RESPONSE_CODE, IInAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED);
        setResult(code == IInAppBillingService.BILLING_RESPONSE_RESULT_OK ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
