package unnamed;

import dralalio.launcher.ui.HomeActivity;

/**
 * Holds the one dialog model that may be open over the home list (e.g. the top padding resize)
 * and shows its dialog in the current home activity, also when the model was opened before the
 * activity existed.
 */
public class InputHandler {
    private LauncherDialogModel model;
    private HomeActivity activity;

    /**
     * A model opened before the activity existed is shown now.
     */
    public void attach(HomeActivity activity) {
        this.activity = activity;
        if (model != null) {
            model.show(activity);
        }
    }

    public void open(LauncherDialogModel model) {
        // Only one model at a time, so the old one is dismissed first.
        close();
        this.model = model;
        if (activity != null) {
            model.show(activity);
        }
    }

    /**
     * A dialog that dismissed itself counts as closed.
     */
    public boolean isOpen() {
        // Without an activity, a set model counts as open while it waits to be shown.
        return model != null && (activity == null || model.isShowing());
    }

    public void close() {
        LauncherDialogModel openModel = model;
        // Cleared before dismiss, so code run by the dismiss sees nothing open.
        model = null;
        if (openModel != null) {
            openModel.dismiss();
        }
    }
}
