/*
 * Empty AppCompat activity that adds no behaviour to its base class.
 */
package dralalio.launcher.ui;

import androidx.appcompat.app.AppCompatActivity;

public class FakeActivity extends AppCompatActivity {
}
