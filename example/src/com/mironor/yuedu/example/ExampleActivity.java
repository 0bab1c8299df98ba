/*
 * Demo host for the ad calls. On create it lays out three buttons in a vertical column, registers
 * a listener that prints each callback to standard output, and starts loading the ad. The ad
 * reaches the screen only through the listener: onMDLoadSuccess calls show, so nothing is shown
 * before a successful load. The buttons call setAttributes and open the two exit dialogs when
 * tapped.
 */
package com.mironor.yuedu.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mironor.yuedu.ADMDListner;
import com.mironor.yuedu.ADMediaManager;

/**
 * A host app's activity: loads the media ad on create, shows it once loaded, and offers the
 * SDK's other calls on three buttons.
 */
public class ExampleActivity extends Activity {
    static final String APP_ID = "demo-app";
    static final String SECRET = "demo-secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(button("Fade ad", new View.OnClickListener() {
            public void onClick(View v) {
                ADMediaManager.setAttributes(160);
            }
        }));
        buttons.addView(button("Exit in", new View.OnClickListener() {
            public void onClick(View v) {
                ADMediaManager.showExitInDialog(ExampleActivity.this, APP_ID, SECRET);
            }
        }));
        buttons.addView(button("Exit out", new View.OnClickListener() {
            public void onClick(View v) {
                ADMediaManager.showExitOutDialog(ExampleActivity.this, ADMediaManager.RANDOM, APP_ID, SECRET);
            }
        }));
        setContentView(buttons);

        // The listener is registered before load is called, so it is already in place for any
        // callback the load leads to.
        ADMediaManager.setListner(new ADMDListner() {
            public void onMDShow() {
                System.out.println("listener: onMDShow");
            }

            public void onMDClose() {
                System.out.println("listener: onMDClose");
            }

            public void onInstanll(int id) {
                System.out.println("listener: onInstanll " + id);
            }

            public void onMDLoadSuccess() {
                System.out.println("listener: onMDLoadSuccess");
                // Calling show from the success callback means it never runs before the ad has
                // loaded.
                ADMediaManager.show(ExampleActivity.this);
            }

            public void onMDExitInFinish() {
                System.out.println("listener: onMDExitInFinish");
            }

            public void onMDExitOutFinish() {
                System.out.println("listener: onMDExitOutFinish");
            }
        });
        ADMediaManager.load(this, APP_ID, SECRET);
    }

    /**
     * Makes a plain button with its label and click listener, ready to add to the column.
     */
    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
