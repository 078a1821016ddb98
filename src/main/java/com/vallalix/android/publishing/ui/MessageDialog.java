/*
 * Builds its view in code at onCreate: a vertical layout holding the message TextView, an OK
 * button and, when asked, a Cancel button, using the platform's message and button ids. The title
 * and message come from overridable getters that are read at onCreate, so changes made after the
 * dialog is created don't show.
 */
package com.vallalix.android.publishing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message, an OK button and, when asked, a Cancel button.
 * Subclasses give the texts and what OK does.
 */
public class MessageDialog extends Dialog {
    protected final Activity activity;
    private final boolean displayCancelBtn;

    public MessageDialog(Activity activity, boolean displayCancelBtn) {
        super(activity);
        this.activity = activity;
        this.displayCancelBtn = displayCancelBtn;
    }

    /** The application's label unless overridden. */
    public String getTitleText() {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public String getMessageText() {
        return "";
    }

    /**
     * The default OK only closes the dialog; an override replaces this, so it has to call dismiss
     * itself for the dialog to close.
     */
    protected void onOkClicked() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleText());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setId(android.R.id.message);
        message.setText(getMessageText());
        layout.addView(message);
        addButton(layout, android.R.id.button1, "OK", new View.OnClickListener() {
            public void onClick(View v) {
                onOkClicked();
            }
        });
        if (displayCancelBtn) {
            addButton(layout, android.R.id.button2, "Cancel", new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel just dismisses and never goes through onOkClicked.
                    dismiss();
                }
            });
        }
        setContentView(layout);
    }

    /**
     * Buttons are appended below the message in call order, so OK sits above Cancel.
     */
    private void addButton(LinearLayout layout, int id, String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}
