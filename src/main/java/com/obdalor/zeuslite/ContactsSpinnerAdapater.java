/*
 * Feeds a list of strings to a Spinner. It inflates spinner_style for the selected row and
 * spinner_listitem for drop-down rows, then fills each row's spstyletw text view with the entry at
 * that position in the given typeface.
 */
package com.obdalor.zeuslite;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class ContactsSpinnerAdapater extends BaseAdapter implements SpinnerAdapter{

	private final List<String> content;	
	private final Activity activity;
	private Typeface tf;

	public ContactsSpinnerAdapater(List<String> content, Activity activity, Typeface tf) {
		this.content = content;		
		this.activity = activity;
		this.tf =tf;
	}
		
	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public String getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, without a parent, and convertView is not used.
		View spinnerEntry = activity.getLayoutInflater().inflate(R.layout.spinner_style, null);
		
		// Get contact name from list content declared above.
		TextView contactName = (TextView)spinnerEntry.findViewById(R.id.spstyletw);
		contactName.setTypeface(tf);
		
		String currentEntry = content.get(position);	
		contactName.setText(currentEntry);
	 
		return spinnerEntry;
	}

	// Spinner Drop down elements
	@Override
	 public View getDropDownView(int position, View convertView,
	         ViewGroup parent) {
		// Drop-down rows differ only in layout; the text view id and typeface are the same as in
		// getView.
		View spinnerEntry = activity.getLayoutInflater().inflate(R.layout.spinner_listitem, null);
		
		TextView contactName = (TextView)spinnerEntry.findViewById(R.id.spstyletw);
		contactName.setTypeface(tf);
		
		String currentEntry = content.get(position);	
		contactName.setText(currentEntry);
	 
		return spinnerEntry;
	 }

}
