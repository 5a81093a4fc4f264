/*
 * Constructing the object is the whole action: the constructor passes the order to
 * PaymentProvider.pay and registers the callback that chooses where the user goes next. The
 * context is final because the anonymous callback captures it and uses it after pay has returned.
 */
package com.solrino.Utility.PayModuleUtility;

import android.content.Context;
import android.content.Intent;

import com.solrino.Utility.DialogHelper;
import com.solrino.flyingsoul.Main2Activity;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;

import payment.PaymentProvider;

/**
 * Hands an order to the payment provider. Paid opens the history screen on the tab in
 * Config.MAIN_TABPOINT; otherwise the user is told it was not paid.
 */
public class PayUtility {

    public PayUtility(final Context context, String productName, String productContent, float productPrice, String productOrderCode) {
        PaymentProvider.pay(context, productName, productContent, productPrice, productOrderCode, new PaymentProvider.Callback() {
            @Override
            public void onResult(boolean paid) {
                if (paid) {
                    Intent intent = new Intent(context, Main2Activity.class);
                    intent.putExtra("view_position", 3);
                    // Read when the result arrives, not when payment starts, so a change made to
                    // MAIN_TABPOINT in between still applies.
                    intent.putExtra("tab_position", Config.MAIN_TABPOINT);
                    // CLEAR_TOP brings back an existing Main2Activity and closes the screens above
                    // it; NEW_TASK lets a non-Activity context start it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    DialogHelper.ShowRemind(context, context.getString(R.string.error), context.getString(R.string.pay_unsuccess));
                }
            }
        });
    }
}
