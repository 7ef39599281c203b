package com.obvinor.puss.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.math.BigDecimal;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

/**
 * Helpers shared by the group and event screens. The sizes rest on Config, so Config.init must
 * have run.
 */
public class GroupUtils {

    /** Side padding of a topic row and gap between its pictures, in dp. */
    private static final int TOPIC_ITEM_PADDING_DP = 10;
    private static final int TOPIC_IMAGE_GAP_DP = 5;

    /**
     * Rounds like DisplayOptions.dip2px but with Config.density, so it gives 0 before Config.init.
     */
    public static int dip2px(float dp) {
        return (int) (dp * Config.density + 0.5f);
    }

    /**
     * Height of a topic row's picture strip: pictures are square, three to a row across the
     * screen between the row's padding.
     */
    public static int calculateTopicItemHeight() {
        // Two gaps separate three pictures. For example, width 1080 at density 3 gives 1080 - 60 -
        // 30 = 990, and 990 / 3 = 330.
        int free = Config.screenwidth - 2 * dip2px(TOPIC_ITEM_PADDING_DP) - 2 * dip2px(TOPIC_IMAGE_GAP_DP);
        return free / 3;
    }

    /**
     * Shows a spinner with the message; the caller keeps it and dismisses it when its job answers.
     */
    public static DialogFragment getProgressDialog(FragmentActivity activity, String message) {
        return ProgressDialogFragment.createBuilder(activity, activity.getSupportFragmentManager())
                .setMessage(message)
                .setCancelableOnTouchOutside(false)
                .show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can give null, which counts as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connected network counts as available even if it cannot reach the server.
        return info != null && info.isConnected();
    }

    /**
     * The server sends amounts in thousandths of a yuan (the orders list shows tprice / 1000.0):
     * this gives yuan without trailing zeros, e.g. 129000 as "129" and 129500 as "129.5".
     */
    public static String parseMoney(int money) {
        // Scale 3 keeps the value exact. toPlainString stops 100000 from printing as "1E+2" and
        // gives "100". 5 gives "0.005" and -1500 gives "-1.5".
        return BigDecimal.valueOf(money, 3).stripTrailingZeros().toPlainString();
    }
}
