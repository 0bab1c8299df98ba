/*
 * Builds the dialog once in the constructor, with the list on top and two equal-width buttons
 * below. show opens it, then starts a PackageLoader, whose results reach onResult and fill the
 * list as they arrive. Tapping an entry hands its serialized record to ADMediaActivity.start.
 */
package com.mironor.yuedu.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mironor.yuedu.ADMediaActivity;
import com.mironor.yuedu.ADMediaManager;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.ImageListAdapter;
import com.mironor.yuedu.cache.PackageLoader;
import com.mironor.yuedu.cache.ResultListener;

import java.util.ArrayList;

/**
 * The exit-in dialog: a list of ads, an exit and a cancel button.
 */
public class ExitDialogView implements ResultListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private Activity activity;
    private BackKeyDialog dialog;
    /**
     * Raw list of BookRecord entries given to the adapter; onResult appends to it and then tells
     * the adapter the data changed.
     */
    private ArrayList items = new ArrayList();
    private ImageListAdapter adapter;
    private Button exitButton, cancelButton;

    public ExitDialogView(Activity activity) {
        this.activity = activity;
        dialog = new BackKeyDialog(activity);
        dialog.setTitle(Constants.exitInTitle);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(activity);
        adapter = new ImageListAdapter(activity, items, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Weight 1 with wrap height lets the list take whatever room is left once the button row
        // is measured.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout buttons = new LinearLayout(activity);
        exitButton = new Button(activity);
        exitButton.setText(Constants.exitText);
        exitButton.setOnClickListener(this);
        cancelButton = new Button(activity);
        cancelButton.setText(Constants.cancelText);
        cancelButton.setOnClickListener(this);
        // Zero width with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(exitButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(root);
    }

    /**
     * Loading goes through the activity passed here, while clicks still use the one given to the
     * constructor. The dialog is on screen before any record arrives.
     */
    public void show(Activity activity) {
        dialog.show();
        PackageLoader loader = new PackageLoader(activity, 5);
        loader.attach(activity, this);
        loader.startLoading(true);
    }

    /**
     * Called on the main thread for every record of the answer; a failed one is left out.
     */
    public void onResult(Context context, BookRecord record, int state) {
        // Null records and any state other than 3 are skipped.
        if (record != null && state == 3) {
            items.add(record);
            adapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        BookRecord record = (BookRecord) adapter.getItem(position);
        ADMediaActivity.start(activity, 3, record.serialize());
    }

    /**
     * Both buttons close the dialog; exit also finishes the host.
     */
    public void onClick(View view) {
        dialog.dismiss();
        if (view == exitButton) {
            activity.finish();
            // The host is finished before the listener hears onMDExitInFinish; when no listener is
            // set, nothing is told.
            if (ADMediaManager.getListner() != null)
                ADMediaManager.getListner().onMDExitInFinish();
        }
    }
}
