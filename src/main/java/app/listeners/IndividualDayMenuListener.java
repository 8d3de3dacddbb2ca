package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.classplanner2.IndividualDayView;

/**
 * Popup menu for one row of the day view. position is the row, mapped through classOrder to the
 * class index.
 */
public class IndividualDayMenuListener implements PopupMenu.OnMenuItemClickListener
{
	public final IndividualDayView view;
	public final int position;

	public IndividualDayMenuListener(IndividualDayView view, int position)
	{
		this.view = view;
		this.position = position;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Copy keeps the three texts in the view without saving.
		if (item.getItemId() == 0) {  //If the Copy option is selected
			view.copiedLesson = view.lessonTexts[view.classOrder[position]];
			view.copiedHomework = view.homeworkTexts[view.classOrder[position]];
			view.copiedNote = view.noteTexts[view.classOrder[position]];
		}
		// Paste and Delete overwrite all three texts, then save and refresh the day.
		if (item.getItemId() == 1) {  //If the Paste option is selected
			view.lessonTexts[view.classOrder[position]] = view.copiedLesson;
			view.homeworkTexts[view.classOrder[position]] = view.copiedHomework;
			view.noteTexts[view.classOrder[position]] = view.copiedNote;
			view.saveDayData();
			view.refreshDay();
		}
		// Each Add option sets addType before opening the dialog for this class.
		if (item.getItemId() == 2) {  //If the Add Announcement option is selected
			view.addType = "announcement";
			view.showAddDialog(view.classOrder[position]);
		}
		if (item.getItemId() == 3) {  //If the Add Assignment option is selected
			view.addType = "assignment";
			view.showAddDialog(view.classOrder[position]);
		}
		if (item.getItemId() == 4) {  //If the Add Question option is selected
			view.addType = "question";
			view.showAddDialog(view.classOrder[position]);
		}
		if (item.getItemId() == 5) {  //If the Delete option is selected
			view.lessonTexts[view.classOrder[position]] = "";
			view.homeworkTexts[view.classOrder[position]] = "";
			view.noteTexts[view.classOrder[position]] = "";
			view.saveDayData();
			view.refreshDay();
		}
		// Every item counts as handled.
		return true;
	}
}
