/*
 * Handles taps in the expression grid while text input is active: a normal item appends its
 * expression text to the editor, and the delete item removes the expression code or single
 * character before the cursor.
 */
package com.bellenix.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.bellenix.app.adapter.ExpressionAdapter;
import com.bellenix.app.util.SmileUtils;

import java.lang.reflect.Field;

class SmileItemClickListener implements AdapterView.OnItemClickListener {
	final IMChatActivity activity;
	final ExpressionAdapter adapter;
	
	SmileItemClickListener(IMChatActivity chatActivity, ExpressionAdapter expressionAdapter) {
  	  activity = chatActivity;
  	  adapter = expressionAdapter;
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String filename = (String) adapter.getItem(position);
		try {
			if (activity.inputActive) {
				if (filename != "delete_expression") { 
					// The item name is read as a public static String field of SmileUtils by
					// reflection and its value turned into expression text; a missing field
					// throws, and the catch below prints it and ignores the tap.
					Class clz = Class.forName("com.bellenix.app.util.SmileUtils");
					Field field = clz.getField(filename);
					activity.editText.append(SmileUtils.getSmiledText(activity, (String) field.get(null)));
				} else { // delete the expression or character before the cursor
					if (!TextUtils.isEmpty(activity.editText.getText())) {

						int selectionStart = activity.editText.getSelectionStart();
						// A cursor at 0 has nothing before it, so nothing is deleted.
						if (selectionStart > 0) {
							String body = activity.editText.getText().toString();
							String tempStr = body.substring(0, selectionStart);
							// Finds the last '[' before the cursor; if the text from there to the
							// cursor is a SmileUtils key, that whole span is deleted, otherwise
							// only the one character before the cursor.
							int i = tempStr.lastIndexOf("[");
							if (i != -1) {
								CharSequence cs = tempStr.substring(i, selectionStart);
								if (SmileUtils.containsKey(cs.toString()))
									activity.editText.getEditableText().delete(i, selectionStart);
								else
									activity.editText.getEditableText().delete(selectionStart - 1, selectionStart);
							} else {
								activity.editText.getEditableText().delete(selectionStart - 1, selectionStart);
							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
