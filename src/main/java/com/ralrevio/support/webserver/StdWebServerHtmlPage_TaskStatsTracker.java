/*
 * Debug page showing the async task stats of the TaskStatsTracker passed to the constructor as a
 * table sortable by any column, plus a button that clears the tracker. mSortAscending and
 * mLastActionId persist across requests: repeating the previous action id flips the direction,
 * while a different action keeps it. Each request copies the stats into a fresh list, sorts that
 * copy by the column the action names and renders it.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.android.TaskStatsTracker.TaskStats;
import com.ralrevio.common.datatypes.TimeInstant;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class StdWebServerHtmlPage_TaskStatsTracker extends StdWebServerHtmlPage {

    private final TaskStatsTracker mTaskStatsTracker;

    /**
     * Starts false, so the first sort by a column is descending; requesting the same sort again
     * flips it to ascending, and a third time back to descending.
     */
    private boolean mSortAscending = false;
    private String mLastActionId = null;

    public StdWebServerHtmlPage_TaskStatsTracker(String subheading, String pageId, TaskStatsTracker taskStatsTracker) {
        super(subheading, pageId);
        mTaskStatsTracker = taskStatsTracker;
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        resetHtml();

        addActionButton("Clear Tracker", "ClearTracker");

        // Sorting this copy leaves the tracker's own collection untouched. Because the copy is
        // taken before the switch, the page shown right after ClearTracker still lists the stats
        // gathered before clearing.
        List<TaskStats> taskStatsList = new ArrayList<>(mTaskStatsTracker.getAsyncTaskStats());

        final String actionId = getActionId(session);

        // The flip applies to any repeated action id, including ClearTracker or a repeated plain
        // request, so those also reverse the direction used by the next sort.
        if (actionId.equals(mLastActionId)) {
            mSortAscending = !mSortAscending;
        }

        mLastActionId = actionId;

        switch (actionId) {
            case "AsyncTasks:sort:Type":
                Collections.sort(taskStatsList, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats lhs, TaskStats rhs) {
                        // Both strings are lowercased, so "abc" and "ABC" compare equal;
                        // multiplying by -1 turns the ascending order into descending.
                        int cmp = lhs.getType().toLowerCase().compareTo(rhs.getType().toLowerCase());
                        return cmp * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:ID":
                Collections.sort(taskStatsList, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats lhs, TaskStats rhs) {
                        int cmp = lhs.getId().toLowerCase().compareTo(rhs.getId().toLowerCase());
                        return cmp * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:LastRegTime":
                Collections.sort(taskStatsList, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats lhs, TaskStats rhs) {
                        // Long.compare returns only -1, 0 or 1, so negating its result for
                        // descending order cannot overflow.
                        int cmp = Long.compare(lhs.getLastRegistrationTimeMs(), rhs.getLastRegistrationTimeMs());
                        return cmp * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:Current":
                Collections.sort(taskStatsList, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats lhs, TaskStats rhs) {
                        int cmp = Integer.compare(lhs.getCurrent(), rhs.getCurrent());
                        return cmp * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:Max":
                Collections.sort(taskStatsList, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats lhs, TaskStats rhs) {
                        int cmp = Integer.compare(lhs.getMax(), rhs.getMax());
                        return cmp * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:Total":
                Collections.sort(taskStatsList, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats lhs, TaskStats rhs) {
                        int cmp = Integer.compare(lhs.getTotal(), rhs.getTotal());
                        return cmp * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:AvgRunMs":
                Collections.sort(taskStatsList, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats lhs, TaskStats rhs) {
                        int cmp = Long.compare(lhs.getAvgRunMs(), rhs.getAvgRunMs());
                        return cmp * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:AvgTotalMs":
                Collections.sort(taskStatsList, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats lhs, TaskStats rhs) {
                        int cmp = Long.compare(lhs.getAvgTotalMs(), rhs.getAvgTotalMs());
                        return cmp * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "ClearTracker":
                mTaskStatsTracker.clear();
                break;
        }

        // The switch above expects action ids of the form "AsyncTasks:sort:" followed by one of
        // these column names.
        startTableWithSort("AsyncTasks", "Type", "ID", "LastRegTime",
                "Current", "Max", "Total", "AvgRunMs", "AvgTotalMs");

        for (TaskStats taskStats : taskStatsList) {
            startTableRow();
            addTableCellToRow(taskStats.getType());
            addTableCellToRow(taskStats.getId());
            // Only the time of day is shown, so registrations on different days can look out of
            // order when sorted by this column.
            addTableCellToRow(TimeInstant.fromMs(taskStats.getLastRegistrationTimeMs()).format("HH:mm:ss"));
            addTableCellToRow(taskStats.getCurrent());
            addTableCellToRow(taskStats.getMax());
            addTableCellToRow(taskStats.getTotal());
            addTableCellToRow(taskStats.getAvgRunMs());
            addTableCellToRow(taskStats.getAvgTotalMs());
            endTableRow();
        }

        endTable();

        return getHtmlResponse();
    }
}
