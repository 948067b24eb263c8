/*
 * Shows a dialog-style screen with an item's icon, its title and a list taken from
 * DetailsManager's current session, placed vertically around the session's center Y. It finishes
 * when the manager's visible value becomes false or null. It reacts to the session's action
 * requests by opening rename or the icon-pack picker. If there is no session or no request item,
 * it asks the manager to dismiss after 100 ms and never inflates its layout. Layout changes and
 * onItemSelected re-cap the dialog height and recompute its Y.
 */
package dralalio.launcher.details;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.imported.ElasticDragDismissFrameLayout;
import dralalio.launcher.ui.MaxHeightLayout;
import dralalio.launcher.ui.RenameAppActivity;
import dralalio.launcher.util.HomeLayoutMetrics;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import unnamed.AppInfoItem;
import unnamed.ItemSelectionListener;
import unnamed.Tracer;

public class DetailsActivity extends AppCompatActivity implements ItemSelectionListener {
    private boolean renameRequested;
    private boolean layoutReady;
    private DetailsManager detailsManager;
    private DetailsManager.DetailsSession detailsState;
    private AppComponents appComponents;
    private RecyclerView recyclerView;
    private MaxHeightLayout dialogLayout;
    private ElasticDragDismissFrameLayout dragLayout;
    private ElasticDragDismissFrameLayout.ActivityCallback dragListener;
    private AppInfoItem itemInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays content out behind the system bars, so the dialog's Y is set in full-window
        // coordinates.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        appComponents = LauncherApplication.Companion.getInstance(this);
        detailsManager = appComponents.detailsManager;
        // Registered before the early returns, so an activity opened without a session still
        // finishes when the manager reports it hidden.
        detailsManager.getVisible().observe(this, this::onFinishRequested);

        detailsState = appComponents.detailsManager.getSession();
        // On both early returns the layout is never inflated and the view fields stay null; the
        // null checks in onResume, onDestroy and onItemSelected rely on this.
        if (detailsState == null) {
            scheduleFinish();
            return;
        }

        detailsState.actionRequests.observe(this, action -> onActionRequested((Integer) action));
        itemInfo = detailsState.getRequest();
        if (itemInfo == null) {
            scheduleFinish();
            return;
        }

        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(appComponents.themeProvider.getThemeRes());
        setContentView(R.layout.activity_details);

        View viewRoot = findViewById(R.id.root_view);
        ImageView iconView = findViewById(R.id.icon_image_view);
        View infoButton = findViewById(R.id.info_button);
        TextView nameView = findViewById(R.id.header_text_view);

        LinearLayoutManager listLayoutManager = new LinearLayoutManager(this);

        appComponents.iconLoader.applyIconSize(iconView);

        recyclerView = viewRoot.findViewById(R.id.recycler_view);
        dialogLayout = viewRoot.findViewById(R.id.dialog);
        dialogLayout.setMaxHeight(appComponents.layoutHelper.getPreferredHeight());

        if (recyclerView != null) {
            recyclerView.setAdapter(detailsState.getAdapter());
            recyclerView.setLayoutManager(listLayoutManager);
        }

        iconView.setImageDrawable(itemInfo.icon);
        nameView.setText(itemInfo.title);

        infoButton.setOnClickListener(this::onInfoClicked);
        viewRoot.setOnClickListener(this::onBackgroundClicked);
        dialogLayout.addOnLayoutChangeListener(this::onLayoutChanged);

        dragLayout = findViewById(R.id.elastic_drag_layout);
        dragListener = new ElasticDragDismissFrameLayout.ActivityCallback(this);
    }

    /**
     * Finishes on false or null. It uses the transition-aware finish only when the session reports
     * itself dismissed.
     */
    private void onFinishRequested(Boolean finishing) {
        if (finishing == null || !finishing) {
            if (detailsState != null && detailsState.isDismissed()) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }

    private void onActionRequested(Integer action) {
        // Actions other than 23 and 24 throw SwitchCaseException, and a null action fails on
        // unboxing.
        switch (action) {
            // rename
            case 23:
                startActivity(new Intent(this, RenameAppActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Once rename has started, onItemSelected stops moving or resizing the dialog.
                renameRequested = true;
                break;

            case 24:
                appComponents.iconPackManager.show(this, itemInfo);
                break;

            default:
                throw new SwitchCaseException(action);
        }
    }

    private void onInfoClicked(View view) {
        itemInfo.onLaunchAnimation(LauncherUtils.getScreenBounds(view),
                LauncherUtils.makeViewLaunchOptions(view));
    }

    /**
     * Taps on the root outside the dialog dismiss the session, just as onDestroy does.
     */
    private void onBackgroundClicked(View view) {
        detailsManager.dismiss(true);
    }

    /**
     * Runs on every layout pass. It uses the dialog's current height, so the position follows the
     * list growing or shrinking up to the maximum height.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int targetTranslation = appComponents.layoutHelper.computeAlignedY(detailsState.getCenterY(),
                dialogLayout.getHeight());
        dialogLayout.setY(targetTranslation);
        layoutReady = true;
    }

    private void scheduleFinish() {
        // The Handler binds to the calling thread's looper, which here is the main thread of
        // onCreate.
        new Handler().postDelayed(this::setDetailsClosed, 100);
    }

    private void setDetailsClosed() {
        appComponents.detailsManager.dismiss(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Paired with the removal in onStop. appComponents is set in every onCreate path, so the check
     * only guards an activity that failed before that point.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (appComponents != null) {
            appComponents.layoutHelper.addListener(this, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (appComponents != null) {
            appComponents.layoutHelper.removeListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dragLayout != null && dragListener != null) {
            dragLayout.addCallback(dragListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tracer.log("onDestroy");
        // Called even when the session is already dismissed. The adapter is then detached so the
        // session's adapter no longer holds this RecyclerView.
        appComponents.detailsManager.dismiss(true);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onItemSelected(HomeLayoutMetrics layoutMetrics) {
        // Skipped before the layout exists or after rename was requested. Otherwise the maximum
        // height is set first, and the Y is computed from the dialog's current height before
        // requestLayout lets it resize.
        if (dialogLayout == null || renameRequested) {
            return;
        }
        dialogLayout.setMaxHeight(appComponents.layoutHelper.getPreferredHeight());
        dialogLayout.setY(appComponents.layoutHelper.computeAlignedY(detailsState.getCenterY(),
                dialogLayout.getHeight()));
        dialogLayout.requestLayout();
    }
}
