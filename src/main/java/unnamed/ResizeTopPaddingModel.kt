/*
 * Modal dialog model that builds a ResizeTopPaddingDialog tied to itself and the given activity.
 */
package unnamed

import dralalio.launcher.core.AppComponents
import dralalio.launcher.ui.HomeActivity

class ResizeTopPaddingModel constructor(launcher: AppComponents) : LauncherDialogModel(launcher) {
    override fun createDialog(homeActivity: HomeActivity) : LauncherDialog =
            ResizeTopPaddingDialog(viewModel(), homeActivity, this)

    override fun isModal() : Boolean = true
}
