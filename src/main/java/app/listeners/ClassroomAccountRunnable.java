/*
 * Runnable that holds a SettingsGoogleClassroom screen and an account name, and when run passes
 * both to that class's static showToast method.
 */
package app.listeners;

import com.apps.ips.classplanner2.SettingsGoogleClassroom;

public class ClassroomAccountRunnable implements Runnable {

    public final SettingsGoogleClassroom classroom;
    public final String accountName;

    public ClassroomAccountRunnable(
            SettingsGoogleClassroom classroom,
            String accountName) {
        this.classroom = classroom;
        this.accountName = accountName;
    }

    @Override
    public void run() {
        SettingsGoogleClassroom.showToast(classroom, accountName);
    }
}
