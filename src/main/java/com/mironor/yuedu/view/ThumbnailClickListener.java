/*
 * Receives the index of a tapped thumbnail in a ThumbnailRow.
 */
package com.mironor.yuedu.view;

public interface ThumbnailClickListener {
	public void onThumbnailClick(int index);
}
