// Stand-in for the app's Alipay billing wrapper: no payment service; pay() answers "not paid" unless a test set paid.
package com.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AliPay {
    private static boolean sPaidForTest = false;
    private static volatile int sAnswers = 0;

    private PaySucceedCallBack mCallBack;

    public interface PaySucceedCallBack {
        void onPaySucceed();

        void onPayFailed();
    }

    public AliPay(Context context, String orderNumber, String guid) {}

    /** Test hook only: makes later pay() calls report success. */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    /** Test hook: how many answers pay() has given so far. */
    public static int answersForTest() {
        return sAnswers;
    }

    public void setPaySucceedCallBack(PaySucceedCallBack callBack) {
        mCallBack = callBack;
    }

    public void pay(String subject, String body, String price) {
        final PaySucceedCallBack callBack = mCallBack;
        if (callBack == null) {
            return;
        }
        final boolean paid = sPaidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callBack.onPaySucceed();
                } else {
                    callBack.onPayFailed();
                }
                sAnswers++;
            }
        });
    }
}
