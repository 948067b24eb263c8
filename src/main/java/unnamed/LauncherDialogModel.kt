package unnamed

import dralalio.launcher.core.AppComponents
import dralalio.launcher.ui.HomeActivity

/**
 * What a dialog drawn inside the home activity shows, kept apart from its views: the model can be
 * opened before the activity exists, and the dialog is made from it once the activity is there.
 */
abstract class LauncherDialogModel(private val launcher: AppComponents) {

    private var dialog: LauncherDialog? = null

    fun viewModel(): AppComponents = launcher

    abstract fun createDialog(homeActivity: HomeActivity): LauncherDialog

    /** A modal dialog takes the input of the home screen until it is dismissed. */
    open fun isModal(): Boolean = false

    /** Makes the dialog in the given activity, once; later calls return the same one. */
    fun show(homeActivity: HomeActivity): LauncherDialog =
            dialog ?: createDialog(homeActivity).also { dialog = it }

    /**
     * True from show until the dialog dismisses, not while the model waits for an activity.
     */
    fun isShowing(): Boolean = dialog != null

    fun dismiss() {
        // Does nothing when no dialog was made; the dialog's own dismiss then clears dialog.
        dialog?.dismiss()
    }

    /**
     * Only LauncherDialog.dismiss calls this, after its onDismiss.
     */
    internal fun onDismissed() {
        dialog = null
    }
}
