package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.classplanner2.IndividualDayView;

/**
 * Popup menu for one row of the day view. position is the row, mapped through visibleClassIndices to the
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
			view.copyStandard = view.standardTexts[view.visibleClassIndices[position]];
			view.copyHomework = view.homeworkTexts[view.visibleClassIndices[position]];
			view.copyLessonNote = view.lessonNotesTexts[view.visibleClassIndices[position]];
		}
		// Paste and Delete overwrite all three texts, then save and refresh the day.
		if (item.getItemId() == 1) {  //If the Paste option is selected
			view.standardTexts[view.visibleClassIndices[position]] = view.copyStandard;
			view.homeworkTexts[view.visibleClassIndices[position]] = view.copyHomework;
			view.lessonNotesTexts[view.visibleClassIndices[position]] = view.copyLessonNote;
			view.saveDayData();
			view.refreshClassList();
		}
		// Each Add option sets createType before opening the dialog for this class.
		if (item.getItemId() == 2) {  //If the Add Announcement option is selected
			view.createType = "announcement";
			view.showCreateDialog(view.visibleClassIndices[position]);
		}
		if (item.getItemId() == 3) {  //If the Add Assignment option is selected
			view.createType = "assignment";
			view.showCreateDialog(view.visibleClassIndices[position]);
		}
		if (item.getItemId() == 4) {  //If the Add Question option is selected
			view.createType = "question";
			view.showCreateDialog(view.visibleClassIndices[position]);
		}
		if (item.getItemId() == 5) {  //If the Delete option is selected
			view.standardTexts[view.visibleClassIndices[position]] = "";
			view.homeworkTexts[view.visibleClassIndices[position]] = "";
			view.lessonNotesTexts[view.visibleClassIndices[position]] = "";
			view.saveDayData();
			view.refreshClassList();
		}
		// Every item counts as handled.
		return true;
	}
}
