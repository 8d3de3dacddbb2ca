/*
 * Home-screen widget provider that shows one day's classes. It reads class names, colors,
 * visibility, weekday schedules, times and per-day notes from the "UserDB" shared preferences and
 * fills up to eight class rows. onUpdate rebuilds each widget instance from scratch, using the
 * instance arrays as scratch state. It picks the day to show (today, or up to two days ahead past
 * inactive weekdays), reads each class's times for that day, keeps classes that are visible,
 * scheduled and not long finished, sorts them by start time and fills the rows. Tapping the date
 * sends a custom broadcast that onReceive turns into another onUpdate over all of this provider's
 * widget ids, and tapping the main layout opens the ClassCalendar activity.
 */
package app.listeners;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.apps.ips.classplanner2.ClassCalendar;
import com.apps.ips.classplanner2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClassCalendarWidget extends AppWidgetProvider
{
    public String[] classNames = new String[20];				//Array to handle names of classes
    public int[] classColors = new int[20];						//Array to handle colors of classes
    /**
     * dayOffset counts skipped inactive days (0 to 2), and dayIndex is the shown weekday, 0 for
     * Sunday through 6 for Saturday. currentMinutes is minutes since midnight, or -1 once the view
     * has moved to a later day. visibleCount is how many leading entries of visibleClasses are
     * valid.
     */
    public int dayOffset, visibleCount, dayIndex, currentMinutes;
    /**
     * Per-class note text for the shown day, with stored escapes undone; empty strings when no
     * note is saved for that day.
     */
    public String[] dayNotes = new String[20];
    public boolean[] activeDays = new boolean[7];				//Array to determine which days of the week are active
    public boolean[] classVisible = new boolean[20];
    /**
     * classDays[class][weekday] says whether a class meets on that weekday, indexed the same way
     * as dayIndex.
     */
    public boolean[][] classDays = new boolean[20][7];
    /**
     * When true for a class, its times come from entry 7 of its stored time lists instead of the
     * entry for the shown weekday.
     */
    public boolean sameTimeAllDays[] = new boolean[20];
    /**
     * Start and end times in minutes since midnight for the shown day, with -1 meaning unset; 870
     * is 14:30.
     */
    public int[] startTimes = new int[20];
    public int[] endTimes = new int[20];
    public String[] startTimeText = new String[20];				//Array to handle formatted start times of classes
    public String[] endTimeText = new String[20];				//Array to handle formatted end times of classes
    /**
     * Class indices to display, valid up to visibleCount and sorted by start time before the rows
     * are filled.
     */
    public int visibleClasses[] = new int[20];
    public SharedPreferences prefs;

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent)
    {
        // The base class still dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks; the custom action below is not one it handles.
        super.onReceive(context, intent);
        // The date label's click broadcast, built in onUpdate, carries this action, and it
        // refreshes every instance of this widget, not only the one tapped.
        if ("com.apps.ips.classcalendar.UPDATE_CLICK".equals(intent.getAction()))
        {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context.getPackageName(), ClassCalendarWidget.class.getName());
            onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        final int N = appWidgetIds.length;

        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Calendar today = Calendar.getInstance();
        // Minutes since midnight, e.g. 14:30 gives 60*14+30 = 870; later compared against class
        // end times when filtering.
        currentMinutes = (60*today.get(Calendar.HOUR_OF_DAY)) + today.get(Calendar.MINUTE);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++)
        {
            int appWidgetId = appWidgetIds[i];
            Intent intent = new Intent(context, ClassCalendar.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // Get the layout for the App Widget and attach an on-click listener
            // to the main layout
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.current_day_appwidget);
            views.setOnClickPendingIntent(R.id.llmain, pendingIntent);
            Intent updateIntent = new Intent(context, ClassCalendarWidget.class);
            updateIntent.setAction("com.apps.ips.classcalendar.UPDATE_CLICK");
            // Tapping the date sends the custom broadcast back to this provider, which onReceive
            // turns into a refresh of all instances.
            views.setOnClickPendingIntent(R.id.tvDate, PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE));

            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat date_format = new SimpleDateFormat("MMMM d", Locale.getDefault());
            SimpleDateFormat day_format = new SimpleDateFormat("E", Locale.getDefault());
            Calendar c = Calendar.getInstance();

            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so dayIndex is 0 for
            // Sunday through 6 for Saturday, matching the order of the stored weekday lists.
            dayIndex = c.get(Calendar.DAY_OF_WEEK) - 1;

            // Stored entry 0 is not a class, so class j reads entry j+1. An empty entry falls back
            // to the ClassText string plus the class number, e.g. " 1" for j = 0.
            String[] classes = prefs.getString("classNames", " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
            String[] colors;
            // The default is the twenty built-in class colors as comma-joined ints. Color ints can
            // be negative when the alpha byte is high, and Integer.parseInt reads the minus sign
            // back.
            colors = prefs.getString("classColors",context.getResources().getColor(R.color.Class1)+","+context.getResources().getColor(R.color.Class2)+","+context.getResources().getColor(R.color.Class3)+","+context.getResources().getColor(R.color.Class4)+","+context.getResources().getColor(R.color.Class5)+","+context.getResources().getColor(R.color.Class6)+","+context.getResources().getColor(R.color.Class7)+","+context.getResources().getColor(R.color.Class8)+","+context.getResources().getColor(R.color.Class9)+","+context.getResources().getColor(R.color.Class10)+","+context.getResources().getColor(R.color.Class11)+","+context.getResources().getColor(R.color.Class12)+","+context.getResources().getColor(R.color.Class13)+","+context.getResources().getColor(R.color.Class14)+","+context.getResources().getColor(R.color.Class15)+","+context.getResources().getColor(R.color.Class16)+","+context.getResources().getColor(R.color.Class17)+","+context.getResources().getColor(R.color.Class18)+","+context.getResources().getColor(R.color.Class19)+","+context.getResources().getColor(R.color.Class20)).split(",");
            for(int j = 0; j < 20; j++)
            {
                if(classes[j+1].equals(""))
                {
                    classNames[j] = context.getString(R.string.ClassText) + " " + (j+1);
                }
                else {  //Add user-entered class name to the array
                    classNames[j] = classes[j + 1];
                }
                classColors[j] = Integer.parseInt(colors[j]);
            }

            // Anything other than the exact text "true" counts as hidden; by default the first ten
            // classes are visible and the last ten hidden.
            String[] cVis = prefs.getString("classVisibility", "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false").split(",");
            for(int j = 0; j < 20; j++)
            {
                if(cVis[j].equals("true"))
                {
                    classVisible[j] = true;
                }
                else {
                    classVisible[j] = false;
                }
            }

            // Seven flags from Sunday to Saturday, with Monday to Friday active by default. The
            // trailing comma yields an empty last piece that split drops, leaving seven entries.
            String[] dayStat = prefs.getString("dayStatus", "false,true,true,true,true,true,false,").split(",");
            for (int j = 0; j < 7; j++)
            {
                if(dayStat[j].equals("true"))
                {
                    activeDays[j] = true;
                }
                else {
                    activeDays[j] = false;
                }
            }

            for (int j = 0; j < 20; j++)
            {
                // Eight flags per class: entries 0 to 6 are the weekdays in dayIndex order, and
                // entry 7 is the same-time-every-day flag. The default is weekdays with one shared
                // time.
                String[] cDays = prefs.getString("classDays" + j, "false,true,true,true,true,true,false,true").split(",");
                for(int k = 0; k < 7; k++)
                {
                    if(cDays[k].equals("true"))
                    {
                        classDays[j][k] = true;
                    }
                    else {
                        classDays[j][k] = false;
                    }
                }
                if(cDays[7].equals("true"))
                {
                    sameTimeAllDays[j] = true;
                }
                else {
                    sameTimeAllDays[j] = false;
                }
            }
            //Skip ahead when today is not an active day
            dayOffset = 0;
            // Moving to the next day sets currentMinutes to -1 so no class is dropped as already
            // finished, and it shifts the displayed date 24 hours ahead.
            if(!activeDays[dayIndex]) {
                if (dayIndex < 6)
                    dayIndex++;
                else
                    dayIndex = 0;
                dayOffset++;
                currentMinutes = -1;
                date = new Date(System.currentTimeMillis() + ((long) (1000) * 60 * 60 * 24));
            }
            // This check can only pass after the first skip, since it would otherwise test the
            // same index. Example: on a Saturday with the default active days, Saturday and Sunday
            // are skipped and Monday is shown, dated 48 hours ahead. Only two inactive days in a
            // row are skipped, so a third would be displayed as is.
            if(!activeDays[dayIndex]) {
                if (dayIndex < 6)
                    dayIndex++;
                else
                    dayIndex = 0;
                dayOffset++;
                date = new Date(System.currentTimeMillis() + ((long) (1000) * 60 * 60 * 48));
            }

	        // Date and weekday labels use the default locale: full month name with day number, and
	        // an abbreviated weekday.
	        views.setTextViewText(R.id.tvDate, date_format.format(date));
            views.setTextViewText(R.id.tvDay, day_format.format(date));

            for (int j = 0; j < 20; j++)
            {
                // Each time list has eight entries, the seven weekdays and then the shared time at
                // index 7, all in minutes since midnight; -1 means no time.
                String timesStart = prefs.getString("classStartTime" + j, "-1,-1,-1,-1,-1,-1,-1,-1");
                String timesEnd = prefs.getString("classEndTime" + j, "-1,-1,-1,-1,-1,-1,-1,-1");
                String[] startParts = timesStart.split(",");
                String[] endParts = timesEnd.split(",");
                if (sameTimeAllDays[j]) {
                    startTimes[j] = Integer.parseInt(startParts[7]);
                    endTimes[j] = Integer.parseInt(endParts[7]);
                } else {
                    startTimes[j] = Integer.parseInt(startParts[dayIndex]);
                    endTimes[j] = Integer.parseInt(endParts[dayIndex]);
                }
                // Times are shown in 12-hour form without AM or PM. 810 gives hour 13, reduced to
                // 1, and minute 30, so "1:30"; 545 gives "9:05" through the zero pad. Hours 0 and
                // 12 are left unchanged.
                if (startTimes[j] != -1 && endTimes[j] != -1) {
                    int hour = startTimes[j] / 60, minute = startTimes[j] % 60;
                    if (hour > 12)
                        hour -= 12;
                    if (minute < 10)
                        startTimeText[j] = hour + ":0" + minute;
                    else
                        startTimeText[j] = hour + ":" + minute;
                    hour = endTimes[j] / 60;
                    minute = endTimes[j] % 60;
                    if (hour > 12)
                        hour -= 12;
                    if (minute < 10)
                        endTimeText[j] = hour + ":0" + minute;
                    else
                        endTimeText[j] = hour + ":" + minute;
                } else {
                    startTimeText[j] = "";
                    endTimeText[j] = "";
                }
            }

            // Fresh calendar for the current moment; dayOffset is added to its day number so a
            // skipped-to day reads its own notes.
            c = Calendar.getInstance();

            // Notes are keyed by the day offset from 31 Dec 2017 plus the skip offset. "new" means
            // nothing is saved, and entry 0 of saved notes is skipped.
            String ds = prefs.getString("d" + (new ClassScheduleHelper().getDayOfYearOffset(c) + dayOffset), "new");
            if (!ds.equals("new"))
            {
                // The entry is split on commas first, and only then are escaped commas ("*!") and
                // line breaks ("#!") restored, so commas inside note text cannot break the split.
                // Class j reads entry j+1.
                String[] note = ds.split(",");
                for (int j = 0; j < 20; j++) {
                    dayNotes[j] = note[j + 1].replace("*!", ",").replace("#!", "\n");
                }
            }
            else
            {
                for (int j = 0; j < 20; j++)
                {
                    dayNotes[j] = "";
                }
            }

            visibleCount = 0;
            for (int j = 0; j < 20; j++)
            {
                if (classVisible[j] && classDays[j][dayIndex])
                {
                    // A class with an end time stays listed until 15 minutes after it ends. With
                    // an end of 600 it shows at currentMinutes 614 (599 < 600) and is dropped at
                    // 615. After a skip currentMinutes is -1, so every scheduled class is kept.
                    if (endTimes[j] == -1 || currentMinutes-15 < endTimes[j])
                    {
                        visibleClasses[visibleCount] = j;
                        visibleCount++;
                    }
                }
            }
            boolean swap = false;
            // Bubble sort of the listed class indices by start time. The strict comparison keeps
            // equal start times in class order, and classes without a start time (-1) come first.
            do
            {
                swap = false;
                for(int j = 0; j < visibleCount-1; j++)
                {
                    if(startTimes[visibleClasses[j]] > startTimes[visibleClasses[j+1]])
                    {
                        int temp = visibleClasses[j+1];
                        visibleClasses[j+1] = visibleClasses[j];
                        visibleClasses[j] = temp;
                        swap = true;
                    }
                }
            }while(swap);

            // Every row starts hidden, and only the first visibleCount rows are shown below. Only
            // eight rows exist, so classes past the eighth are not drawn.
            views.setViewVisibility(R.id.llClass1Main, View.GONE);
            views.setViewVisibility(R.id.llClass2Main, View.GONE);
            views.setViewVisibility(R.id.llClass3Main, View.GONE);
            views.setViewVisibility(R.id.llClass4Main, View.GONE);
            views.setViewVisibility(R.id.llClass5Main, View.GONE);
            views.setViewVisibility(R.id.llClass6Main, View.GONE);
            views.setViewVisibility(R.id.llClass7Main, View.GONE);
            views.setViewVisibility(R.id.llClass8Main, View.GONE);

            for(int j = 0; j < visibleCount; j++)
            {
            	// Each branch fills one of the eight fixed rows with the class's color, name, time
            	// range and note; the time line is hidden when either time is -1.
            	if(j == 0) {
		            views.setViewVisibility(R.id.llClass1Main, View.VISIBLE);
		            views.setInt(R.id.llClass1, "setBackgroundColor", classColors[visibleClasses[j]]);
		            views.setTextViewText(R.id.tvClass1Title, classNames[visibleClasses[j]]);
		            if (startTimes[visibleClasses[j]] == -1 || endTimes[visibleClasses[j]] == -1) {
			            views.setViewVisibility(R.id.tvClass1Time, View.GONE);
		            } else {
			            views.setTextViewText(R.id.tvClass1Time, "(" + startTimeText[visibleClasses[j]] + " - " + endTimeText[visibleClasses[j]] + ")");
		            }
		            views.setTextViewText(R.id.tvClass1Notes, dayNotes[visibleClasses[j]]);
	            } else if(j == 1) {
		            views.setViewVisibility(R.id.llClass2Main, View.VISIBLE);
		            views.setInt(R.id.llClass2, "setBackgroundColor", classColors[visibleClasses[j]]);
		            views.setTextViewText(R.id.tvClass2Title, classNames[visibleClasses[j]]);
		            if (startTimes[visibleClasses[j]] == -1 || endTimes[visibleClasses[j]] == -1) {
			            views.setViewVisibility(R.id.tvClass2Time, View.GONE);
		            } else {
			            views.setTextViewText(R.id.tvClass2Time, "(" + startTimeText[visibleClasses[j]] + " - " + endTimeText[visibleClasses[j]] + ")");
		            }
		            views.setTextViewText(R.id.tvClass2Notes, dayNotes[visibleClasses[j]]);
	            } else if(j == 2) {
		            views.setViewVisibility(R.id.llClass3Main, View.VISIBLE);
		            views.setInt(R.id.llClass3, "setBackgroundColor", classColors[visibleClasses[j]]);
		            views.setTextViewText(R.id.tvClass3Title, classNames[visibleClasses[j]]);
		            if (startTimes[visibleClasses[j]] == -1 || endTimes[visibleClasses[j]] == -1) {
			            views.setViewVisibility(R.id.tvClass3Time, View.GONE);
		            } else {
			            views.setTextViewText(R.id.tvClass3Time, "(" + startTimeText[visibleClasses[j]] + " - " + endTimeText[visibleClasses[j]] + ")");
		            }
		            views.setTextViewText(R.id.tvClass3Notes, dayNotes[visibleClasses[j]]);
	            }else if(j == 3) {
		            views.setViewVisibility(R.id.llClass4Main, View.VISIBLE);
		            views.setInt(R.id.llClass4, "setBackgroundColor", classColors[visibleClasses[j]]);
		            views.setTextViewText(R.id.tvClass4Title, classNames[visibleClasses[j]]);
		            if (startTimes[visibleClasses[j]] == -1 || endTimes[visibleClasses[j]] == -1) {
			            views.setViewVisibility(R.id.tvClass4Time, View.GONE);
		            } else {
			            views.setTextViewText(R.id.tvClass4Time, "(" + startTimeText[visibleClasses[j]] + " - " + endTimeText[visibleClasses[j]] + ")");
		            }
		            views.setTextViewText(R.id.tvClass4Notes, dayNotes[visibleClasses[j]]);
	            }else if(j == 4) {
		            views.setViewVisibility(R.id.llClass5Main, View.VISIBLE);
		            views.setInt(R.id.llClass5, "setBackgroundColor", classColors[visibleClasses[j]]);
		            views.setTextViewText(R.id.tvClass5Title, classNames[visibleClasses[j]]);
		            if (startTimes[visibleClasses[j]] == -1 || endTimes[visibleClasses[j]] == -1) {
			            views.setViewVisibility(R.id.tvClass5Time, View.GONE);
		            } else {
			            views.setTextViewText(R.id.tvClass5Time, "(" + startTimeText[visibleClasses[j]] + " - " + endTimeText[visibleClasses[j]] + ")");
		            }
		            views.setTextViewText(R.id.tvClass5Notes, dayNotes[visibleClasses[j]]);
	            }else if(j == 5) {
		            views.setViewVisibility(R.id.llClass6Main, View.VISIBLE);
		            views.setInt(R.id.llClass6, "setBackgroundColor", classColors[visibleClasses[j]]);
		            views.setTextViewText(R.id.tvClass6Title, classNames[visibleClasses[j]]);
		            if (startTimes[visibleClasses[j]] == -1 || endTimes[visibleClasses[j]] == -1) {
			            views.setViewVisibility(R.id.tvClass6Time, View.GONE);
		            } else {
			            views.setTextViewText(R.id.tvClass6Time, "(" + startTimeText[visibleClasses[j]] + " - " + endTimeText[visibleClasses[j]] + ")");
		            }
		            views.setTextViewText(R.id.tvClass6Notes, dayNotes[visibleClasses[j]]);
	            }else if(j == 6) {
		            views.setViewVisibility(R.id.llClass7Main, View.VISIBLE);
		            views.setInt(R.id.llClass7, "setBackgroundColor", classColors[visibleClasses[j]]);
		            views.setTextViewText(R.id.tvClass7Title, classNames[visibleClasses[j]]);
		            if (startTimes[visibleClasses[j]] == -1 || endTimes[visibleClasses[j]] == -1) {
			            views.setViewVisibility(R.id.tvClass7Time, View.GONE);
		            } else {
			            views.setTextViewText(R.id.tvClass7Time, "(" + startTimeText[visibleClasses[j]] + " - " + endTimeText[visibleClasses[j]] + ")");
		            }
		            views.setTextViewText(R.id.tvClass7Notes, dayNotes[visibleClasses[j]]);
	            }else if(j == 7) {
		            views.setViewVisibility(R.id.llClass8Main, View.VISIBLE);
		            views.setInt(R.id.llClass8, "setBackgroundColor", classColors[visibleClasses[j]]);
		            views.setTextViewText(R.id.tvClass8Title, classNames[visibleClasses[j]]);
		            if (startTimes[visibleClasses[j]] == -1 || endTimes[visibleClasses[j]] == -1) {
			            views.setViewVisibility(R.id.tvClass8Time, View.GONE);
		            } else {
			            views.setTextViewText(R.id.tvClass8Time, "(" + startTimeText[visibleClasses[j]] + " - " + endTimeText[visibleClasses[j]] + ")");
		            }
		            views.setTextViewText(R.id.tvClass8Notes, dayNotes[visibleClasses[j]]);
	            }
            }
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
