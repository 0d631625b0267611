/*
 * Shows a message, with an optional text color, in one transparent-themed Dialog that the
 * constructor builds and the instance reuses. Each show call displays the dialog first, then sets
 * its content layout and looks up the views through its window, so the text, color and background
 * are applied again on every call. cancel and isShowing act on that same dialog.
 */
package com.fentanex.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentanex.android.R;

/**
 * description: Loading progress dialog
 */
public class LoadingProgressDialog {

    private Dialog mProgressDialog;
    private TextView progressText;
    private Activity context;

    public LoadingProgressDialog(Activity context) {
        this.context = context;
        mProgressDialog = new Dialog(this.context, R.style.Theme_Transparent);
    }

    /**
     * The views are looked up only after setContentView, because they exist only once the layout
     * is inflated into the window. Passing false for showBackground removes the background
     * drawable of the show_process_id container.
     */
    public void show(String message, boolean showBackground) {
        mProgressDialog.show();
        Window window = mProgressDialog.getWindow();
        mProgressDialog.setContentView(R.layout.widget_show_process_layout);
        mProgressDialog.setCanceledOnTouchOutside(true);
        if(!showBackground) {
            LinearLayout layout = (LinearLayout) window.findViewById(R.id.show_process_id);
            layout.setBackgroundDrawable(null);
        }
        progressText = (TextView) window.findViewById(R.id.progress_text);
        progressText.setText(message);
    }

    public void show(String message, boolean showBackground, int color) {
        mProgressDialog.show();
        Window window = mProgressDialog.getWindow();
        mProgressDialog.setContentView(R.layout.widget_show_process_layout);
        mProgressDialog.setCanceledOnTouchOutside(true);
        if(!showBackground) {
            LinearLayout layout = (LinearLayout) window.findViewById(R.id.show_process_id);
            layout.setBackgroundDrawable(null);
        }
        progressText = (TextView) window.findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setTextColor(color);
    }

    /**
     * Cancels only a visible dialog, so a call while nothing is shown does nothing.
     */
    public void cancel() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    public boolean isShowing() {
        return mProgressDialog.isShowing();
    }
}
