package com.apps.ips.classplanner2;

import android.content.DialogInterface;

public class IndividualDayClickListener implements DialogInterface.OnClickListener {
    public final IndividualDayView view;
    public IndividualDayClickListener(IndividualDayView externalClass){
        view = externalClass;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is stored before the task starts so the task can read the chosen item. Any
        // createType other than "announcement" runs CreateAssignmentTask.
        view.selectedCourseIndex = which;
        if(view.createType.equals("announcement")) {
            view.new CreateAnnouncementTask().execute("hi", null, null);
        }
        else if(view.createType.equals("assignment")){
            view.new CreateAssignmentTask().execute("hi", null, null);
        }
        else{
            view.new CreateAssignmentTask().execute("hi", null, null);
        }
    }
}
