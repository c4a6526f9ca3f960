/*
 * Drives a nested to-do list of missions. It loads the whole tree from a JSON file in app storage,
 * shows one level at a time, and writes the tree back after every change. The missions list is the
 * path of open levels: the root is at index 0 and the level on screen is last, so add pushes onto
 * it and back pops it. Button handlers act on the mission at the selected row's adapter position
 * in the current level, and each change goes through update.
 */
package com.ixvator.missioncontrol;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
{
    TextView headerView;
    ListView listView;
    EditText objectiveView;
    /**
     * Bound to the children of the last level on the path; it is rebuilt when that level changes
     * and only notified after in-place edits.
     */
    ArrayAdapter adapter;

    File data;
    Gson gson;
    /**
     * Only index 0 is saved, since the root holds the whole tree.
     */
    ArrayList<Mission> missions;
    String json;

    /**
     * Row view of the selected mission in the current level, or null when nothing is selected.
     */
    TextView selectedView;
    /**
     * Set when a press lands on the already selected row; cleared on every release.
     */
    boolean drag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        headerView = findViewById(R.id.header);

        gson = new Gson();
        data = new File(getFilesDir(), "mission.dat");

        missions = new ArrayList<>();
        // With no readable file, a blank root is created and written at once so later saves find
        // the file.
        if (data.canRead())
        {
            try { json = Files.toString(data, Charsets.UTF_8); }
            catch (Exception e) { headerView.setText("ERROR: UNABLE TO LOAD MISSION DATA FILE!"); }
            missions.add(gson.fromJson(json, Mission.class));
        }
        else
        {
            missions.add(new Mission());

            json = gson.toJson(missions.get(0));
            try { Files.write(json, data, Charsets.UTF_8); }
            catch (Exception e) { headerView.setText("ERROR: UNABLE TO CREATE MISSION DATA FILE!"); }
        }

        adapter = new ArrayAdapter<>(this, R.layout.activity_listview, missions.get(0).getMissions());
        listView = findViewById(R.id.list);
        listView.setAdapter(adapter);

        drag = false;
        objectiveView = findViewById(R.id.objective);
        // Confirming the edit box renames the selected mission; with no selection it does nothing,
        // and returning false keeps the key's default handling.
        objectiveView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (selectedView != null)
                {
                    missions.get(missions.size() - 1).getMissions().get(listView.getPositionForView(selectedView)).setObjective(objectiveView.getText().toString());
                    selectedView = null;
                    update();
                }
                return false;
            }
        });
        refresh();
    }

    /**
     * Any tap while something is selected clears the selection, even a tap on another row.
     */
    public void select(View view)
    {
        if (selectedView == null) { selectedView = (TextView)view; }
        else { selectedView = null; }

        refresh();
    }

    /**
     * Toggles success: open (0) becomes succeeded (1), succeeded returns to open, and a failed
     * (-1) mission is left unchanged.
     */
    public void succeed(View view)
    {
        if (selectedView != null)
        {
            if (missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).getStatus() == 0) { missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).succeed(); }
            else if (missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).getStatus() == 1) { missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).retry(); }

            update();
        }
    }

    /**
     * Open becomes failed, failed returns to open, and a succeeded mission is left unchanged.
     */
    public void fail(View view)
    {
        if (selectedView != null)
        {
            if (missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).getStatus() == 0) { missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).fail(); }
            else if (missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).getStatus() == -1) { missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).retry(); }

            update();
        }
    }

    /**
     * With no selection, adds a child named by the edit box to the current level. With a
     * selection, opens that mission as the new level, first giving it one child from the edit box
     * text if it has none; refresh fills that box with the selected objective unless the user
     * edits it.
     */
    public void add(View view)
    {
        if (selectedView == null) { missions.get(missions.size() - 1).addMission(objectiveView.getText().toString()); }
        else
        {
            if (missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).getMissions().isEmpty())
            {
                missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).addMission(objectiveView.getText().toString());
            }
            // Descend into the selected mission's sub-missions
            missions.add(missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)));

            adapter = new ArrayAdapter<>(this, R.layout.activity_listview, missions.get(missions.size()-1).getMissions());
            listView.setAdapter(adapter);

            selectedView = null;
        }
        update();
    }

    /**
     * Never pops the root, so the path always keeps at least one mission.
     */
    public void back(View view)
    {
        if (missions.size() > 1)
        {
            missions.remove(missions.size() - 1);

            adapter = new ArrayAdapter<>(this, R.layout.activity_listview, missions.get(missions.size()-1).getMissions());
            listView.setAdapter(adapter);

            selectedView = null;

            update();
        }
    }

    /**
     * Removes the selected mission with its whole subtree; with nothing selected the button acts
     * as back.
     */
    public void cancel(View view)
    {
        if (selectedView != null)
        {
            missions.get(missions.size() - 1).cancelMission(listView.getPositionForView(selectedView));
            selectedView = null;
            update();
        }
        else
        {
            back(view);
        }
    }

    /**
     * Redraws without saving. The header joins the objectives along the path, with an empty
     * objective giving only a separator, so an unnamed root with child Shop gives "> Shop >".
     */
    public void refresh()
    {
        String header = "";
        for (int i=0; i<missions.size(); i++)
        {
            if (missions.get(i).getObjective().equals("")) { header += ">"; }
            else { header += " " + missions.get(i).getObjective() + " >"; }
        }
        headerView.setText(header);

        // Only rows attached right now are reset and given listeners, so rows scrolled in later
        // get them on the next refresh.
        for(int i=0; i<listView.getChildCount(); i++)
        {
            final View row = listView.getChildAt(i);
            row.setBackgroundColor(Color.TRANSPARENT);
            // Returning true consumes the row's touches, so selection is handled here and not by
            // list clicks.
            row.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    {
                        v.setBackgroundColor(Color.YELLOW);
                        // Pressing the already selected item starts a drag
                        if (selectedView == v) { drag = true; }
                    }
                    else if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
                    {
                        v.setBackgroundColor(Color.YELLOW);
                    }
                    else if (event.getActionMasked() == MotionEvent.ACTION_UP)
                    {
                        // Release with nothing selected selects this row, on the selected row
                        // clears it, and on another row moves the selected mission there if a drag
                        // was armed or else switches the selection.
                        if (selectedView == null) { selectedView = (TextView) v; }
                        else if (selectedView != null && selectedView == v) { selectedView = null; }
                        else if (selectedView != null && selectedView != v)
                        {
                            if (drag)
                            {
                                missions.get(missions.size() - 1).moveMission(listView.getPositionForView(selectedView), listView.getPositionForView(v));
                                selectedView = null;
                                update();
                            }
                            else
                            {
                                selectedView = (TextView) v;
                            }
                        }
                        drag = false;
                        refresh();
                    }
                    return true;
                }
            });
        }
        // Runs after the reset loop so the selected row's highlight is not cleared.
        if (selectedView != null)
        {
            selectedView.setBackgroundColor(Color.BLUE);
            objectiveView.setText(missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).getObjective());
        }
        else
        {
            objectiveView.setText("");
        }
    }

    /**
     * Tells the adapter its list changed, redraws, then writes the whole tree from the root; if
     * the file cannot be written, the change stays in memory only and the header shows an error.
     */
    public void update()
    {
        adapter.notifyDataSetChanged();
        refresh();

        json = gson.toJson(missions.get(0));
        if (data.canWrite())
        {
            try { Files.write(json, data, Charsets.UTF_8); }
            catch (Exception e) { headerView.setText("ERROR: UNABLE TO SAVE MISSION DATA FILE!"); }
        }
        else
        {
            headerView.setText("ERROR: UNABLE TO SAVE MISSION DATA FILE!");
        }
    }

    /**
     * With no stored id (-1), records the next id and opens the calendar's insert screen. With a
     * stored id, opens that event if the calendar still has it, or clears the link so the next
     * press creates one.
     */
    public void calendar(View view)
    {
        if (selectedView != null)
        {
            long eventID = missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).getEvent();
            Uri eventURI = Uri.parse("content://com.android.calendar/events");
            if (eventID == -1)
            {
                // Guess the id the new calendar event will receive
                Cursor cursor = getContentResolver().query(eventURI, new String[]{"MAX(_id) as max_id"}, null, null, "_id");
                cursor.moveToFirst();
                // Read through the max_id alias from the projection; if the highest id is 41, the
                // mission stores 42.
                long nextID = cursor.getLong(cursor.getColumnIndex("max_id")) + 1;
                cursor.close();
                missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).setEvent(nextID);

                startActivity(new Intent(Intent.ACTION_INSERT, eventURI));
            }
            else
            {
                Cursor cursor = getContentResolver().query(eventURI, new String[]{"_id"}, " _id = ? ", new String[]{"" + eventID}, null);
                if (cursor.moveToFirst())
                {
                    eventURI = ContentUris.withAppendedId(eventURI, eventID);
                    startActivity(new Intent(Intent.ACTION_VIEW, eventURI));
                }
                else
                {
                    missions.get(missions.size()-1).getMissions().get(listView.getPositionForView(selectedView)).setEvent(-1);
                }
                cursor.close();
            }
            // Saves the new or cleared id, which also changes the row's label.
            update();
        }
    }
}
