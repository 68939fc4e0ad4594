/*
 * Extends ProgressDialog with a custom layout that shows a progress bar, an info text and an error
 * panel that starts hidden. The dialog cannot be cancelled by the user, so it closes only through
 * dismiss, through dismissErrorNull with a non-null value, or through the error button.
 */
package com.norlaria.hymnallite.activity.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlaria.hymnallite.R;

public class ProgressLoadingDialog extends ProgressDialog {

    private ProgressBar pgDownload;
    private TextView tvInfo;
    private LinearLayout LlContentError;
    private Button bError;
    private Activity activity;

    public ProgressLoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        getWindow().setBackgroundDrawableResource(R.color.colorTransparent);
        setIndeterminate(true);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dialog_process);

        bError = findViewById(R.id.b_error);
        LlContentError = findViewById(R.id.ll_content_error);
        pgDownload = findViewById(R.id.pb_download);
        tvInfo = findViewById(R.id.tv_info);

        // INVISIBLE keeps the panel's space, so the layout does not shift when error() shows it.
        LlContentError.setVisibility(View.INVISIBLE);

        bError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden and the info text shown again after dismissing, so a later
                // show starts without the error view.
                dismiss();
                LlContentError.setVisibility(View.INVISIBLE);
                tvInfo.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setProgress(int progress) {
        pgDownload.setProgress(progress);
        // Only a positive value swaps the info text to the loading string, so the setProgress(0)
        // call in error() leaves the text unchanged.
        if (progress > 0 && tvInfo.getText() != activity.getResources().getString(R.string.common_loading))
            tvInfo.setText(activity.getResources().getString(R.string.common_loading));
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void error() {
        setProgress(0);
        LlContentError.setVisibility(View.VISIBLE);
        tvInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * A null value switches the dialog to its error state and leaves it open until the user
     * presses the error button; any other value closes it.
     */
    public void dismissErrorNull(Object value) {
        if (value != null)
            super.dismiss();
        else
            error();
    }
}
