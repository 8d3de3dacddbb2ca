/*
 * Dialog button listener that starts an ACTION_VIEW intent for a fixed web address from the
 * IndividualClassView screen; the dialog and the pressed button are ignored.
 */
package listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.classplanner2.IndividualClassView;

/**
 * Opens the app's video tutorials, the same link as the main screen's Tutorials item.
 */
public class IndividualClassTutorialListener implements DialogInterface.OnClickListener {

    private final IndividualClassView view;

    public IndividualClassTutorialListener(IndividualClassView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tutorials.example/playlist"));
        view.startActivity(intent);
    }
}
