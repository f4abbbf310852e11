/*
 * Turns a list of plans into a flat display list in which header objects mark sections, ordered by
 * one of three sort modes. getSortedPlansWithTitles copies the caller's list and dispatches on the
 * mode. Each mode method first prunes the copy in place through filterPlans, then sorts it and
 * walks it, inserting a CruxPlanHeader before the first plan of each section. The result mixes
 * CruxPlanHeader and CruxPlan entries, so consumers must check each entry's type. getNext and
 * getNameId let a caller cycle through the modes and label the current one.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.support.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StdPlanSortMode {
    //
    //  Static Data
    //

    public static final int SCHEDULE = 0b00;

    /**
     * The bit pattern 0b10 belongs to no mode; getNext cycles SCHEDULE, AZ, DURATION and then back
     * to SCHEDULE.
     */
    public static final int AZ = 0b01;

    public static final int DURATION = 0b11;

    /**
     * Source-retained marker with no members: it documents that an int parameter should hold
     * SCHEDULE, AZ or DURATION and adds no check at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StdPlanSortModeEnum {
    }

    //
    //  API
    //

    public static class CruxPlanHeader {

        /**
         * Compared by value in contains, so two separately built headers with equal title and icon
         * count as the same section.
         */
        final String mTitle;
        final Integer mIcon;

        public CruxPlanHeader(String title, int icon) {
            mTitle = title;
            mIcon = icon;
        }

        public int getIcon() {
            return mIcon;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * Linear scan that skips plan entries and matches headers by equal title and equal icon
         * id; the section builders call it before adding a header so each header appears at most
         * once, at the cost of one scan of the growing list per plan.
         */
        public static boolean contains(Array<Object> listWithHeader, CruxPlanHeader header) {
            for (Object obj : listWithHeader) {
                if (obj instanceof CruxPlanHeader) {
                    CruxPlanHeader header2 = (CruxPlanHeader) obj;
                    if (header2.getTitle().equals(header.getTitle()) &&
                            header2.getIcon() == header.getIcon()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public static Array<Object> getSortedPlansWithTitles(Context context, List<CruxPlan> originalPlans, @StdPlanSortModeEnum int sortMode, boolean showTests, CruxPlanFilter filter) {
        // A shallow copy, so the in-place filtering and sorting below never reorder or shrink the
        // caller's list, though the plan objects themselves are shared.
        List<CruxPlan> plans = new ArrayList<>(originalPlans);
        switch (sortMode) {
            default:
                break;
            case SCHEDULE:
                // The scheduled view takes no showTests flag and so never builds a tests section.
                return getScheduledPlansWithTitles(context, plans, filter);
            case AZ:
                return getAZPlansWithTitles(context, plans, filter, showTests);
            case DURATION:
                return getDurationPlansWithTitles(context, plans, filter, showTests);
        }
        // Reached only when sortMode matches no constant; the caller then gets an empty Array.
        return new Array<>();
    }

    public static int getNext(@StdPlanSortModeEnum int sortMode) {
        switch (sortMode) {
            case SCHEDULE:
                return AZ;
            case AZ:
                return DURATION;
            default:
                // If Log.assert_ returns, control falls through into the DURATION case, so an
                // unknown mode still yields SCHEDULE.
                Log.assert_(sortMode);
            case DURATION:
                return SCHEDULE;
        }
    }

    public static int getNameId(@StdPlanSortModeEnum int sortMode) {
        switch (sortMode) {
            case SCHEDULE:
                return R.string.SCHEDULE;
            case AZ:
                return R.string.AZ;
            default:
                // Falls through the same way, so an unknown mode is labelled as DURATION.
                Log.assert_(sortMode);
            case DURATION:
                return R.string.DURATION;
        }
    }

    /**
     * Keeps only scheduled plans at or after the cutoff, sorts them by start time ascending, and
     * splits them into a TODAY section followed by a THIS WEEK section; a header is omitted when
     * its section is empty. Mutates inputArray.
     */
    public static Array<Object> getScheduledPlansWithTitles(Context context, List<CruxPlan> inputArray, CruxPlanFilter filter) {
        // Worked example: if prevMidnight() returns Tuesday 00:00, the cutoff is Monday 00:00, so
        // a plan at Monday 09:00 survives and one at Sunday 23:00 is dropped.
        long startTimeScheduled = TimeInstant.prevMidnight().subtract(TimePeriod.DAY).asMs();
        filterPlans(inputArray, true, startTimeScheduled, false, filter);

        // Ties keep their input order because Collections.sort is stable.
        Collections.sort(inputArray, new Comparator<CruxPlan>() {
            @Override
            public int compare(CruxPlan o1, CruxPlan o2) {
                long l1 = o1.getScheduledStartTimeMs();
                long l2 = o2.getScheduledStartTimeMs();
                return Long.compare(l1, l2);
            }
        });

        // add titles: Today, This Week
        Array<Object> outputArray = new Array<>();
        // Later-day plans collect here and are appended after the whole Today section, so today's
        // plans come first while both sections keep start-time order.
        Array<Object> thisWeekOutputArray = new Array<>();

        String todayTitle = ToString.fromStrOrId(context, R.string.Today).toUpperCase();
        CruxPlanHeader todayHeader = new CruxPlanHeader(todayTitle, R.drawable.ic_pw_calendar_grey);
        String thisWeekTitle = ToString.fromStrOrId(context, R.string.THIS_WEEK).toUpperCase();
        CruxPlanHeader thisWeekHeader = new CruxPlanHeader(thisWeekTitle, R.drawable.ic_pw_calendar_grey);

        for (CruxPlan plan : inputArray) {
            TimeInstant startTime = plan.getScheduledStartTime();
            // Plans without a start instant are skipped rather than placed in either section.
            if (startTime == null) {
                continue;
            }

            // Only an age of zero midnights counts as today; every other kept plan lands under
            // THIS WEEK.
            if (startTime.getAgeInMidnights() == 0) {
                if (!CruxPlanHeader.contains(outputArray, todayHeader)) {
                    outputArray.add(todayHeader);
                }
                outputArray.add(plan);
            } else {
                if (!CruxPlanHeader.contains(thisWeekOutputArray, thisWeekHeader)) {
                    thisWeekOutputArray.add(thisWeekHeader);
                }
                thisWeekOutputArray.add(plan);
            }
        }

        outputArray.addAll(thisWeekOutputArray);

        return outputArray;
    }

    /**
     * Removes plans from inputArray in place, testing each in this order: the planFilter
     * predicate, scheduled state, start cutoff, then duplicate key. A null filterScheduled or
     * filterStartTime disables that test; planFilter is called for every non-null plan, so it must
     * not be null.
     */
    public static void filterPlans(List<CruxPlan> inputArray, Boolean filterScheduled, Long filterStartTime, boolean dedupeProviderWkts, CruxPlanFilter planFilter) {
        Iterator<CruxPlan> iterator = inputArray.iterator();
        // Keys seen so far among provider-type-5 plans; it lives for one call, so duplicates are
        // only detected within a single list.
        Set<String> dedupeWktProviderIds = new HashSet<>();
        while (iterator.hasNext()) {
            CruxPlan plan = iterator.next();
            // Null entries are passed over but left in the list.
            if (plan == null) {
                continue;
            }

            if (!planFilter.isAllowed(plan)){
                iterator.remove();
                continue;
            }

            long startTime = plan.getScheduledStartTimeMs();
            // A start time of 0 means unscheduled: filterScheduled true removes every plan with
            // start 0, and false removes every plan with any other start.
            boolean scheduled = startTime != 0;
            if (filterScheduled != null && filterScheduled != scheduled) {
                iterator.remove();
                continue;
            }
            // The cutoff applies only to scheduled plans, so unscheduled ones survive it even when
            // filterScheduled is null.
            if (filterStartTime != null && scheduled && startTime < filterStartTime) {
                iterator.remove();
                continue;
            }

            if (dedupeProviderWkts && plan.getProviderType() == 5) {
                String key = plan.getProviderId();
                // split takes a regex, but "_WKT" has no special characters. Trailing empty
                // strings are dropped, so "abc_WKT" gives one part and keeps its whole id as the
                // key.
                final String[] withoutWkt = key.split("_WKT");
                // Worked example: "abc_WKT2" and "abc_WKT9" both reduce to "abc", and a plain
                // "abc" matches them too; an id containing "_WKT" twice splits into three parts
                // and stays whole.
                if (withoutWkt.length == 2) {
                    key = withoutWkt[0];
                }

                // Set.add returns false for a key already seen, so the first plan in input order
                // wins; since this runs before sorting, which copy survives depends on the
                // caller's order.
                if (!dedupeWktProviderIds.add(key)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Dedupes and filters, sorts by lowercased name, then lists type-1 plans under TESTS when
     * showTestsWhenSorted is set, and every remaining plan under ALL PLANS. With the flag off, all
     * plans go under ALL PLANS and no TESTS header appears.
     */
    public static Array<Object> getAZPlansWithTitles(Context context, List<CruxPlan> plansListBackingArray, CruxPlanFilter filter, boolean showTestsWhenSorted) {
        // sort it!
        Array<Object> plansWithTitles = new Array<>();
        filterPlans(plansListBackingArray, null, null, true, filter);
        Collections.sort(plansListBackingArray, new Comparator<CruxPlan>() {
            @Override
            public int compare(CruxPlan o1, CruxPlan o2) {
                // Lowercasing puts "apple" before "Banana"; names equal ignoring case keep their
                // prior order.
                return o1.getNameNonNull().toLowerCase().compareTo(o2.getNameNonNull().toLowerCase());
            }
        });

        if (showTestsWhenSorted) {
            for (CruxPlan plan: plansListBackingArray) {
                // The header object is built for each matching plan, but contains lets only the
                // first one into the list.
                if (plan.getCruxPlanType() == 1) {
                    String tests = context.getString(R.string.TESTS);
                    CruxPlanHeader header = new CruxPlanHeader(tests, R.drawable.ic_pw_tests_black);
                    if (!CruxPlanHeader.contains(plansWithTitles, header)) {
                        plansWithTitles.add(header);
                    }
                    plansWithTitles.add(plan);
                }
            }
        }

        for (CruxPlan plan: plansListBackingArray) {
            // This pass takes exactly the complement of the first, so with the flag on each plan
            // appears in exactly one section.
            if (plan.getCruxPlanType() != 1 || !showTestsWhenSorted) {
                String allPlans = context.getString(R.string.ALL_PLANS);
                CruxPlanHeader header = new CruxPlanHeader(allPlans, R.drawable.ic_pw_allworkouts_black);
                if (!CruxPlanHeader.contains(plansWithTitles, header)) {
                    plansWithTitles.add(header);
                }
                plansWithTitles.add(plan);
            }
        }

        return plansWithTitles;
    }

    /**
     * Same two-section layout as getAZPlansWithTitles, but plans are ordered by
     * getDurationMs(true) from shortest to longest.
     */
    public static Array<Object> getDurationPlansWithTitles(Context context, List<CruxPlan> plansListBackingArray, CruxPlanFilter filter, boolean showTestsWhenSorted) {
        // sort it!
        Array<Object> plansWithTitles = new Array<>();
        filterPlans(plansListBackingArray, null, null, true, filter);
        Collections.sort(plansListBackingArray, new Comparator<CruxPlan>() {
            @Override
            public int compare(CruxPlan o1, CruxPlan o2) {
                return Long.compare(o1.getDurationMs(true),o2.getDurationMs(true));
            }
        });

        if (showTestsWhenSorted) {
            for (CruxPlan plan: plansListBackingArray) {
                if (plan.getCruxPlanType() == 1) {
                    String tests = context.getString(R.string.TESTS);
                    CruxPlanHeader header = new CruxPlanHeader(tests, R.drawable.ic_pw_tests_black);
                    if (!CruxPlanHeader.contains(plansWithTitles, header)) {
                        plansWithTitles.add(header);
                    }
                    plansWithTitles.add(plan);
                }
            }
        }

        for (CruxPlan plan: plansListBackingArray) {
            if (plan.getCruxPlanType() != 1 || !showTestsWhenSorted) {
                String allPlans = context.getString(R.string.ALL_PLANS);
                CruxPlanHeader header = new CruxPlanHeader(allPlans, R.drawable.ic_pw_allworkouts_black);
                if (!CruxPlanHeader.contains(plansWithTitles, header)) {
                    plansWithTitles.add(header);
                }
                plansWithTitles.add(plan);
            }
        }

        return plansWithTitles;
    }

    /**
     * filterPlans removes every plan for which isAllowed returns false, before any other test
     * runs.
     */
    public interface CruxPlanFilter{
        boolean isAllowed(CruxPlan plan);
    }
}
