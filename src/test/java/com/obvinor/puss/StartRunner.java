package com.obvinor.puss;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app from its launcher against the stub server, as a user
 * would, with the steps given in -Dsteps ("click ID", "type ID TEXT", "wait", separated by ';'),
 * and prints each screen that it reaches (activity and visible texts), saving a PNG of it under
 * target/screens. Not part of the test suite: pom.xml leaves it out unless -Dtest names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    private int shown;

    @Test
    public void run() throws Exception {
        AppHarness.server();
        show(AppHarness.launch());
        follow();
        // An unset -Dsteps gives one empty step, which is skipped below; empty steps from ";;" are
        // skipped as well.
        for (String step : System.getProperty("steps", "").split(";")) {
            // The limit of 3 keeps any spaces inside the TEXT of "type ID TEXT".
            String[] words = step.trim().split("\\s+", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            Activity top = AppHarness.top();
            // A step with no ID, or an ID name that the app does not have, gives 0.
            int id = words.length > 1 ? top.getResources().getIdentifier(words[1], "id", top.getPackageName()) : 0;
            if (words[0].equals("click")) {
                AppHarness.click(top, id);
            } else if (words[0].equals("type")) {
                AppHarness.type(top, id, words.length > 2 ? words[2] : "");
            }
            settle();
            // With no new activity started, the step's result is seen on the screen that was
            // already on top, so that screen is shown again.
            if (!follow()) {
                show(AppHarness.top());
            }
        }
    }

    /** Lets the network and the main thread work a while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            AppHarness.idle();
            Thread.sleep(50);
        }
    }

    /** Starts and shows each activity that the app asked for; false when there was none. */
    private boolean follow() throws Exception {
        boolean any = false;
        Activity next;
        while ((next = AppHarness.next()) != null) {
            // Lets the new activity load its data before its screen is saved.
            settle();
            show(next);
            any = true;
        }
        return any;
    }

    private void show(Activity activity) throws Exception {
        if (activity.isFinishing()) {
            System.out.println("== " + activity.getLocalClassName() + " (finished at once)");
            return;
        }
        // Numbered in the order reached, two digits so the names sort, e.g.
        // "03-LoginActivity.png".
        File png = new File("target/screens", String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        AppHarness.savePng(activity, png);
        System.out.println("== " + activity.getLocalClassName() + "  " + AppHarness.texts(activity) + "  [" + png + "]");
        String toast = AppHarness.latestToast();
        if (toast != null) {
            System.out.println("   toast: " + toast);
        }
    }
}
