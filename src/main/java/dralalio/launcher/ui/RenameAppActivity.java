/*
 * Lets the user rename one app entry in the launcher. It reads the pending item from the details
 * manager's session and looks up its activity info to get the system label. It then shows an edit
 * field filled with the current title, with the original label as its hint. A restore button
 * appears only when the text is non-empty and differs from that label. Save or the keyboard's Done
 * action starts a RenameTask when the text differs from the current title, passing null to go back
 * to the system label. If there is no session or no activity info, the activity closes after 100
 * ms.
 */
package dralalio.launcher.ui;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.details.DetailsManager;
import dralalio.launcher.util.LauncherUtils;

import java.util.Objects;

import unnamed.AppInfoItem;
import unnamed.RenameTask;

public class RenameAppActivity extends AppCompatActivity {
    private EditText editText;
    private View restoreButton;
    private View saveButton;

    /**
     * True when the field is empty or equals the original label. It controls whether the restore
     * button is shown and whether a null name is sent to RenameTask.
     */
    private boolean nameUnchanged;
    private CharSequence originalLabel;
    private AppInfoItem appItem;
    private InputMethodManager inputMethodManager;

    private DetailsManager detailsManager;
    private DetailsManager.DetailsSession detailsRequest;
    private AppComponents launcherComponents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend behind the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        launcherComponents = LauncherApplication.Companion.getInstance(this);
        detailsManager = launcherComponents.detailsManager;
        detailsRequest = launcherComponents.detailsManager.getSession();

        // Without a session there is no item to rename, so the activity closes before any content
        // view is set.
        if (detailsRequest == null) {
            finishDelayed();
            return;
        }

        appItem = detailsRequest.getRequest();
        LauncherActivityInfo info = launcherComponents.shortcutIconLoader.findActivityInfo(appItem.getComponent());
        if (info == null) {
            finishDelayed();
            return;
        }
        // The details view is dismissed only once the activity info has been found.
        detailsManager.dismiss(true);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(launcherComponents.themeProvider.getThemeRes());
        setContentView(R.layout.activity_rename_app);

        originalLabel = info.getLabel();
        restoreButton = findViewById(R.id.restore_button);
        saveButton = findViewById(R.id.button_positive);
        editText = findViewById(R.id.edit_text);
        TextView headerView = findViewById(R.id.header_text_view);
        View rootView = findViewById(R.id.root_view);
        ImageView iconView = findViewById(R.id.icon_image_view);
        headerView.setText(getString(R.string.edit_rename_app, originalLabel));
        editText.setText(appItem.title);
        editText.setHint(originalLabel);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open only if the field actually took focus.
        if (editText.requestFocus() && inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        iconView.setImageDrawable(appItem.icon);

        // Sets the restore button's starting state before the watcher begins tracking edits.
        updateRestoreButton();

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRestoreButton();
            }
        };

        // Tapping the background outside the dialog content closes the activity without saving.
        rootView.setOnClickListener(this::onBackClick);
        restoreButton.setOnClickListener(this::onRestoreClick);
        saveButton.setOnClickListener(this::onSaveClick);
        editText.addTextChangedListener(textWatcher);
        editText.setOnEditorActionListener(this::onEditorAction);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRestoreClick(View v) {
        // Setting the text fires the watcher, which hides the restore button again.
        editText.setText(originalLabel);
    }

    private void onSaveClick(View v) {
        applyRename();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the Done action; other actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            applyRename();
            return true;
        }

        return false;
    }

    public void applyRename() {
        // The text is compared with the current title, not the original label. For example, with
        // title "Mail" and label "Email", clearing the field or typing "Email" runs the task with
        // a null name, typing "Mail" runs no task, and typing "Inbox" sends "Inbox".
        if (!Objects.equals(appItem.getTitle().toString(), editText.getText().toString())) {
            RenameTask task = new RenameTask();
            RenameTask.Params params = new RenameTask.Params(
                    launcherComponents,
                    appItem,
                    nameUnchanged ? null : editText.getText().toString()
            );
            task.execute(params);
        }

        // The activity closes whether or not a rename was started.
        finish();
    }

    private void updateRestoreButton() {
        CharSequence label = editText.getText();
        // A null original label is compared as an empty string.
        nameUnchanged = TextUtils.isEmpty(label) || label.toString().equals(originalLabel == null ? "" : originalLabel.toString());
        LauncherUtils.setVisible(restoreButton, !nameUnchanged);
    }

    private void finishDelayed() {
        Handler handler = new Handler();
        // The Handler is bound to this thread's looper, so finish runs there 100 ms later.
        handler.postDelayed(this::finish, 100);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both fields stay null when onCreate returns early, so they are checked before the
        // keyboard is hidden.
        if (inputMethodManager != null && editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
