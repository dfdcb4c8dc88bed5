/*
 * Resets the phone, walks the app from its launcher intent to the task list, and prints every
 * screen passed on the way.
 */
package com.samsung.tectiles2;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric, its host here, and prints each screen up to the task list.
 * Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        AppDriver.freshPhone();
        List<Activity> screens = new ArrayList<Activity>();
        AppDriver.startApp(screens);
        for (Activity screen : screens) {
            // Each screen gets a header with its class's simple name and bar title, followed by
            // its visible texts, indented.
            System.out.println("== " + screen.getClass().getSimpleName() + " [" + AppDriver.title(screen) + "]");
            for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
        }
    }
}
