// Stand-in for the Mob SMS verification SDK: no SMS is sent; the code is made here and written to the log.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
    private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();
    private static final Map<String, String> sCodes = new HashMap<String, String>();
    private static final Random sRandom = new Random();

    public static void initSDK(Context context, String appKey, String appSecret) {}

    public static synchronized void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    /**
     * Sends no SMS: keeps a code from 1000 to 9999 per phone, ignoring country, logs it, and runs
     * handlers at once on this thread instead of after the Mob server answers.
     */
    public static void getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + sRandom.nextInt(9000));
        synchronized (SMSSDK.class) {
            sCodes.put(phone, code);
        }
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
        // 2: EVENT_GET_VERIFICATION_CODE, -1: RESULT_COMPLETE
        afterEvent(2, -1, true);
    }

    /**
     * Compares with that locally kept code only, not with the Mob server.
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        String made;
        synchronized (SMSSDK.class) {
            made = sCodes.get(phone);
        }
        if (made != null && made.equals(code)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            // 3: EVENT_SUBMIT_VERIFICATION_CODE
            afterEvent(3, -1, data);
        } else {
            // 0: RESULT_ERROR
            afterEvent(3, 0, new Throwable("verification code does not match"));
        }
    }

    /** Test hook: the last code made for this phone, as a person would read it from the log. */
    public static synchronized String getLastCode(String phone) {
        return sCodes.get(phone);
    }

    private static void afterEvent(int event, int result, Object data) {
        List<EventHandler> handlers;
        synchronized (SMSSDK.class) {
            handlers = new ArrayList<EventHandler>(sHandlers);
        }
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
