package com.samsung.tectiles2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.freshPhone();
    }

    @Test
    public void firstStartGoesThroughHelpToTheSeededTaskList() throws Exception {
        List<Activity> screens = new ArrayList<Activity>();
        Tectile2MainActivity main = AppDriver.startApp(screens);
        assertEquals(Arrays.asList(TectileSplashActivity.class, HelpActivity1.class, Tectile2MainActivity.class),
                Arrays.asList(screens.get(0).getClass(), screens.get(1).getClass(), screens.get(2).getClass()));
        List<String> shown = AppDriver.texts(main.findViewById(android.R.id.list));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Home", "Car", "Office")));
    }
}
