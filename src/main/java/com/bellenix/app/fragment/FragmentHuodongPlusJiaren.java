/*
 * Holds four text fields, inflated in onCreateView, that another component reads through the four
 * getters. Each getter returns the raw, unparsed text, or null when the view has not been created
 * yet or the field is empty.
 */
package com.bellenix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.bellenix.app.R;

public class FragmentHuodongPlusJiaren extends SherlockFragment {
	
	/**
	 * Each of these fields stays null until onCreateView runs, and the getters check for that.
	 */
	EditText maleEdit;
	EditText femaleEdit;
	EditText childEdit;
	EditText carEdit;

	/**
	 * Example: an empty field gives null, and "2" gives "2" as a string; the caller must do any
	 * number parsing.
	 */
	public String getMale() {
		if (maleEdit != null) {
			String txt = this.maleEdit.getText().toString();
			if (!txt.equals("")) {
				return txt;
			} else
				return null;
		} else
			return null;
	}

	public String getFemale() {
		if (femaleEdit != null) {
			String txt = this.femaleEdit.getText().toString();
			if (!txt.equals("")) {
				return txt;
			} else
				return null;
		} else
			return null;
	}

	public String getChildren() {
		if (childEdit != null) {
			String txt = this.childEdit.getText().toString();
			if (!txt.equals("")) {
				return txt;
			} else
				return null;
		} else
			return null;
	}

	public String getCar() {
		if (carEdit != null) {
			String txt = this.carEdit.getText().toString();
			if (!txt.equals("")) {
				return txt;
			} else
				return null;
		} else
			return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_plus_jiaren, container,
				false);

		// Binds the four fields by their layout ids. The getters return null until this has run.
		maleEdit = (EditText) view.findViewById(R.id.nanxing);
		femaleEdit = (EditText) view.findViewById(R.id.nvxing);
		childEdit = (EditText) view.findViewById(R.id.haizi);
		carEdit = (EditText) view.findViewById(R.id.cheliang);

		return view;
	}
  
}
