/*
 * Saves the planner's settings, class times, subclasses and per-lesson entries from the "UserDB"
 * SharedPreferences to a text file with one value per line, and restores them from files in any of
 * eleven layouts. exportBackup always writes the newest layout, whose second line names its
 * version. importBackup reads that line, calls clearPlannerData to remove and commit the existing
 * planner keys, then puts values taken from fixed line positions and commits. For the eight oldest
 * layouts, which still carry separate week entries under w keys, importBackup then calls
 * migrateLegacyWeeks to fold each one into the d entry of the same number. The prefs and editor
 * fields are shared by every step: the clear and import methods create both when null,
 * exportBackup creates only prefs, and migrateLegacyWeeks expects both to be set already.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * An instance holds only the two preference handles below, so one object can run several clears,
 * imports and exports in turn. Reads always go through prefs and writes through editor, so a value
 * put in the editor is not visible to a read until it has been committed.
 */
public class PlannerBackup {

    //fields
    public SharedPreferences prefs;
    /**
     * One editor is reused across clearPlannerData, the import branch and migrateLegacyWeeks, so
     * each commit saves whatever the earlier steps queued. A caller that sets this field itself
     * must take it from the same prefs object, since the methods read from prefs and expect their
     * writes to land there.
     */
    public SharedPreferences.Editor editor;

