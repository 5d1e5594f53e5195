/*
 * hideIn walks the tree under the activity's content view depth-first and sets every ProgressBar,
 * nested or not, to GONE; null and other views end their branch.
 */
package progress

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

/**
 * The page-level loading indicators: progress bars in an activity's content.
 */
object ProgressManager {
    fun hideProgress(activity: Activity) {
        hideIn(activity.findViewById(android.R.id.content))
    }

    private fun hideIn(view: View?) {
        when (view) {
            is ProgressBar -> view.visibility = View.GONE
            is ViewGroup -> for (i in 0 until view.childCount) hideIn(view.getChildAt(i))
        }
    }
}
