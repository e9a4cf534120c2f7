/*
 * Stand-in for the uni-app x runtime's UTSAndroid: the host hands in the activity it runs, and the
 * "main" dispatcher posts work to the main thread.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UTSAndroid {
    private var activity: Activity? = null

    val appContext: Context?
        @JvmName("appContext") get() = activity?.applicationContext

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = activity

    /** Called by the host when its activity starts. */
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getDispatcher(name: String): Dispatcher = Dispatcher(Looper.getMainLooper())

    class Dispatcher(private val looper: Looper) {
        fun async(task: () -> Unit) {
            Handler(looper).post(task)
        }
    }
}
