/*
 * Closes the dialog on a button press; it is the exit-out dialog's cancel button.
 */
package com.mironor.yuedu;

import android.content.DialogInterface;

final class DismissDialogClickListener implements android.content.DialogInterface.OnClickListener {
	DismissDialogClickListener() {
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
