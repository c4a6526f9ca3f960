/*
 * Exercises Mission directly, without the activity: how moveMission reorders children, and how
 * toString builds a row's text from status, event and children.
 */
package com.ixvator.missioncontrol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MissionTest
{
    String order(Mission mission)
    {
        String text = "";
        for (Mission child : mission.getMissions()) { text += child.getObjective(); }
        return text;
    }

    @Test
    public void moveMissionUpDownAndInPlace()
    {
        Mission mission = new Mission();
        for (String objective : new String[]{"A", "B", "C", "D"}) { mission.addMission(objective); }
        // moveMission(from, to) removes the child at from and inserts it at to. From ABCD, 3 to 1
        // gives ADBC. From ADBC, 0 to 2 removes A, leaving DBC, and puts A at index 2, giving
        // DBAC. 2 to 2 changes nothing.
        mission.moveMission(3, 1);
        assertEquals("ADBC", order(mission));
        mission.moveMission(0, 2);
        assertEquals("DBAC", order(mission));
        mission.moveMission(2, 2);
        assertEquals("DBAC", order(mission));
    }

    @Test
    public void toStringMarksStatusEventAndChildren()
    {
        Mission mission = new Mission("Trip");
        assertEquals("\u2013 Trip", mission.toString());
        mission.succeed();
        mission.setEvent(4);
        mission.addMission();
        // The parts come in a fixed order: status mark, objective, calendar mark when an event is
        // set, then "> ..." when there are children.
        assertEquals("\u2713 Trip \uD83D\uDCC6 > ...", mission.toString());
        mission.fail();
        assertEquals("\u2717 Trip \uD83D\uDCC6 > ...", mission.toString());
        mission.status = 5;
        // A status value with no mark is shown as "?".
        assertEquals("? Trip \uD83D\uDCC6 > ...", mission.toString());
    }
}
