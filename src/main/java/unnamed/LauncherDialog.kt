package unnamed

import dralalio.launcher.core.AppComponents
import dralalio.launcher.ui.HomeActivity

/**
 * A dialog drawn inside the home activity's own views, made by its LauncherDialogModel.
 */
abstract class LauncherDialog(
    private val launcher: AppComponents,
    private val homeActivity: HomeActivity,
    private val dialogModel: LauncherDialogModel
) {

    private var dismissed = false

    fun viewModel(): AppComponents = launcher

    fun homeActivity(): HomeActivity = homeActivity

    /** The state behind the dialog changed. */
    abstract fun onRefresh()

    /** Takes the dialog's views away; runs once. */
    protected abstract fun onDismiss()

    fun dismiss() {
        // Guards against a second call, so onDismiss and the model's callback run once.
        if (dismissed) return
        dismissed = true
        onDismiss()
        // Lets the model make a new dialog on its next show.
        dialogModel.onDismissed()
    }
}
