package com.ixvator.missioncontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: does the device launcher's part under Robolectric. It registers the
 * calendar provider stand-in, launches MainActivity from the manifest and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    public static void main(String[] args)
    {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch()
    {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(activity.getTitle() + ": " + activity.headerView.getText());
        for (int i = 0; i < activity.listView.getChildCount(); i++)
        {
            System.out.println(((TextView) activity.listView.getChildAt(i)).getText());
        }
    }
}
