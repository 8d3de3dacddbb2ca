/*
 * Reads class times and saved lesson, homework and standard entries from the "UserDB" preferences,
 * addressing dates by day number. The start and end time lookups turn a day number into a weekday
 * and, when two-week rotation is on, a week type from getWeekType, which picks the first-week or
 * "2-" suffixed lists. findAdjacentClassDay combines weekday switches, class days, holidays and
 * week types to step to a neighbouring class day. getSavedField and saveField read and write comma
 * lists whose first entry is a placeholder. getWeekType uses the prefs field that the other
 * reading methods set first.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ClassScheduleHelper {

    /**
     * Reassigned by each reading method; getWeekType reads it without setting it, so it is null
     * until one of those methods has run.
     */
    public SharedPreferences prefs;

    /**
     * Returns the end time saved for class c on day number day, or -1 when no time list is saved.
     * The weekday index picks that day's entry, unless entry 7 of the matching class-days list is
     * "true", in which case entry 7 of the time list holds one time for every day. E.g. day 1 is
     * Monday 1 Jan 2018, weekday index 1.
     */
    public int getEndTime(Context context, int c, int day) {

        // Must be set before getWeekType below, which reads the field.
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        boolean useTwoWeeks = prefs.getBoolean("useTwoWeeks", false);
        // Day numbers count from 31 Dec 2017
        Calendar calendar = Calendar.getInstance();
        calendar.set(2017, 11, 31);
        calendar.add(Calendar.DATE, day);

        // Calendar numbers Sunday as 1, so this gives 0 for Sunday to 6 for Saturday, the position
        // in each eight-entry list.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        int weekIndex = 0;
        if (useTwoWeeks) {
            weekIndex = getWeekType(calendar);
        }

        boolean isUsingSingleListForAllDays = false;

        int endTime = 0;
        // Any week type other than 0 selects the second-week lists keyed "classDays2-" and
        // "classEndTime2-".
        if (weekIndex == 0) {
            String[] values = prefs.getString("classDays" + c, "false,true,true,true,true,true,false,true").split(",");
            // The default class-days list sets entry 7, so with nothing saved the shared entry
            // times[7] is read and the default -1 is returned.
            isUsingSingleListForAllDays = values[7].equals("true");

            String[] times = prefs.getString("classEndTime" + c, "-1,-1,-1,-1,-1,-1,-1,-1").split(",");
            if (isUsingSingleListForAllDays) {
                endTime = Integer.parseInt(times[7]);
            } else {
                endTime = Integer.parseInt(times[dayOfWeek]);
            }
        } else {
            String[] values = prefs.getString("classDays2-" + c, "false,true,true,true,true,true,false,true").split(",");
            isUsingSingleListForAllDays = values[7].equals("true");

            String[] times = prefs.getString("classEndTime2-" + c, "-1,-1,-1,-1,-1,-1,-1,-1").split(",");
            if (isUsingSingleListForAllDays) {
                endTime = Integer.parseInt(times[7]);
            } else {
                endTime = Integer.parseInt(times[dayOfWeek]);
            }
        }

        return endTime;
    }

    /**
     * Same lookup as getEndTime over the "classStartTime" lists: week type first, then the
     * class-days flag at entry 7 that chooses between the weekday entry and the shared entry.
     */
    public int getStartTime(Context context, int c, int day) {

        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        boolean useTwoWeeks = prefs.getBoolean("useTwoWeeks", false);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2017, 11, 31);
        calendar.add(Calendar.DATE, day);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        int weekIndex = 0;
        if (useTwoWeeks) {
            weekIndex = getWeekType(calendar);
        }

        boolean isUsingSingleListForAllDays = false;

        int startTime = 0;
        if (weekIndex == 0) {

            String[] values = prefs.getString("classDays" + c, "false,true,true,true,true,true,false,true").split(",");
            isUsingSingleListForAllDays = values[7].equals("true");

            String[] times = prefs.getString("classStartTime" + c, "-1,-1,-1,-1,-1,-1,-1,-1").split(",");
            if (isUsingSingleListForAllDays) {
                startTime = Integer.parseInt(times[7]);
            } else {
                startTime = Integer.parseInt(times[dayOfWeek]);
            }
        } else {
            String[] values = prefs.getString("classDays2-" + c, "false,true,true,true,true,true,false,true").split(",");
            isUsingSingleListForAllDays = values[7].equals("true");

            String[] times = prefs.getString("classStartTime2-" + c, "-1,-1,-1,-1,-1,-1,-1,-1").split(",");
            if (isUsingSingleListForAllDays) {
                startTime = Integer.parseInt(times[7]);
            } else {
                startTime = Integer.parseInt(times[dayOfWeek]);
            }
        }
        return startTime;
    }

    /**
     * Returns entry offset of the saved list for day number position, or "" when no list is saved.
     * Any field name other than "lesson" or "hw" reads the "s" key. Index 0 of the split list is
     * the leading placeholder, hence offset + 1; e.g. " ,a,b, " with offset 1 splits to " ", "a",
     * "b", " " and gives "b".
     */
    public String getSavedField(Context context, Integer position, Integer offset, String fieldName) {
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);

        String index = "s" + position;
        switch (fieldName) {
            case "lesson":
                index = "d" + position;
                break;
            case "hw":
                index = "hw" + position;
                break;
            case "standard":
                index = "s" + position;
        }

        String combinedFacts = prefs.getString(index, "");
        if (combinedFacts.equals("")) {
            return "";
        } else {
            String[] facts = combinedFacts.split(",");
            return facts[offset + 1];
        }
    }

    /**
     * Turns a day number into text with a SimpleDateFormat pattern in the device's default locale;
     * e.g. position 1 is 1 Jan 2018.
     */
    public String formatDate(Integer position, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2017, 11, 31);
        calendar.add(Calendar.DATE, position);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Turns a date back into a day number for 2019 to 2023: day of year plus the days in the years
     * before, with 2020 counted as 366 days. E.g. 1 Jan 2019 is 1 + 365 = 366 and 1 Jan 2021 is 1
     * + 1096 = 1097. 2018 and any year not listed return the plain day of year.
     */
    public int getDayOfYearOffset(Calendar calendar) {

        int day = calendar.get(Calendar.DAY_OF_YEAR);

        if (calendar.get(Calendar.YEAR) == 2023) {
            day = day + 1826;
        } else if (calendar.get(Calendar.YEAR) == 2022) {
            day = day + 1461;
        } else if (calendar.get(Calendar.YEAR) == 2021) {
            day = day + 1096;
        } else if (calendar.get(Calendar.YEAR) == 2020) {
            day = day + (365 * 2);
        } else if (calendar.get(Calendar.YEAR) == 2019) {
            day = day + 365;
        }

        return day;
    }

    /**
     * Steps one day at a time from offset, forward when which is "next", else backward. Returns
     * the first non-holiday day that is switched on in dayStatus and held by the class keyed by
     * classIndex. The start day is not checked; after seven misses, the day seven steps away is returned.
     */
    public Integer findAdjacentClassDay(Context context, int classIndex, int offset, String which) {

        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);

        boolean[] dayStatuses = new boolean[7];
        // Seven weekday switches from Sunday to Saturday; the default enables Monday to Friday.
        String[] values = prefs.getString("dayStatus", "false,true,true,true,true,true,false,").split(",");
        for (int i = 0; i < 7; i = i + 1) {
            if (values[i].equals("true")) {
                dayStatuses[i] = true;
            } else {
                dayStatuses[i] = false;
            }
        }

        boolean useTwoWeeks = prefs.getBoolean("useTwoWeeks", false);
        boolean[] classDays = new boolean[7];
        values = prefs.getString("classDays" + classIndex, "false,true,true,true,true,true,false,true").split(",");
        for (int i = 0; i < 7; i = i + 1) {
            if (values[i].equals("true")) {
                classDays[i] = true;
            } else {
                classDays[i] = false;
            }
        }

        // Stays all false when rotation is off; isPartOfTwoWeeksToUse is then false too, so only
        // classDays is consulted.
        boolean[] classDays2 = new boolean[7];
        if (useTwoWeeks) {
            values = prefs.getString("classDays2-" + classIndex, "false,true,true,true,true,true,false,true").split(",");
            for (int i = 0; i < 7; i = i + 1) {
                if (values[i].equals("true")) {
                    classDays2[i] = true;
                } else {
                    classDays2[i] = false;
                }
            }
        }

        // One flag per day number 0 to 2191 (31 Dec 2023, the last day getDayOfYearOffset counts).
        boolean[] holidays = new boolean[2192];
        for (int i = 0; i < 2192; i = i + 1) {
            holidays[i] = false;
        }

        // Holiday list holds pairs after a two-entry header; the day number is the first of each pair
        String[] customHolidays = prefs.getString("holidays", " , ").split(",");
        int count = customHolidays.length;
        int customHolidayIndex = 2;
        // E.g. " , ,12,x,40,y" splits into six entries, giving (6 - 2) / 2 = 2 pairs read at
        // indices 2 and 4; the default " , " gives zero. Negative day numbers are skipped.
        count = (count - 2) / 2;
        for (int i = 0; i < count; i = i + 1) {
            int customHolidayDay = Integer.parseInt(customHolidays[customHolidayIndex]);
            if (customHolidayDay >= 0) {
                holidays[customHolidayDay] = true;
            }
            customHolidayIndex = customHolidayIndex + 2;
        }

        // One entry per week index getWeekIndex gives, up to 53 + 52 * 5 in 2023.
        int[] twoWeekIndexes = new int[314];
        String twoWeekIntString = prefs.getString("twoWeekIntString", "new");
        // Without a saved list, weeks alternate by index parity: even weeks get type 0, odd weeks
        // type 1.
        if (twoWeekIntString.equals("new")) {
            for (int i = 0; i < 314; i = i + 1) {
                if (i % 2 == 0) {
                    twoWeekIndexes[i] = 0;
                } else {
                    twoWeekIndexes[i] = 1;
                }
            }
        } else {
            String[] days = twoWeekIntString.split(",");
            int interval = 1;
            for (int i = 0; i < 314; i = i + 1) {
                // Entry i + 1 is used only when at least two more entries follow it, the same test
                // getWeekType applies; shorter lists fall back to parity for the remaining weeks.
                if (days.length > i + interval + 2) {
                    twoWeekIndexes[i] = Integer.parseInt(days[i + interval]);
                } else {
                    if (i % 2 == 0) {
                        twoWeekIndexes[i] = 0;
                    } else {
                        twoWeekIndexes[i] = 1;
                    }
                }
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(2017, 11, 31);
        calendar.add(Calendar.DATE, offset);
        // Tracks the same day as calendar, as a day number for the holiday lookup.
        int currentDay = offset;

        for (int i = 0; i < 7; i = i + 1) {
            if (which.equals("next")) {
                currentDay = currentDay + 1;
                calendar.add(Calendar.DATE, 1);
            } else {
                currentDay = currentDay - 1;
                calendar.add(Calendar.DATE, -1);
            }

            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            boolean isPartOfTwoWeeksToUse = false;

            int weekIndex = getWeekIndex(calendar);
            if (useTwoWeeks) {
                // Only week type 1 selects classDays2; a day then passes if it is not a holiday,
                // its weekday is switched on in dayStatus and the class meets on it.
                isPartOfTwoWeeksToUse = twoWeekIndexes[weekIndex] == 1;
            }

            if (!holidays[currentDay]) {

                if (isPartOfTwoWeeksToUse) {
                    if (dayStatuses[dayOfWeek]) {
                        if (classDays2[dayOfWeek]) {
                            return currentDay;
                        }
                    }
                } else {
                    if (dayStatuses[dayOfWeek]) {
                        if (classDays[dayOfWeek]) {
                            return currentDay;
                        }
                    }
                }
            }
        }
        return currentDay;
    }

    /**
     * Gives one running week number across years: the week of year of the week's Sunday plus 52
     * per year after 2018. Week-of-year numbering follows the default locale's Calendar rules.
     */
    public int getWeekIndex(Calendar calendar) {

        // Move back to the first day of the week
        Calendar weekStart = Calendar.getInstance();
        weekStart.setTimeInMillis(calendar.getTimeInMillis());
        // Calendar gives Sunday as 1, so subtracting DAY_OF_WEEK - 1 always lands on that week's
        // Sunday; e.g. a Wednesday (4) moves back 3 days.
        weekStart.add(Calendar.DAY_OF_MONTH, -weekStart.get(Calendar.DAY_OF_WEEK) + 1);


        int weekIndex = weekStart.get(Calendar.WEEK_OF_YEAR);
        // A late December week that the locale counts as week 1 of the next year is that year's
        // week 1, which is week 53 of this one.
        if (weekIndex == 1 && weekStart.get(Calendar.MONTH) == Calendar.DECEMBER) {
            weekIndex = 53;
        }
        // At most one year test can match, so separate ifs and the else-if chain act alike; e.g.
        // week 10 of 2020 becomes 10 + 104 = 114, and 2018 adds nothing.
        if (weekStart.get(Calendar.YEAR) == 2023) {
            weekIndex = weekIndex + (52 * 5);
        }
        if (weekStart.get(Calendar.YEAR) == 2022) {
            weekIndex = weekIndex + (52 * 4);
        }
        if (weekStart.get(Calendar.YEAR) == 2021) {
            weekIndex = weekIndex + (52 * 3);
        } else if (weekStart.get(Calendar.YEAR) == 2020) {
            weekIndex = weekIndex + (52 * 2);
        } else if (weekStart.get(Calendar.YEAR) == 2019) {
            weekIndex = weekIndex + 52;
        }

        return weekIndex;
    }

    /**
     * Week type of the date's week, 0 for the first week and 1 for the second, read from
     * "twoWeekIntString" as findAdjacentClassDay reads it; prefs must already be set.
     */
    public int getWeekType(Calendar calendar) {
        int weekIndex = getWeekIndex(calendar);
        String[] days = prefs.getString("twoWeekIntString", "new").split(",");
        // E.g. the default "new" splits into one entry, so parity decides: week 54 gives 0.
        if (days.length > weekIndex + 3) {
            return Integer.parseInt(days[weekIndex + 1]);
        }
        return weekIndex % 2;
    }

    /**
     * Writes one entry of the lesson, homework or standard list for day number position into
     * editor c, which the caller must apply or commit. Field names other than "standard" and
     * "lesson" go to the "hw" key. The stored text starts with the " ," placeholder that
     * getSavedField skips and ends with a space.
     */
    public void saveField(Context context, int position, int offset, String value, String fieldName,
                          SharedPreferences.Editor c) {

        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);

        String key;
        if (fieldName.equals("standard")) {
            key = "s" + position;
        } else if (fieldName.equals("lesson")) {
            key = "d" + position;
        } else {
            key = "hw" + position;
        }

        String newFacts = " ,";
        String facts = prefs.getString(key, "new");

        // An existing list is edited in place: entry offset + 1 is replaced and entries 1 to 20
        // are written back, so the saved list must hold at least 21 entries.
        if (!facts.equals("new")) {

            String[] factArray = facts.split(",");
            factArray[offset + 1] = value;

            for (int i = 0; i < 20; i = i + 1) {
                newFacts = ValueHelper.appendTwoStrings(new StringBuilder(newFacts), factArray[i + 1], ",");
            }
            // The trailing space makes the last split token non-empty, so String.split keeps every
            // entry when the list is read back.
            newFacts = newFacts + " ";

            c.putString(key, newFacts);
        } else {

            // A new list starts from twenty blanks with value at offset, without the +1 shift
            // above, since the " ," prefix supplies the placeholder; offset must be 0 to 19.
            String[] factArray = new String[20];

            for (int i = 0; i < 20; i = i + 1) {
                factArray[i] = "";
            }
            factArray[offset] = value;
            for (int i = 0; i < 20; i = i + 1) {

                newFacts = ValueHelper.appendTwoStrings(new StringBuilder(newFacts), factArray[i], ",");
            }
            newFacts = newFacts + " ";

            c.putString(key, newFacts);
        }
    }

}
