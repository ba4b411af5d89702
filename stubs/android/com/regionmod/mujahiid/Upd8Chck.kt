// Stand-in for the outside update-check library com.regionmod.mujahiid (no registry serves it):
// only the one member the app calls. It checks nothing and says so in the log.
package com.regionmod.mujahiid

import android.app.Activity
import android.util.Log

object Upd8Chck {
    @JvmStatic
    fun chk(activity: Activity) {
        Log.i("Upd8Chck", "update check stand-in: nothing checked for ${activity.packageName}")
    }
}
