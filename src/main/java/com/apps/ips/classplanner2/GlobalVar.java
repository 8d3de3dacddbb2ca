package com.apps.ips.classplanner2;

import android.app.Application;

/**
 * The activities cast getApplicationContext() to this class, so it must be the manifest's
 * application class.
 */
public class GlobalVar extends Application { //holds variables that can be accessed by any activity/class.  Include in manifest

    public boolean ready, loggedIn;
    public String store; //"SS", "Amazon", or "Google"

    /**
     * A null argument throws when it is unboxed into loggedIn.
     */
    public void setLoggedIn(Boolean aBoolean){
        loggedIn = aBoolean;   //set boolean here as true or false

    }
}
