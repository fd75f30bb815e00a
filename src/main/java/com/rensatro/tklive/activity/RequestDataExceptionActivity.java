/*
 * Shows an error dialog that cannot be cancelled, with the "message" string extra from the
 * launching intent. Confirming it resets the shared ApiClient base URL, restarts LoginActivity in
 * a cleared task and closes this activity.
 */
package com.rensatro.tklive.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.rensatro.tklive.dialog.MessageDialog;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;

public class RequestDataExceptionActivity extends Activity implements DialogInterface.OnClickListener {

    private String message;

    private void showErrorDialog() {
        MessageDialog messageDialog = new MessageDialog(this);
        // The back key cannot dismiss the dialog, so it ends only through the confirm button
        // handled by onClick.
        messageDialog.setCancelable(false);
        messageDialog.setMessage(message);
        messageDialog.setConfirmButton(R.string.confirm, this);
        messageDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            ApiClient.getInstance().setBaseUrl("https://api.example/platform/api/");
            Intent i = new Intent(this, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK drops every activity in the task, leaving login as the only
            // screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even if the restart threw, so the activity still closes.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the extra is absent, and it is passed to the dialog unchanged.
        message = getIntent().getStringExtra("message");
        showErrorDialog();
    }
}
