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
        // postType other than "announcement" runs AssignmentTask.
        view.selectedIndex = which;
        if(view.postType.equals("announcement")) {
            view.new AnnouncementTask().execute("hi", null, null);
        }
        else if(view.postType.equals("assignment")){
            view.new AssignmentTask().execute("hi", null, null);
        }
        else{
            view.new AssignmentTask().execute("hi", null, null);
        }
    }
}
