/*
 * Shows menu entries as list rows, each with a text and an icon given by resource ids. A tap on a
 * row runs that entry's callback. The measured size is capped by maxWidth and maxHeight, which
 * come from XML attributes or from setMaxSize. In the layout editor it fills itself with three
 * sample entries.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanretix.android.lismobookstore.R;

public class PopupMenu extends ListView implements SizeConstrained {
	public static class MenuAdapter extends ArrayAdapter<MenuEntry> {
		public LayoutInflater inflater;

		public MenuAdapter(Context context) {
			super(context, R.layout.viewer_popup_menu_entry);
			inflater = LayoutInflater.from(context);
		}

		@NonNull
		@Override
		public View getView(int position, View view, @NonNull ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one otherwise.
			if (view == null) {
				view = inflater.inflate(R.layout.viewer_popup_menu_entry,
						parent,
						false);
			}
			MenuEntry entry = getItem(position);
			if (entry != null) {
				View textView = view.findViewById(R.id.text);
				// Rows without a TextView at R.id.text are returned unchanged.
				if (textView != null && textView instanceof TextView) {
					TextView tv = (TextView) textView;
					tv.setText(entry.getTextResId());
					// The icon goes on the left; a resource id of 0 shows no icon.
					tv.setCompoundDrawablesWithIntrinsicBounds(entry.getDrawableResId(), 0, 0, 0);
				}
			}

			return view;
		}
	}
	public MenuAdapter adapter;
	public int maxWidth;
	public int maxHeight;
	public PopupMenu(Context context) {
		this(context, null);
	}
	public PopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		{
			TypedArray a = getContext().obtainStyledAttributes(
					attrs,
					R.styleable.PopupMenu,
					0, 0);

			// Index 1 holds the width and index 0 the height. The default of 0 means no cap.
			this.maxWidth = a.getDimensionPixelSize(1, 0);
			this.maxHeight = a.getDimensionPixelSize(0, 0);
			a.recycle();
		}

		setBackground(ContextCompat.getDrawable(context, android.R.drawable.editbox_dropdown_light_frame));

		adapter = new MenuAdapter(context);
		setAdapter(adapter);

		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuEntry entry = adapter.getItem(position);
				// Entries without a callback ignore taps.
				if (entry != null && entry.getCallback() != null) {
					entry.getCallback().onEntrySelected(entry);
				}
			}
		});

		if (isInEditMode()) {
			setupDummyEntries();
		}
	}

	public void addEntry(@NonNull MenuEntry menuEntry) {
		adapter.add(menuEntry);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a normal ListView first, then caps the result. For example, a measured width
		// of 500 with maxWidth 300 becomes 300; with maxWidth 0 it stays 500.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int width = getMeasuredWidth();
		if (maxWidth > 0 && width >= maxWidth) {
			width = maxWidth;
		}
		int height = getMeasuredHeight();
		if (maxHeight > 0 && height >= maxHeight) {
			height = maxHeight;
		}

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);

		setMeasuredDimension(width, height);
	}

	@Override
	public void setMaxSize(int width, int height) {
		this.maxWidth = width;
		this.maxHeight = height;
	}

	/**
	 * Runs only in the layout editor, to give the preview some rows.
	 */
	public void setupDummyEntries() {
		addEntry(new SimpleMenuEntry(R.string.viewer_dummy_menu_1, 0, new MenuEntry.EntryCallback() {
			@Override
			public void onEntrySelected(MenuEntry entry) {
				getResources().getString(entry.getTextResId());
			}
		}));
		addEntry(new SimpleMenuEntry(R.string.viewer_dummy_menu_2, android.R.drawable.presence_offline, new MenuEntry.EntryCallback() {
			@Override
			public void onEntrySelected(MenuEntry entry) {
				getResources().getString(entry.getTextResId());
			}
		}));
		addEntry(new SimpleMenuEntry(R.string.viewer_dummy_menu_3, android.R.drawable.presence_away, new MenuEntry.EntryCallback() {
			@Override
			public void onEntrySelected(MenuEntry entry) {
				getResources().getString(entry.getTextResId());
			}
		}));
	}

	/**
	 * An inner class, so each instance needs an enclosing PopupMenu; outside code creates one with
	 * menu.new SimpleMenuEntry(...).
	 */
	public class SimpleMenuEntry implements MenuEntry {
		public int textResId;
		public int drawableResId;
		public EntryCallback callback;

		public SimpleMenuEntry(int textResId, int drawableResId, EntryCallback callback) {
			this.textResId = textResId;
			this.drawableResId = drawableResId;
			this.callback = callback;
		}

		@Override
		public int getTextResId() {
			return textResId;
		}

		@Override
		public int getDrawableResId() {
			return drawableResId;
		}

		@Override
		public EntryCallback getCallback() {
			return callback;
		}
	}
}
