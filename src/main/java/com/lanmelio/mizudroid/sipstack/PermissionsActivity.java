package com.lanmelio.mizudroid.sipstack;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.log.AppCore;
import app.tunnel.SettingsClickListener;

import com.tvisiavoip.android.app.R;

/**
 * Asks for the microphone that the SIP stack needs for calls. After a refusal a dialog offers the
 * app's page in the system settings (SettingsClickListener, request 6739); coming back from there
 * or cancelling closes this screen.
 */
public class PermissionsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        AppCore.getInstance().log(2, "WARNING, sipstack microphone permission refused");
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.permission_rationale_audio) + "\n" + getString(R.string.permission_rationale_footer))
                .setPositiveButton(R.string.menu_settings, new SettingsClickListener(this))
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6739) {
            AppCore.getInstance().log(4, "EVENT, sipstack microphone permission after settings: "
                    + (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED));
            finish();
        }
    }
}
