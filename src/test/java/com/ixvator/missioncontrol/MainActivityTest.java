/*
 * Drives MainActivity under Robolectric the way a user would: it types into the objective field,
 * clicks buttons and sends touch events to list rows. It then checks the header, the row texts,
 * the selection and the JSON the activity writes to mission.dat in its files directory. Every
 * helper idles the main looper after acting, so queued UI work has run before a test reads a view.
 * A fresh activity is built before each test.
 */
package com.ixvator.missioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Drives MainActivity through its views: button clicks, taps and touches on rows, the text field.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Replaced before each test by start, and once mid-test by savedTreeLoadsOnTheNextStart.
     */
    MainActivity activity;

    @Before
    public void start()
    {
        // setup() takes the activity through create, start and resume, so views and the loaded
        // tree exist before any test step.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void press(int button)
    {
        activity.findViewById(button).performClick();
        // Idling runs whatever the click posted to the main looper before the caller reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void add(String objective)
    {
        // The add button takes its text from objectiveView, so the field is filled first.
        activity.objectiveView.setText(objective);
        press(R.id.add);
    }

    TextView row(int position)
    {
        // getChildAt indexes laid-out children, not adapter items, so a position is valid only
        // while every row is on screen, as it is for the few rows these tests add.
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) activity.listView.getChildAt(position);
    }

    String rows()
    {
        String text = "";
        for (int i = 0; i < activity.adapter.getCount(); i++) { text += row(i).getText() + ";"; }
        return text;
    }

    void touch(View row, int action)
    {
        // Down and event time are both now, and the point (1, 1) lies inside the row with no meta
        // state. dispatchTouchEvent goes to the row itself, not through the ListView's click path.
        row.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int position)
    {
        touch(row(position), MotionEvent.ACTION_DOWN);
        // The row is fetched again after the down, so the up reaches whatever view sits at that
        // position after idling.
        touch(row(position), MotionEvent.ACTION_UP);
    }

    String saved() throws Exception
    {
        // Reads the whole file as UTF-8 and throws if it was never written.
        return Files.toString(new File(activity.getFilesDir(), "mission.dat"), Charsets.UTF_8);
    }

    @Test
    public void firstStartSavesAnEmptyRoot() throws Exception
    {
        assertEquals(">", activity.headerView.getText().toString());
        assertEquals(0, activity.listView.getCount());
        // An event of -1 means no linked calendar event, as calendarLinksViewsAndUnlinks shows.
        assertEquals("{\"objective\":\"\",\"status\":0,\"missions\":[],\"event\":-1}", saved());
    }

    @Test
    public void addAppendsFromTheField() throws Exception
    {
        add("Trip");
        add("Work");
        assertEquals("\u2013 Trip;\u2013 Work;", rows());
        assertTrue(saved().contains("\"objective\":\"Work\""));
    }

    @Test
    public void tapSelectsAndDeselects()
    {
        add("Trip");
        tap(0);
        assertEquals(row(0), activity.selectedView);
        assertEquals(Color.BLUE, ((ColorDrawable) row(0).getBackground()).getColor());
        // Selecting paints the row blue and copies its objective into the field. A second tap
        // clears both.
        assertEquals("Trip", activity.objectiveView.getText().toString());
        tap(0);
        assertNull(activity.selectedView);
        assertEquals("", activity.objectiveView.getText().toString());
    }

    @Test
    public void succeedAndFailToggleFromPending() throws Exception
    {
        add("Trip");
        tap(0);
        press(R.id.succeed);
        assertEquals("\u2713 Trip;", rows());
        assertTrue(saved().contains("\"status\":1"));
        // Success and failure switch only from pending. From success, fail is ignored and succeed
        // returns to pending, so the fail after it marks failure. From failure, succeed is ignored
        // and fail returns to pending.
        press(R.id.fail);
        assertEquals("\u2713 Trip;", rows());
        press(R.id.succeed);
        press(R.id.fail);
        assertEquals("\u2717 Trip;", rows());
        press(R.id.succeed);
        assertEquals("\u2717 Trip;", rows());
        press(R.id.fail);
        assertEquals("\u2013 Trip;", rows());
    }

    @Test
    public void addWithSelectionOpensTheMission() throws Exception
    {
        add("Trip");
        tap(0);
        // With a row selected, add opens that mission: the header shows the path and the list
        // shows its children. Trip had none, so the field text Pack became its first child.
        add("Pack");
        assertEquals("> Trip >", activity.headerView.getText().toString());
        assertEquals("\u2013 Pack;", rows());
        press(R.id.back);
        // A trailing "> ..." marks a mission that has children.
        assertEquals("\u2013 Trip > ...;", rows());
        tap(0);
        // Trip now has a child, so opening it adds nothing and the text Ignored is dropped.
        add("Ignored");
        assertEquals("\u2013 Pack;", rows());
        assertTrue(saved().contains("\"objective\":\"Pack\""));
    }

    @Test
    public void backAndCancelStepUpToTheRootOnly()
    {
        add("Trip");
        tap(0);
        add("Pack");
        // With nothing selected, cancel steps up one level as back does.
        press(R.id.cancel);
        assertEquals(">", activity.headerView.getText().toString());
        assertEquals("\u2013 Trip > ...;", rows());
        press(R.id.back);
        // At the root, back changes nothing and the one top-level mission remains.
        assertEquals(1, activity.missions.size());
    }

    @Test
    public void cancelDeletesTheSelectedSubtree() throws Exception
    {
        add("Trip");
        add("Work");
        tap(0);
        add("Pack");
        press(R.id.back);
        tap(0);
        // With a row selected, cancel removes that mission and all its children, and the saved
        // file drops them too.
        press(R.id.cancel);
        assertEquals("\u2013 Work;", rows());
        assertFalse(saved().contains("Pack"));
    }

    @Test
    public void pressOnSelectedAndReleaseOnAnotherMoves() throws Exception
    {
        add("A");
        add("B");
        add("C");
        tap(0);
        // Pressing on the already selected row and releasing on another moves it there: A goes
        // from 0 to 2, giving B, C, A, and the selection is cleared.
        touch(row(0), MotionEvent.ACTION_DOWN);
        touch(row(2), MotionEvent.ACTION_UP);
        assertEquals("\u2013 B;\u2013 C;\u2013 A;", rows());
        assertNull(activity.selectedView);
        assertTrue(saved().indexOf("\"C\"") < saved().indexOf("\"A\""));
    }

    @Test
    public void editorActionRenamesTheSelectedMission() throws Exception
    {
        add("Trip");
        tap(0);
        activity.objectiveView.setText("Holiday");
        // Done with a row selected renames that mission and clears the selection.
        activity.objectiveView.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("\u2013 Holiday;", rows());
        assertNull(activity.selectedView);
        assertTrue(saved().contains("\"objective\":\"Holiday\""));

        activity.objectiveView.setText("Next");
        // With nothing selected, done renames nothing and leaves the text in the field.
        activity.objectiveView.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Next", activity.objectiveView.getText().toString());
    }

    @Test
    public void calendarLinksViewsAndUnlinks() throws Exception
    {
        // Registers CalendarProvider under the calendar authority so the activity's event lookups
        // reach its in-memory events table.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Uri events = Uri.parse("content://com.android.calendar/events");
        add("Trip");
        tap(0);
        // A mission with no event gets an ACTION_INSERT on the events URI, and the id is stored at
        // once, shown by the calendar mark and event 1.
        press(R.id.calendar);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(events, intent.getData());
        assertEquals("\u2013 Trip \uD83D\uDCC6;", rows());
        assertTrue(saved().contains("\"event\":1"));

        // The event was never made, so the link is dropped.
        press(R.id.calendar);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("\u2013 Trip;", rows());
        assertTrue(saved().contains("\"event\":-1"));

        press(R.id.calendar);
        ContentValues values = new ContentValues();
        values.put("title", "Trip");
        // SQLite gives the first row _id 1, so the stored id now exists and the next press views
        // events/1.
        activity.getContentResolver().insert(events, values);
        // Discards the insert intent started by the press above.
        shadowOf(activity).getNextStartedActivity();
        press(R.id.calendar);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.withAppendedPath(events, "1"), intent.getData());
    }

    @Test
    public void savedTreeLoadsOnTheNextStart()
    {
        add("Trip");
        tap(0);
        press(R.id.succeed);
        // A second activity reads mission.dat written by the first, so the success mark is still
        // there.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("\u2713 Trip;", rows());
    }
}
