/*
 * Hosts `SettingsFragment` and relays its callbacks: an easter-egg toast, a network-warning dialog
 * whose confirm button runs the fragment's task, and the default-county chooser.
 */
package com.jalririo.dongshanriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.InternetWarningDialogFragment;
import com.jalririo.dongshanriver.fragment.SettingsFragment;

/**
 * Hosts SettingsFragment. The default-county entry opens ChooseActivity in default-county mode,
 * and its title is refreshed each time the screen comes back.
 */
public class SettingActivity extends AppCompatActivity implements SettingsFragment.settingsCallback,
        InternetWarningDialogFragment.internetWarningDialogCompliant {

    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("設定");
        settingsFragment = new SettingsFragment();
        // The fragment goes through the platform fragment manager. `executePendingTransactions`
        // commits the replace at once, so the fragment is attached before `findPreference` is
        // called on the next line.
        getFragmentManager().beginTransaction().replace(R.id.container, settingsFragment).commit();
        getFragmentManager().executePendingTransactions();
        settingsFragment.findPreference("pref_default_county").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingActivity.this, ChooseActivity.class);
                // The extra value 10 opens `ChooseActivity` in default-county mode. No result is
                // handled here; the change is picked up in `onResume`.
                intent.putExtra("defaultCountyChoose", 10);
                startActivityForResult(intent, 0);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after `ChooseActivity` closes, which is
        // when the county title is refreshed.
        settingsFragment.onResumeCallFragment();
    }

    @Override
    public void eggStart() {
        Toast.makeText(this, "您找到我了！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void warningDialogCall() {
        InternetWarningDialogFragment.newInstance().show(getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void positiveClick() {
        // Confirming the network warning runs the fragment's task again.
        settingsFragment.taskExecute();
    }

    @Override
    public void negativeClick() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
