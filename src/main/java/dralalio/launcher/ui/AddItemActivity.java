/*
 * Activity that calls finish as soon as it is created, showing nothing.
 */
package dralalio.launcher.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AddItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        finish();
    }
}
