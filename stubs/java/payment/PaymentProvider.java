// Stand-in for the payment provider's client SDK (a billing service, not rebuilt here). It takes
// the order and answers, on the main thread, that it was not paid. Only a test's own call to
// answerPaidForTest makes it answer paid.
package payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PaymentProvider {
    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean answerPaid = false;

    /** The last order handed over: name, content, price and order code. */
    public static String[] lastOrder;

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Context context, String name, String content, float price, String orderCode, final Callback callback) {
        lastOrder = new String[]{name, content, String.valueOf(price), orderCode};
        final boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paid);
            }
        });
    }
}
