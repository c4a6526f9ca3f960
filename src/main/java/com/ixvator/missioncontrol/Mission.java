/*
 * One node of the mission tree, holding an objective, a status, an optional calendar event id and
 * an ordered list of child missions. Gson serializes it recursively from the root, the list screen
 * shows its children, and toString supplies each row's text.
 */
package com.ixvator.missioncontrol;

import java.util.ArrayList;

public class Mission
{
    String objective;
    /**
     * 0 is open, 1 succeeded, -1 failed; toString shows "? " for any other value.
     */
    byte status;

    ArrayList<Mission> missions;

    /**
     * -1 means no linked event; any other value adds a marker to the row text.
     */
    long event;

    public Mission()
    {
        this.objective = "";
        this.status = 0;
        this.missions = new ArrayList<>();
        this.event = -1;
    }

    public Mission(String objective)
    {
        this.objective = objective;
        this.status = 0;
        this.missions = new ArrayList<>();
        this.event = -1;
    }

    public String getObjective()
    {
        return objective;
    }

    @Override
    public String toString()
    {
        String string;
        if (status == 0) { string = "\u2013 "; }
        else if (status == 1) { string = "\u2713 "; }
        else if (status == -1) { string = "\u2717 "; }
        else { string = "? "; }

        string += objective;
        if (event != -1) { string += " \uD83D\uDCC6"; }
        if (!missions.isEmpty()) { string += " > ..."; }
        return string;
    }

    public byte getStatus()
    {
        return status;
    }

    public ArrayList<Mission> getMissions()
    {
        return missions;
    }

    public void setObjective(String objective)
    {
        this.objective = objective;
    }

    public void succeed()
    {
        this.status = 1;
    }

    public void fail()
    {
        this.status = -1;
    }

    public void retry()
    {
        this.status = 0;
    }

    public void addMission()
    {
        missions.add(new Mission());
    }

    public void addMission(String objective)
    {
        missions.add(new Mission(objective));
    }

    /**
     * For [A,B,C], moving 2 to 0 gives [C,A,B,C] and then drops index 3, leaving [C,A,B]; moving 0
     * to 2 gives [B,C,A]. Equal indices change nothing.
     */
    public void moveMission(int oldIndex, int newIndex)
    {
        if (oldIndex > newIndex)
        {
            missions.add(newIndex, missions.get(oldIndex));
            missions.remove(oldIndex+1);
        }
        else if (oldIndex < newIndex)
        {
            // Insert after the target, since removing the original shifts it down by one
            missions.add(newIndex+1, missions.get(oldIndex));
            missions.remove(oldIndex);
        }
    }

    public void cancelMission(int target)
    {
        missions.remove(target);
    }

    public long getEvent() { return event; }

    public void setEvent(long event) { this.event = event; }
}
