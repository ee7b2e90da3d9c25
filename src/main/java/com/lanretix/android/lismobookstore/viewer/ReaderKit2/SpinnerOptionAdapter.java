/*
 * Shows an array of label/value options with the spinner row layout; ArrayAdapter displays each
 * option's toString, which is its label.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lanretix.android.lismobookstore.R;

public class SpinnerOptionAdapter extends ArrayAdapter<SpinnerOptionAdapter.SpinnerOption> {
	public SpinnerOptionAdapter(Context context, SpinnerOption[] options) {
		super(context, R.layout.viewer_spinner_item, options);
	}

	public static class SpinnerOption {
		public String label;
		public int value;

		/**
		 * The label is looked up once, here, and does not follow later changes to the locale.
		 */
		public SpinnerOption(Context context, int labelRedId, int value) {
			this.label = context.getResources().getString(labelRedId);
			this.value = value;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