    //merge old "w" week entries into the matching "d" entries
    public void migrateLegacyWeeks() {
        // Only week numbers 0 to 1499 are scanned. A w key numbered 1500 or higher is neither
        // merged nor removed.
        for (int w = 0; w < 1500; w++) {
            if (!prefs.contains("w" + w)) continue;
            // A stored value of "new" marks an empty week: its key is dropped and its d entry is
            // left as it is.
            String weekStr = prefs.getString("w" + w, "new");
            if (weekStr.equals("new")) {
                editor.remove("w" + w);
                continue;
            }
            // Field 0 is ignored, and fields 1 to 20 map to items 0 to 19. The -1 limit keeps
            // trailing empty fields, so p[20] exists even when the last items are empty.
            String[] p = weekStr.split(",", -1);
            boolean hasContent = false;
            // Only fields 1 to 20 decide whether there is content. A week whose fields are all
            // empty skips the merge but still loses its w key below. Each w value must hold at
            // least 21 comma-separated fields, because fields 1 to 20 are read by index.
            for (int i = 0; i < 20; i++) if (!p[i + 1].equals("")) hasContent = true;
            if (hasContent) {
                String[] items = new String[20];
                // With no stored d entry, the default gives blank items between a leading and a
                // closing space field. That closing space is the reason split without a limit
                // keeps the blank items: split only drops empty strings at the end, and the last
                // field here is not empty.
                String[] daysArr = prefs.getString("d" + w, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
                for (int i = 0; i < 20; i++) items[i] = daysArr[i + 1];
                for (int i = 0; i < 20; i++) {
                    if (!p[i + 1].equals("")) {
                        // Each non-empty week field is appended to the matching day item after a
                        // "#!" separator, and its own "|" separators also become "#!". For
                        // example, day item "Read" and week field "a|b" give "Read#!a#!b". An
                        // empty day item with week field "a" gives "#!a".
                        items[i] = items[i] + "#!" + p[i + 1].replace("|", "#!");
                    }
                }
                // The rebuilt entry is " ," followed by each item and a comma, and the put adds
                // the closing space. This is the same shape the default above has. Since every
                // item came from a split on commas, no item contains a comma, so index i + 1 of a
                // later split is item i again.
                String result = " ,";
                for (int i = 0; i < 20; i++) result = result + items[i] + ",";
                editor.putString("d" + w, result + " ");
            }
            // The w key is removed whether or not it had content, so running the method a second
            // time finds nothing to merge and cannot append the same week twice.
            editor.remove("w" + w);
        }
        // One commit covers all 1500 week numbers. Until it runs, the removals and merged d values
        // exist only in the editor.
        editor.commit();
    }

    //clear planner data for both new and old versions
    public void clearPlannerData(Context context){
        // Removes every planner key that importBackup can restore, so an import starts from an
        // empty planner and does not mix with old values. The commit at the end happens before
        // importBackup queues any restored value, so the clear is saved even if parsing throws
        // later. Mode 0 is Context.MODE_PRIVATE. A handle already set by a caller is kept as it
        // is.
        if(prefs == null){
            prefs = context.getSharedPreferences("UserDB", 0);
        }
        if(editor == null){
            editor = prefs.edit();
        }
        //clear strings that aren't in wXX or dXX format
        editor.remove("classNames");
        editor.remove("classZoomLink");
        editor.remove("classStandards");
        editor.remove("classColorInt");
        editor.remove("dayStatus");
        editor.remove("classVisibility");
        editor.remove("startDay");
        editor.remove("useTwoWeeks");
        editor.remove("twoWeekIntString");
        editor.remove("firstDayOfClass");
        editor.remove("lastDayOfClass");
        editor.remove("holidays");

        //clear new template values
        for(int k = 0; k < 5; k++){
            // Template slots 0 to 4 match the five title and data pairs that exportBackup writes
            // and that the Version 10 and 11 readers restore.
            editor.remove("lTemplateTitle" + k);
            editor.remove("lTemplateData" + k);
        }
        //clear the subclasses
        for (int j = 0; j < 5; j++) {
            // The number of ssc children comes from the stored sc value. The removal below is only
            // queued, so prefs still returns the old value at this point and the count is taken
            // before anything is committed.
            String scString = prefs.getString("sc" + j, "");
            if (!scString.equals("")){
                editor.remove("sc" + j);
                // Children are the "|"-separated parts beyond the first three. "a|b|c|d|e" has 5
                // parts, so ssc j-0 and ssc j-1 are removed. A value with three parts or fewer
                // gives a count of zero or less, and nothing is removed. split also drops trailing
                // empty parts, so "a|b|c|d|" counts as 4 parts and one child. exportBackup and
                // importBackup count children the same way.
                int numSubclasses = scString.split("\\|").length - 3;
                for (int p = 0; p < numSubclasses; p++) {
                    editor.remove("ssc" + j + "-" + p);
                }
            }
        }

        //20 regular classes: class times
        for(int k = 0; k < 20; k++){
            // There are 20 classes, 0 to 19. Each has a first and a second start time, end time
            // and days value, which are the six values each class block of a backup file holds.
            editor.remove("classStartTime" + (k));
            editor.remove("classEndTime" + (k));
            editor.remove("classDays" + (k));
            editor.remove("classStartTime2-" + (k));
            editor.remove("classEndTime2-" + (k));
            editor.remove("classDays2-" + (k));
        }

        // 1835 lesson slots (ClassCalendar.dayCount), the same range exportBackup writes. w keys
        // are left for migrateLegacyWeeks.
        for(int l = 0; l < 1835; l++) {
            // The keys s, d and hw share the lesson number l. For example, "s12", "d12" and "hw12"
            // all belong to lesson 12, and importBackup builds its keys the same way from the
            // number line of each record.
            if (prefs.contains("s" + l)) {
                editor.remove("s" + l);
            }
            if (prefs.contains("d" + l)) {
                editor.remove("d" + l);
            }
            if (prefs.contains("hw" + l)) {
                editor.remove("hw" + l);
            }
        }
        // After this commit the editor has nothing pending, so the puts of the import branch that
        // follows are the only changes saved by that branch's own commit.
        editor.commit();
    }

    //import planner backup
    public void importBackup(Context context, String path){
        // Reads the whole file into an array of lines and picks a layout by the version text on
        // the second line. It then restores values from fixed positions in that layout. Most
        // values are put only when their line is non-empty, so a blank line leaves the key absent
        // after the clear. Both handles are set here, before any branch calls clearPlannerData or
        // migrateLegacyWeeks.
        if(prefs == null){
            prefs = context.getSharedPreferences("UserDB", 0);
        }
        if(editor == null){
            editor = prefs.edit();
        }

        File file = new File(path);
        // A missing path only shows a toast and changes no preference.
        if(file.exists()){
            // The first pass only counts lines so the array can be sized. If it throws an
            // IOException, the count goes back to 0 and the array has just the two spare slots.
            int lineCount = 0;
            // try-with-resources closes each reader, also when readLine throws, so the second pass
            // opens the file fresh from its first line.
            try (BufferedReader bReader = new BufferedReader(new FileReader(file))) {
                while (bReader.readLine() != null) {
                    lineCount++;
                }
            } catch (IOException e) {
                e.printStackTrace();
                lineCount = 0;
            }

            int c = 0;
            // The two slots after the last line stay null. lineCount, and not the array length,
            // bounds the lesson loops below: each of them reads records from index up to
            // lineCount.
            String[] backupContents = new String[lineCount + 2];
            try (BufferedReader bReader = new BufferedReader(new FileReader(file))) {
                String line = bReader.readLine();
                while (line != null) {
                    // Line c of the file goes into slot c, so slot 0 is the title line and slot 1
                    // is the version line. An IOException during this pass leaves the slots not
                    // yet filled as null.
                    backupContents[c] = line;
                    c++;
                    line = bReader.readLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the text before the first comma is compared, so "Class Planner Version 11,x"
            // still matches Version 11. The names are compared with equals, so "Class Planner
            // Version 1" does not match a Version 10 or Version 11 line.
            String version = backupContents[1].split(",")[0];
            if (version.equals("Class Planner Version 11")){
                //Version 11 update (multiple templates)
                clearPlannerData(context);
                // The Version 11 layout is the one exportBackup writes. Slot 2 is classNames, 3 is
                // unused, 4 classZoomLink, 5 the two-week flag, 6 twoWeekIntString, 7
                // classStandards, 8 classColorInt, 9 dayStatus, 10 classVisibility, 11 holidays
                // and 12 pdfHeaderText. Slots 13 to 22 hold the template pairs, 23 is blank, and
                // the subclass blocks start at 24.
                int index = 2;
                if (!backupContents[index].equals("")) {
                    editor.putString("classNames", backupContents[index]);
                }
                // exportBackup always writes slot 3 as an empty line, so it is stepped over
                // without being read.
                index++; //3
                index++; //4
                if (!backupContents[index].equals("")) {
                    editor.putString("classZoomLink", backupContents[index]);
                }
                index++; //5
                // Only the exact text "true" sets the flag. "false" or any other text leaves the
                // key absent, as clearPlannerData left it.
                if (backupContents[index].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                index++; //6
                if (!backupContents[index].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[index]);
                }
                index++; //7
                if (!backupContents[index].equals("")) {
                    editor.putString("classStandards", backupContents[index]);
                }
                index++; //8
                if (!backupContents[index].equals("")) {
                    editor.putString("classColorInt", backupContents[index]);
                }
                index++; //9
                if (!backupContents[index].equals("")) {
                    editor.putString("dayStatus", backupContents[index]);
                }
                index++; //10
                if (!backupContents[index].equals("")) {
                    editor.putString("classVisibility", backupContents[index]);
                }
                index++; //11
                if (!backupContents[index].equals("")) {
                    editor.putString("holidays", backupContents[index]);
                }
                index++; //12
                if (!backupContents[index].equals("")) {
                    editor.putString("pdfHeaderText", backupContents[index]);
                }
                index++; //13
                //Parse 5 lTemplates into prefs
                for(int k = 0; k < 5; k++){
                    // Slot 13 + 2k holds the title of template k and slot 14 + 2k holds its data,
                    // so k = 4 reads slots 21 and 22.
                    if (!backupContents[index + k * 2].equals("")) {
                        editor.putString("lTemplateTitle" + k, backupContents[index + k * 2]);
                    }
                    if (!backupContents[index + 1 + k * 2].equals("")) {
                        editor.putString("lTemplateData" + k, backupContents[index + 1 + k * 2]);
                    }
                }
                // Ten template lines plus the blank line that exportBackup writes after them: 13 +
                // 11 = 24, the first subclass block.
                index += 11;
                //Parsed 5 lTemplates

                //Parse the sc values
                for(int k = 0; k < 5; k++){
                    // At this point index always sits on the sc line of block k. An empty sc line
                    // starts a two-line block made of that empty line and a blank line. A filled
                    // sc line is followed by its ssc lines and then a blank line, which is what
                    // exportBackup writes.
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        // The child count is taken from the same line text that exportBackup
                        // counted when writing, so the reader consumes exactly the ssc lines that
                        // were written. For example, "a|b|c|d|e" means two child lines.
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    // Steps past the last line read, which is the sc line or the last ssc line,
                    // and then past the blank line. Trace: with sc at 24 and two children, the
                    // children sit at 25 and 26. index ends at 26, and adding 2 gives 28, the next
                    // block.
                    index += 2;
                }
                // Each class block is 8 lines: a "Class n" label at index + 8j, six values at
                // offsets 1 to 6, and a blank line at offset 7. The label is never read. Class 0's
                // values sit at index + 1 to index + 6, and class 19's at index + 153 to index +
                // 158.
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                // 20 blocks of 8 lines make 160. The extra blank line that exportBackup writes
                // before the lessons makes 161, so index now points at the first lesson number.
                index += 161;
                // Each lesson record is 5 lines: number, s text, d text, hw text and a blank line.
                // Integer division drops a trailing partial record. For example, with lineCount -
                // index = 12, two records are read and the last 2 lines are ignored.
                for (int j = 0; j < ((lineCount - index) / 5); j++) {
                    if (!backupContents[index + 1 + (j * 5)].equals("")) {
                        // The key suffix is the lesson number as written in the file, not the
                        // record's position, because exportBackup skips empty lessons. For
                        // example, record 0 with number line "42" fills s42.
                        editor.putString("s" + backupContents[index + 0 + (j * 5)], backupContents[index + 1 + (j * 5)]);
                    }
                    if (!backupContents[index + 2 + (j * 5)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 5)], backupContents[index + 2 + (j * 5)]);
                    }
                    if (!backupContents[index + 3 + (j * 5)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 5)], backupContents[index + 3 + (j * 5)]);
                    }
                }
                // A single commit saves everything restored. Version 11 files carry no w entries,
                // so no migration follows.
                editor.commit();
            } else if (version.equals("Class Planner Version 10")){
                //Version 10 update (multiple templates)
                clearPlannerData(context);
                // Version 10 layout: slot 2 is classNames, 3 and 5 are unread, 4 classZoomLink, 6
                // and 7 the first and last day of class, 8 the two-week flag, 9 twoWeekIntString,
                // 10 classStandards, 11 classColorInt, 12 dayStatus, 13 classVisibility, 14
                // holidays and 15 pdfHeaderText. Slots 16 to 25 hold the template pairs, 26 is
                // skipped, and the subclass blocks start at 27.
                int index = 2;
                if (!backupContents[index].equals("")) {
                    editor.putString("classNames", backupContents[index]);
                }
                index++; //3
                index++; //4
                if (!backupContents[index].equals("")) {
                    editor.putString("classZoomLink", backupContents[index]);
                }
                index++; //5
                //FIRST DAY OF CLASS
                index++; //6
                if (!backupContents[index].equals("")) {
                    // A value with a decimal point is parsed as a double, multiplied by 1000 and
                    // cast, which truncates: "12.3456" becomes 12345. A whole number is stored
                    // unchanged. Text that is not a number throws NumberFormatException. That
                    // exception is not caught in this method, and by then clearPlannerData has
                    // already committed.
                    if(backupContents[index].contains(".")){
                        Double a = Double.parseDouble(backupContents[index]);
                        editor.putLong("firstDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("firstDayOfClass", Long.parseLong(backupContents[index]));
                    }
                }
                index++; //7
                //LAST DAY OF CLASS
                if (!backupContents[index].equals("")) {
                    // This uses the same conversion as the first day: "7" stays 7 and "7.5"
                    // becomes 7500.
                    if(backupContents[index].contains(".")){
                        Double a = Double.parseDouble(backupContents[index]);
                        editor.putLong("lastDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("lastDayOfClass", Long.parseLong(backupContents[index]));
                    }
                }
                index++; //8
                if (backupContents[index].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                index++; //9
                if (!backupContents[index].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[index]);
                }
                index++; //10
                if (!backupContents[index].equals("")) {
                    editor.putString("classStandards", backupContents[index]);
                }
                index++; //11
                if (!backupContents[index].equals("")) {
                    editor.putString("classColorInt", backupContents[index]);
                }
                index++; //12
                if (!backupContents[index].equals("")) {
                    editor.putString("dayStatus", backupContents[index]);
                }
                index++; //13
                if (!backupContents[index].equals("")) {
                    editor.putString("classVisibility", backupContents[index]);
                }
                index++; //14
                if (!backupContents[index].equals("")) {
                    editor.putString("holidays", backupContents[index]);
                }
                index++; //15
                if (!backupContents[index].equals("")) {
                    editor.putString("pdfHeaderText", backupContents[index]);
                }
                index++; //16
                //Parse 5 lTemplates into prefs
                for(int k = 0; k < 5; k++){
                    if (!backupContents[index + k * 2].equals("")) {
                        editor.putString("lTemplateTitle" + k, backupContents[index + k * 2]);
                    }
                    if (!backupContents[index + 1 + k * 2].equals("")) {
                        editor.putString("lTemplateData" + k, backupContents[index + 1 + k * 2]);
                    }
                }
                // 16 + 11 = 27: ten template lines plus one skipped line.
                index += 11;
                //Parsed 5 lTemplates

                //Parse the sc values
                for(int k = 0; k < 5; k++){
                    // From slot 27 on, the subclass blocks have the same two-line or
                    // children-plus-two-line shape as in Version 11.
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                // After the 161 class and spacer lines, the lesson records begin. With subclass
                // blocks that each hold only the two-line empty form, this is 27 + 10 + 161 = 198.
                index += 161;
                // These are the same 5-line lesson records as in Version 11.
                for (int j = 0; j < ((lineCount - index) / 5); j++) {
                    if (!backupContents[index + 1 + (j * 5)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 5)], backupContents[index + 1 + (j * 5)]);
                        // Each value that is stored is also logged at error level with its lesson
                        // number, once per put.
                        Log.e("TAPRO33", backupContents[index + 0 + (j * 5)] + " - " + backupContents[index + 1 + (j * 5)]);
                    }
                    if (!backupContents[index + 2 + (j * 5)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 5)], backupContents[index + 2 + (j * 5)]);
                        Log.e("TAPRO33", backupContents[index + 0 + (j * 5)] + " - " + backupContents[index + 2 + (j * 5)]);
                    }
                    if (!backupContents[index + 3 + (j * 5)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 5)], backupContents[index + 3 + (j * 5)]);
                        Log.e("TAPRO33", backupContents[index + 0 + (j * 5)] + " - " + backupContents[index + 3 + (j * 5)]);
                    }
                }
                // This layout has no w entries, so no migration follows.
                editor.commit();
            } else if (version.equals("Class Planner Version 9")){
                //Version 9 update
                clearPlannerData(context);
                // Version 9 has the same slots as Version 10 through slot 15. Slot 16 then holds a
                // single lessonTemplateText in place of five template pairs, slot 17 is skipped,
                // and the subclass blocks start at 18.
                int index = 2;
                if (!backupContents[index].equals("")) {
                    editor.putString("classNames", backupContents[index]);
                }
                index++; //3
                index++; //4
                if (!backupContents[index].equals("")) {
                    editor.putString("classZoomLink", backupContents[index]);
                }
                index++; //5
                //FIRST DAY OF CLASS
                index++; //6
                if (!backupContents[index].equals("")) {
                    if(backupContents[index].contains(".")){
                        Double a = Double.parseDouble(backupContents[index]);
                        editor.putLong("firstDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("firstDayOfClass", Long.parseLong(backupContents[index]));
                    }
                }
                index++; //7
                //LAST DAY OF CLASS
                if (!backupContents[index].equals("")) {
                    if(backupContents[index].contains(".")){
                        Double a = Double.parseDouble(backupContents[index]);
                        editor.putLong("lastDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("lastDayOfClass", Long.parseLong(backupContents[index]));
                    }
                }
                index++; //8
                if (backupContents[index].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                index++; //9
                if (!backupContents[index].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[index]);
                }
                index++; //10
                if (!backupContents[index].equals("")) {
                    editor.putString("classStandards", backupContents[index]);
                }
                index++; //11
                if (!backupContents[index].equals("")) {
                    editor.putString("classColorInt", backupContents[index]);
                }
                index++; //12
                if (!backupContents[index].equals("")) {
                    editor.putString("dayStatus", backupContents[index]);
                }
                index++; //13
                if (!backupContents[index].equals("")) {
                    editor.putString("classVisibility", backupContents[index]);
                }
                index++; //14
                if (!backupContents[index].equals("")) {
                    editor.putString("holidays", backupContents[index]);
                }
                index++; //15
                if (!backupContents[index].equals("")) {
                    editor.putString("pdfHeaderText", backupContents[index]);
                }
                index++; //16
                if (!backupContents[index].equals("")) {
                    editor.putString("lessonTemplateText", backupContents[index]);
                }
                // 16 + 2 = 18 steps over the template line and the one skipped line after it.
                index += 2; //18

                //Parse the sc values
                for(int k = 0; k < 5; k++){
                    // The subclass blocks are read from slot 18 with the same stepping as the
                    // later versions.
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                // The same 161-line skip over the class blocks and the spacer line before the
                // lessons.
                index += 161;
                // These are 5-line lesson records as in Version 10 and 11, with no w line.
                for (int j = 0; j < ((lineCount - index) / 5); j++) {
                    if (!backupContents[index + 1 + (j * 5)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 5)], backupContents[index + 1 + (j * 5)]);
                    }
                    if (!backupContents[index + 2 + (j * 5)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 5)], backupContents[index + 2 + (j * 5)]);
                    }
                    if (!backupContents[index + 3 + (j * 5)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 5)], backupContents[index + 3 + (j * 5)]);
                    }
                }
                editor.commit();
            } else if (version.equals("Class Planner Version 8")){
                //Version 8 update
                clearPlannerData(context);
                // The Version 8 header matches Version 9 slot for slot, including
                // lessonTemplateText at 16 and the subclass blocks from 18. Only the lesson
                // records differ.
                int index = 2;
                if (!backupContents[index].equals("")) {
                    editor.putString("classNames", backupContents[index]);
                }
                index++; //3
                index++; //4
                if (!backupContents[index].equals("")) {
                    editor.putString("classZoomLink", backupContents[index]);
                }
                index++; //5
                //FIRST DAY OF CLASS
                index++; //6
                if (!backupContents[index].equals("")) {
                    if(backupContents[index].contains(".")){
                        Double a = Double.parseDouble(backupContents[index]);
                        editor.putLong("firstDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("firstDayOfClass", Long.parseLong(backupContents[index]));
                    }
                }
                index++; //7
                //LAST DAY OF CLASS
                if (!backupContents[index].equals("")) {
                    if(backupContents[index].contains(".")){
                        Double a = Double.parseDouble(backupContents[index]);
                        editor.putLong("lastDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("lastDayOfClass", Long.parseLong(backupContents[index]));
                    }
                }
                index++; //8
                if (backupContents[index].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                index++; //9
                if (!backupContents[index].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[index]);
                }
                index++; //10
                if (!backupContents[index].equals("")) {
                    editor.putString("classStandards", backupContents[index]);
                }
                index++; //11
                if (!backupContents[index].equals("")) {
                    editor.putString("classColorInt", backupContents[index]);
                }
                index++; //12
                if (!backupContents[index].equals("")) {
                    editor.putString("dayStatus", backupContents[index]);
                }
                index++; //13
                if (!backupContents[index].equals("")) {
                    editor.putString("classVisibility", backupContents[index]);
                }
                index++; //14
                if (!backupContents[index].equals("")) {
                    editor.putString("holidays", backupContents[index]);
                }
                index++; //15
                if (!backupContents[index].equals("")) {
                    editor.putString("pdfHeaderText", backupContents[index]);
                }
                index++; //16
                if (!backupContents[index].equals("")) {
                    editor.putString("lessonTemplateText", backupContents[index]);
                }
                index += 2; //18

                //Parse the sc values
                for(int k = 0; k < 5; k++){
                    // The subclass blocks start at slot 18, as in Version 9.
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                index += 161;
                // Version 8 lesson records are 6 lines: number, s, d, hw, w, and a line at offset
                // 5 that is never read. For example, with lineCount - index = 13, two records are
                // read and one line is left over.
                for (int j = 0; j < ((lineCount - index) / 6); j++) {
                    if (!backupContents[index + 1 + (j * 6)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 6)], backupContents[index + 1 + (j * 6)]);
                    }
                    if (!backupContents[index + 2 + (j * 6)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 6)], backupContents[index + 2 + (j * 6)]);
                    }
                    if (!backupContents[index + 3 + (j * 6)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 6)], backupContents[index + 3 + (j * 6)]);
                    }
                    if (!backupContents[index + 4 + (j * 6)].equals("")) {
                        // Week text is put under a w key by lesson number. After the commit,
                        // migrateLegacyWeeks folds it into the d entry with the same number.
                        editor.putString("w" + backupContents[index + 0 + (j * 6)], backupContents[index + 4 + (j * 6)]);
                    }
                }
                // The commit must come before migrating: migrateLegacyWeeks reads through prefs,
                // which does not see puts still pending in the editor.
                editor.commit();
                // Appends each w entry to its d entry, removes the w keys and commits again.
                migrateLegacyWeeks();
            }else if (version.equals("Class Planner Version 7")){
                //Version 7 update
                clearPlannerData(context);
                // The Version 7 header matches Version 8 through slot 15 (pdfHeaderText) but has
                // no lessonTemplateText. Slot 16 is skipped and the subclass blocks start at 17.
                int index = 2;
                if (!backupContents[index].equals("")) {
                    editor.putString("classNames", backupContents[index]);
                }
                index++; //3
                index++; //4
                if (!backupContents[index].equals("")) {
                    editor.putString("classZoomLink", backupContents[index]);
                }
                index++; //5
                //FIRST DAY OF CLASS
                index++; //6
                if (!backupContents[index].equals("")) {
                    if(backupContents[index].contains(".")){
                        Double a = Double.parseDouble(backupContents[index]);
                        editor.putLong("firstDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("firstDayOfClass", Long.parseLong(backupContents[index]));
                    }
                }
                index++; //7
                //LAST DAY OF CLASS
                if (!backupContents[index].equals("")) {
                    if(backupContents[index].contains(".")){
                        Double a = Double.parseDouble(backupContents[index]);
                        editor.putLong("lastDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("lastDayOfClass", Long.parseLong(backupContents[index]));
                    }
                }
                index++; //8
                if (backupContents[index].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                index++; //9
                if (!backupContents[index].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[index]);
                }
                index++; //10
                if (!backupContents[index].equals("")) {
                    editor.putString("classStandards", backupContents[index]);
                }
                index++; //11
                if (!backupContents[index].equals("")) {
                    editor.putString("classColorInt", backupContents[index]);
                }
                index++; //12
                if (!backupContents[index].equals("")) {
                    editor.putString("dayStatus", backupContents[index]);
                }
                index++; //13
                if (!backupContents[index].equals("")) {
                    editor.putString("classVisibility", backupContents[index]);
                }
                index++; //14
                if (!backupContents[index].equals("")) {
                    editor.putString("holidays", backupContents[index]);
                }
                index++; //15
                if (!backupContents[index].equals("")) {
                    editor.putString("pdfHeaderText", backupContents[index]);
                }
                index += 2; //17

                //Parse the sc values
                for(int k = 0; k < 5; k++){
                    // The subclass blocks are read from slot 17.
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                index += 161;
                // These are 6-line records with a w line at offset 4, as in Version 8.
                for (int j = 0; j < ((lineCount - index) / 6); j++) {
                    if (!backupContents[index + 1 + (j * 6)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 6)], backupContents[index + 1 + (j * 6)]);
                    }
                    if (!backupContents[index + 2 + (j * 6)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 6)], backupContents[index + 2 + (j * 6)]);
                    }
                    if (!backupContents[index + 3 + (j * 6)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 6)], backupContents[index + 3 + (j * 6)]);
                    }
                    if (!backupContents[index + 4 + (j * 6)].equals("")) {
                        editor.putString("w" + backupContents[index + 0 + (j * 6)], backupContents[index + 4 + (j * 6)]);
                    }
                }
                // The w entries must be committed before migrateLegacyWeeks reads them through
                // prefs.
                editor.commit();
                migrateLegacyWeeks();
            } else if (version.equals("Class Planner Version 6")){
                //Version 6 update
                clearPlannerData(context);
                // Version 6 uses fixed slots: 2 classNames, 3 classZoomLink, 4 unread, 5 and 6 the
                // first and last day, 7 the two-week flag, 8 twoWeekIntString, 9 classStandards,
                // 10 classColorInt, 11 dayStatus, 12 classVisibility, 13 holidays, 14
                // pdfHeaderText and 15 unread.
                if (!backupContents[2].equals("")) {
                    editor.putString("classNames", backupContents[2]);
                }
                if (!backupContents[3].equals("")) {
                    editor.putString("classZoomLink", backupContents[3]);
                }
                if (!backupContents[5].equals("")) {
                    // This follows the same decimal rule as the later versions: "3.25" becomes
                    // 3250.
                    if(backupContents[5].contains(".")){
                        Double a = Double.parseDouble(backupContents[5]);
                        editor.putLong("firstDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("firstDayOfClass", Long.parseLong(backupContents[5]));
                    }
                }
                if (!backupContents[6].equals("")) {
                    if(backupContents[6].contains(".")){
                        Double a = Double.parseDouble(backupContents[6]);
                        editor.putLong("lastDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("lastDayOfClass", Long.parseLong(backupContents[6]));
                    }
                }
                if (backupContents[7].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                if (!backupContents[8].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[8]);
                }
                if (!backupContents[9].equals("")) {
                    editor.putString("classStandards", backupContents[9]);
                }
                if (!backupContents[10].equals("")) {
                    editor.putString("classColorInt", backupContents[10]);
                }
                if (!backupContents[11].equals("")) {
                    editor.putString("dayStatus", backupContents[11]);
                }
                if (!backupContents[12].equals("")) {
                    editor.putString("classVisibility", backupContents[12]);
                }
                if (!backupContents[13].equals("")) {
                    editor.putString("holidays", backupContents[13]);
                }
                if (!backupContents[14].equals("")) {
                    editor.putString("pdfHeaderText", backupContents[14]);
                }


                //Parse the sc values
                int index = 16;
                // The subclass blocks start at 16, one line after the unread slot that follows
                // pdfHeaderText.
                for(int k = 0; k < 5; k++){
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                index += 161;
                // remaining counts from the first lesson line to one past the end. It is only
                // logged; the loop bound below uses lineCount - index. For example, with lineCount
                // = index + 12 it logs 13 and then 2.
                int remaining = lineCount - index + 1;
                Log.e("DAMM", "" + remaining);
                Log.e("DAMM", "" + remaining / 6);
                // These are 6-line records, as in Versions 7 and 8.
                for (int j = 0; j < ((lineCount - index) / 6); j++) {
                    if (!backupContents[index + 1 + (j * 6)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 6)], backupContents[index + 1 + (j * 6)]);
                    }
                    if (!backupContents[index + 2 + (j * 6)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 6)], backupContents[index + 2 + (j * 6)]);
                    }
                    if (!backupContents[index + 3 + (j * 6)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 6)], backupContents[index + 3 + (j * 6)]);
                    }
                    if (!backupContents[index + 4 + (j * 6)].equals("")) {
                        editor.putString("w" + backupContents[index + 0 + (j * 6)], backupContents[index + 4 + (j * 6)]);
                    }
                }
                editor.commit();
                // Folds the committed w entries into their d entries.
                migrateLegacyWeeks();
            } else if (version.equals("Class Planner Version 5")){
                //Version 5 update
                clearPlannerData(context);
                // Version 5 slots: 2 classNames, 3 startDay, 4 and 5 the first and last day, 6 the
                // two-week flag, 7 twoWeekIntString, 8 classStandards, 9 classColorInt, 10
                // dayStatus, 11 classVisibility, 12 holidays, 13 pdfHeaderText and 14 unread, with
                // the subclass blocks from 15. Unlike the other values, startDay is put even when
                // its line is empty, so an empty line stores an empty string rather than leaving
                // the key absent.
                if (!backupContents[2].equals("")) {
                    editor.putString("classNames", backupContents[2]);
                }
                //NO ZOOM LINK FOR THIS VERSION
                editor.putString("startDay", backupContents[3]);
                if (!backupContents[4].equals("")) {
                    if(backupContents[4].contains(".")){
                        Double a = Double.parseDouble(backupContents[4]);
                        editor.putLong("firstDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("firstDayOfClass", Long.parseLong(backupContents[4]));
                    }
                }
                if (!backupContents[5].equals("")) {
                    if(backupContents[5].contains(".")){
                        Double a = Double.parseDouble(backupContents[5]);
                        editor.putLong("lastDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("lastDayOfClass", Long.parseLong(backupContents[5]));
                    }
                }
                if (backupContents[6].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                if (!backupContents[7].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[7]);
                }
                if (!backupContents[8].equals("")) {
                    editor.putString("classStandards", backupContents[8]);
                }
                if (!backupContents[9].equals("")) {
                    editor.putString("classColorInt", backupContents[9]);
                }
                if (!backupContents[10].equals("")) {
                    editor.putString("dayStatus", backupContents[10]);
                }
                if (!backupContents[11].equals("")) {
                    editor.putString("classVisibility", backupContents[11]);
                }
                if (!backupContents[12].equals("")) {
                    editor.putString("holidays", backupContents[12]);
                }
                if (!backupContents[13].equals("")) {
                    editor.putString("pdfHeaderText", backupContents[13]);
                }


                //Parse the sc values
                int index = 15;
                // The subclass blocks are read from slot 15.
                for(int k = 0; k < 5; k++){
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                index += 161;
                // These are 6-line records with a w line, as in Versions 6 to 8.
                for (int j = 0; j < ((lineCount - index) / 6); j++) {
                    if (!backupContents[index + 1 + (j * 6)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 6)], backupContents[index + 1 + (j * 6)]);
                    }
                    if (!backupContents[index + 2 + (j * 6)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 6)], backupContents[index + 2 + (j * 6)]);
                    }
                    if (!backupContents[index + 3 + (j * 6)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 6)], backupContents[index + 3 + (j * 6)]);
                    }
                    if (!backupContents[index + 4 + (j * 6)].equals("")) {
                        editor.putString("w" + backupContents[index + 0 + (j * 6)], backupContents[index + 4 + (j * 6)]);
                    }
                }
                editor.commit();
                // Folds the committed w entries into their d entries.
                migrateLegacyWeeks();
            } else if (version.equals("Class Planner Version 4")){
                //Version 4 update
                clearPlannerData(context);
                // Version 4 matches Version 5 without pdfHeaderText. Slots 2 to 12 carry the same
                // keys, slot 13 is unread, and the subclass blocks start at 14. startDay at slot 3
                // is again stored even when empty.
                if (!backupContents[2].equals("")) {
                    editor.putString("classNames", backupContents[2]);
                }
                //NO ZOOM LINK FOR THIS VERSION
                editor.putString("startDay", backupContents[3]);
                if (!backupContents[4].equals("")) {
                    if(backupContents[4].contains(".")){
                        Double a = Double.parseDouble(backupContents[4]);
                        editor.putLong("firstDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("firstDayOfClass", Long.parseLong(backupContents[4]));
                    }
                }
                if (!backupContents[5].equals("")) {
                    if(backupContents[5].contains(".")){
                        Double a = Double.parseDouble(backupContents[5]);
                        editor.putLong("lastDayOfClass", (long)(a * 1000));
                    } else{
                        editor.putLong("lastDayOfClass", Long.parseLong(backupContents[5]));
                    }
                }
                if (backupContents[6].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                if (!backupContents[7].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[7]);
                }
                if (!backupContents[8].equals("")) {
                    editor.putString("classStandards", backupContents[8]);
                }
                if (!backupContents[9].equals("")) {
                    editor.putString("classColorInt", backupContents[9]);
                }
                if (!backupContents[10].equals("")) {
                    editor.putString("dayStatus", backupContents[10]);
                }
                if (!backupContents[11].equals("")) {
                    editor.putString("classVisibility", backupContents[11]);
                }
                if (!backupContents[12].equals("")) {
                    editor.putString("holidays", backupContents[12]);
                }

                //Parse the sc values
                int index = 14;
                // The subclass blocks are read from slot 14.
                for(int k = 0; k < 5; k++){
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                index += 161;
                // These are 6-line records with a w line at offset 4.
                for (int j = 0; j < ((lineCount - index) / 6); j++) {
                    if (!backupContents[index + 1 + (j * 6)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 6)], backupContents[index + 1 + (j * 6)]);
                    }
                    if (!backupContents[index + 2 + (j * 6)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 6)], backupContents[index + 2 + (j * 6)]);
                    }
                    if (!backupContents[index + 3 + (j * 6)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 6)], backupContents[index + 3 + (j * 6)]);
                    }
                    if (!backupContents[index + 4 + (j * 6)].equals("")) {
                        editor.putString("w" + backupContents[index + 0 + (j * 6)], backupContents[index + 4 + (j * 6)]);
                    }
                }
                editor.commit();
                migrateLegacyWeeks();
            } else if (version.equals("Class Planner Version 3")){
                //Version 3 update
                clearPlannerData(context);
                // Version 3 has no first or last day of class. The slots are 2 classNames, 3
                // startDay, 4 the two-week flag, 5 twoWeekIntString, 6 classStandards, 7
                // classColorInt, 8 dayStatus, 9 classVisibility, 10 holidays and 11 unread, with
                // the subclass blocks from 12.
                if (!backupContents[2].equals("")) {
                    editor.putString("classNames", backupContents[2]);
                }
                //NO ZOOM LINK FOR THIS VERSION
                editor.putString("startDay", backupContents[3]);
                if (backupContents[4].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                if (!backupContents[5].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[5]);
                }
                if (!backupContents[6].equals("")) {
                    editor.putString("classStandards", backupContents[6]);
                }
                if (!backupContents[7].equals("")) {
                    editor.putString("classColorInt", backupContents[7]);
                }
                if (!backupContents[8].equals("")) {
                    editor.putString("dayStatus", backupContents[8]);
                }
                if (!backupContents[9].equals("")) {
                    editor.putString("classVisibility", backupContents[9]);
                }
                if (!backupContents[10].equals("")) {
                    editor.putString("holidays", backupContents[10]);
                }

                //Parse the sc values
                int index = 12;
                // The subclass blocks are read from slot 12.
                for(int k = 0; k < 5; k++){
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                index += 161;
                // These are 6-line records with a w line at offset 4.
                for (int j = 0; j < ((lineCount - index) / 6); j++) {
                    if (!backupContents[index + 1 + (j * 6)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 6)], backupContents[index + 1 + (j * 6)]);
                    }
                    if (!backupContents[index + 2 + (j * 6)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 6)], backupContents[index + 2 + (j * 6)]);
                    }
                    if (!backupContents[index + 3 + (j * 6)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 6)], backupContents[index + 3 + (j * 6)]);
                    }
                    if (!backupContents[index + 4 + (j * 6)].equals("")) {
                        editor.putString("w" + backupContents[index + 0 + (j * 6)], backupContents[index + 4 + (j * 6)]);
                    }
                }
                editor.commit();
                migrateLegacyWeeks();
            } else if (version.equals("Class Planner Version 2")){
                //Version 2 update
                clearPlannerData(context);
                // Version 2 is Version 3 without holidays. Slots 2 to 9 carry the same keys, slot
                // 10 is unread, and the subclass blocks start at 11.
                if (!backupContents[2].equals("")) {
                    editor.putString("classNames", backupContents[2]);
                }
                //NO ZOOM LINK FOR THIS VERSION
                editor.putString("startDay", backupContents[3]);
                if (backupContents[4].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                if (!backupContents[5].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[5]);
                }
                if (!backupContents[6].equals("")) {
                    editor.putString("classStandards", backupContents[6]);
                }
                if (!backupContents[7].equals("")) {
                    editor.putString("classColorInt", backupContents[7]);
                }
                if (!backupContents[8].equals("")) {
                    editor.putString("dayStatus", backupContents[8]);
                }
                if (!backupContents[9].equals("")) {
                    editor.putString("classVisibility", backupContents[9]);
                }
                int index = 11;
                // The subclass blocks are read from slot 11.
                for(int k = 0; k < 5; k++){
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                index += 161;
                // These are 6-line records with a w line at offset 4.
                for (int j = 0; j < ((lineCount - index) / 6); j++) {
                    if (!backupContents[index + 1 + (j * 6)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 6)], backupContents[index + 1 + (j * 6)]);
                    }
                    if (!backupContents[index + 2 + (j * 6)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 6)], backupContents[index + 2 + (j * 6)]);
                    }
                    if (!backupContents[index + 3 + (j * 6)].equals("")) {
                        editor.putString("hw" + backupContents[index + 0 + (j * 6)], backupContents[index + 3 + (j * 6)]);
                    }
                    if (!backupContents[index + 4 + (j * 6)].equals("")) {
                        editor.putString("w" + backupContents[index + 0 + (j * 6)], backupContents[index + 4 + (j * 6)]);
                    }
                }
                editor.commit();
                migrateLegacyWeeks();
            } else if (version.equals("Class Planner Version 1")) {
                //Version 1 update
                clearPlannerData(context);
                // Version 1 uses Version 2's slots, with two differences: slot 7 is stored under
                // another key, and its lesson records have no hw line.
                if (!backupContents[2].equals("")) {
                    editor.putString("classNames", backupContents[2]);
                }
                //NO ZOOM LINK FOR THIS VERSION
                editor.putString("startDay", backupContents[3]);
                if (backupContents[4].equals("true")) {
                    editor.putBoolean("useTwoWeeks", true);
                }
                if (!backupContents[5].equals("")) {
                    editor.putString("twoWeekIntString", backupContents[5]);
                }
                if (!backupContents[6].equals("")) {
                    editor.putString("classStandards", backupContents[6]);
                }
                if (!backupContents[7].equals("")) {
                    // Slot 7 goes to classColors here. Every later version stores that slot's
                    // value as classColorInt.
                    editor.putString("classColors", backupContents[7]);
                }
                if (!backupContents[8].equals("")) {
                    editor.putString("dayStatus", backupContents[8]);
                }
                if (!backupContents[9].equals("")) {
                    editor.putString("classVisibility", backupContents[9]);
                }
                //subclasses 0-4
                int index = 11;
                // The subclass blocks are read from slot 11, as in Version 2.
                for(int k = 0; k < 5; k++){
                    if(!backupContents[index].equals("")){
                        editor.putString("sc" + k, backupContents[index]);
                        int numSubclasses = backupContents[index].split("\\|").length - 3;
                        for(int p = 0; p < numSubclasses; p++){
                            index++;
                            if(!backupContents[index].equals("")){
                                editor.putString("ssc" + k + "-" + p, backupContents[index]);
                            }
                        }
                    }
                    index += 2;
                }
                //class times
                for (int j = 0; j < 20; j++) {
                    if (!backupContents[index + 1 + (j * 8)].equals("")) {
                        editor.putString("classStartTime" + j, backupContents[index + 1 + (j * 8)]);
                    }
                    if (!backupContents[index + 2 + (j * 8)].equals("")) {
                        editor.putString("classStartTime2-" + j, backupContents[index + 2 + (j * 8)]);
                    }
                    if (!backupContents[index + 3 + (j * 8)].equals("")) {
                        editor.putString("classEndTime" + j, backupContents[index + 3 + (j * 8)]);
                    }
                    if (!backupContents[index + 4 + (j * 8)].equals("")) {
                        editor.putString("classEndTime2-" + j, backupContents[index + 4 + (j * 8)]);
                    }
                    if (!backupContents[index + 5 + (j * 8)].equals("")) {
                        editor.putString("classDays" + j, backupContents[index + 5 + (j * 8)]);
                    }
                    if (!backupContents[index + 6 + (j * 8)].equals("")) {
                        editor.putString("classDays2-" + j, backupContents[index + 6 + (j * 8)]);
                    }
                }
                //first line of normal data
                index += 161;
                // Version 1 records are 5 lines: number, s, d, w and an unread line. There is no
                // hw line. For example, with lineCount - index = 10, two records are read.
                for (int j = 0; j < ((lineCount - index) / 5); j++) {
                    if (!backupContents[index + 1 + (j * 5)].equals("")) {
                        editor.putString("s" + backupContents[index + 0 + (j * 5)], backupContents[index + 1 + (j * 5)]);
                    }
                    if (!backupContents[index + 2 + (j * 5)].equals("")) {
                        editor.putString("d" + backupContents[index + 0 + (j * 5)], backupContents[index + 2 + (j * 5)]);
                    }
                    if (!backupContents[index + 3 + (j * 5)].equals("")) {
                        // The third line goes to w, not hw. migrateLegacyWeeks below folds it into
                        // d.
                        editor.putString("w" + backupContents[index + 0 + (j * 5)], backupContents[index + 3 + (j * 5)]);
                    }
                }
                editor.commit();
                migrateLegacyWeeks();
            } else {
                // An unrecognised version line changes nothing. Only the matching branches call
                // clearPlannerData, so the stored planner is left as it was.
                showToast(context, "Not a valid backup file.");
            }
        } else{
            // Neither toast path clears or writes any preference.
            showToast(context, "File does not exist.");
        }
    }

    /**
     * Writes the Version 11 layout, one value per line, which the first branch of importBackup
     * reads back. It reads only through prefs, so values still pending in an editor are not
     * exported, and it never uses the editor field.
     */
    public void exportBackup(Context context, String path) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("UserDB", 0);
        }
        // FileWriter replaces any existing file at the path. try-with-resources closes the writer
        // even when a write fails. An IOException is only printed, and no toast is shown.
        try (BufferedWriter b = new BufferedWriter(new FileWriter(new File(path)))) {
            // importBackup never checks this first line. The second line is the version text it
            // matches.
            b.write("Class Planner (v2)");
            b.newLine();
            b.write("Class Planner Version 11");
            b.newLine();
            // The trailing numbers in these comments count lines from 1, while importBackup counts
            // slots from 0, so //3 here is slot 2 there.
            b.write(prefs.getString("classNames", "")); //3
            b.newLine();
            b.write(""); //4, nothing here
            b.newLine();
            b.write(prefs.getString("classZoomLink", "")); //5
            b.newLine();
            // This is written as "true" or "false". The reader acts only on "true".
            b.write(String.valueOf(prefs.getBoolean("useTwoWeeks", false))); //6
            b.newLine();
            b.write(String.valueOf(prefs.getString("twoWeekIntString", ""))); //7
            b.newLine();
            b.write(prefs.getString("classStandards", "")); //8
            b.newLine();
            b.write(prefs.getString("classColorInt", "")); //9
            b.newLine();
            // When dayStatus is unset, this default is written out, so an import stores it as a
            // real value instead of leaving the key absent.
            b.write(prefs.getString("dayStatus", "false,true,true,true,true,true,false,")); //10
            b.newLine();
            // Likewise, when classVisibility is unset its default is exported and then restored as
            // a stored value.
            b.write(prefs.getString("classVisibility",
                    "true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")); //11
            b.newLine();
            b.write(prefs.getString("holidays", "")); //12
            b.newLine();
            b.write(prefs.getString("pdfHeaderText", "")); //13
            b.newLine();
            //Write the lessonTemplates
            for(int k = 0; k < 5; k++){
                String title = prefs.getString("lTemplateTitle" + k, "");
                // Line breaks become "#!" so each value stays on one line. A raw line break would
                // shift every later slot the reader counts. "\r\n" is replaced first so that it
                // becomes one marker rather than two.
                String data = prefs.getString("lTemplateData" + k, "").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
                b.write(title);
                b.newLine();
                b.write(data);
                b.newLine();
            }
            // This blank line follows the ten template lines. The reader's index += 11 steps over
            // it.
            b.newLine();
            //Write the subclasses
            for (int j = 0; j < 5; j++) {
                // The line breaks are replaced before splitting, so the child count comes from the
                // exact text that is written and later read back.
                String data = prefs.getString("sc" + j, "").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
                // An empty sc still takes one line, plus the blank line below. Every block
                // therefore has at least two lines, which keeps the reader's index += 2 aligned.
                if (data.equals("")){
                    b.write("");
                    b.newLine();
                } else{
                    String[] dataArray = data.split("\\|");
                    b.write(data);
                    b.newLine();
                    // Children are counted as clearPlannerData and importBackup count them: the
                    // parts beyond the first three. For example, "a|b|c|d" gives one child line.
                    int subclassAmt = dataArray.length - 3;
                    for (int p = 0; p < subclassAmt; p++) {
                        // A missing child is written as an empty line, so the number of lines
                        // still equals subclassAmt.
                        String subData = prefs.getString("ssc" + j + "-" + p, "").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
                        b.write(subData);
                        b.newLine();
                    }
                }
                b.newLine();
            }
            //Write the class times
            for (int j = 0; j < 20; j++) {
                // The label line keeps each class block at 8 lines. The reader skips it and reads
                // offsets 1 to 6.
                b.write("Class " + (j + 1));
                b.newLine();
                b.write(prefs.getString("classStartTime" + j, ""));
                b.newLine();
                b.write(prefs.getString("classStartTime2-" + j, ""));
                b.newLine();
                b.write(prefs.getString("classEndTime" + j, ""));
                b.newLine();
                b.write(prefs.getString("classEndTime2-" + j, ""));
                b.newLine();
                b.write(prefs.getString("classDays" + j, ""));
                b.newLine();
                b.write(prefs.getString("classDays2-" + j, ""));
                b.newLine();
                // This second newline in a row leaves the blank line that closes each 8-line
                // block.
                b.newLine();
            }
            //Write lesson descriptions and data
            b.newLine();
            // The blank line written just above makes the reader's skip 161 lines rather than 160.
            // w keys are not exported; only s, d and hw are.
            for (int j = 0; j < 1835; j++) {
                String lessonDescription = prefs.getString("s" + j, "");
                String lessonData = prefs.getString("d" + j, "");
                String homework = prefs.getString("hw" + j, "");
                // Each field gets the same three-step line-break replacement, so every record is
                // always exactly five lines.
                lessonDescription = lessonDescription.replace("\r\n", "#!");
                lessonDescription = lessonDescription.replace("\n", "#!");
                lessonDescription = lessonDescription.replace("\r", "#!");
                lessonData = lessonData.replace("\r\n", "#!");
                lessonData = lessonData.replace("\n", "#!");
                lessonData = lessonData.replace("\r", "#!");
                homework = homework.replace("\r\n", "#!");
                homework = homework.replace("\n", "#!");
                homework = homework.replace("\r", "#!");
                // Lessons with all three fields empty are skipped, which is why each record
                // carries its own number line.
                if (!lessonDescription.equals("") || !lessonData.equals("") || !homework.equals("")) {
                    // The number line comes first, then the description, data, homework and a
                    // blank line: the 5-line record that the Version 11 import reads.
                    b.write("" + j);
                    b.newLine();
                    b.write(lessonDescription);
                    b.newLine();
                    b.write(lessonData);
                    b.newLine();
                    b.write(homework);
                    b.newLine();
                    b.newLine();
                }
            }

            b.flush();
        } catch (IOException e) {
            // A failed write leaves the file holding whatever was written before the failure. No
            // preference is changed either way.
            e.printStackTrace();
        }
    }

    // utility
    public void showToast(Context context, String s) {
        // Builds the toast from the application context of the given context and shows it with
        // Toast.LENGTH_LONG. As with any Toast, this needs a thread with a Looper, such as the
        // main thread, so importBackup's messages rely on being called from one.
        Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_LONG).show();
    }
}
