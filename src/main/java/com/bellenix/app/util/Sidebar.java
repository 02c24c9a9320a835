/*
 * An index bar of letters drawn beside a ListView. bind stores the list and an IndexedAdapter and
 * builds the index from each position's section text: section titles with their starting
 * positions, and the distinct texts as letters in first-seen order. onDraw spaces the letters
 * evenly down the view and stores that spacing. Touches turn the y coordinate back into a letter,
 * show it in a floating_header TextView found in the parent, and scroll the list to that section's
 * start. Touches use the spacing from the most recent draw.
 */
package com.bellenix.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.bellenix.app.R;
import com.bellenix.app.adapter.IndexedAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Sidebar extends View {
	private TextView floatingHeader;
	/**
	 * sectionStarts maps a section index to its first adapter position; positionToSection maps
	 * each position to its section.
	 */
	private SparseIntArray sectionStarts, positionToSection;
	private String[] sectionTitles;
	private float sectionHeight;
	private ListView listView;
	private IndexedAdapter adapter;
	private Paint paint;
	private Context context;
	private String[] letters;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(DensityUtil.sp2px(context, 10));
	}

	private void setHeaderTextAndscroll(MotionEvent event) {
		if (listView != null) {
			String sect = letters[indexForY(event.getY())];
			floatingHeader.setText(sect);

			try {
				// buildSections never repeats a title, so at most one section matches the touched
				// letter.
				for (int i = sectionTitles.length - 1; i > -1; i--) {
					if (sectionTitles[i].equals(sect)) {
						listView.setSelection(getSectionPosition(i));
						return;
					}
				}
				return;
			} catch (Exception e) {
				// Any exception during lookup or scrolling is logged and the touch continues.
				Log.e("setHeaderTextAndscroll", e.getMessage());
			}
		}
	}

	private int indexForY(float y) {
		// With a spacing of 10, y = 135 gives index 13. Touches above the view clamp to the first
		// letter and touches below it clamp to the last.
		int firstSec = (int) (y / sectionHeight);
		if (firstSec < 0) {
			firstSec = 0;
		}
		if (firstSec > letters.length - 1) {
			firstSec = letters.length - 1;
		}
		return firstSec;
	}

	public int getSectionPosition(int section) {
		return sectionStarts.get(section);
	}

	public void buildSections() {
		sectionStarts = new SparseIntArray();
		positionToSection = new SparseIntArray();
		int count = adapter.getCount();
		Set<String> added = new HashSet<String>();

		List<String> sections = new ArrayList<String>();
		List<String> letters = new ArrayList<String>();
		// Position 0 is mapped to section 0 before the scan starts.
		sectionStarts.put(0, 0);
		positionToSection.put(0, 0);
		int section = -1;
		for (int i = 0; i < count; i++) {
			String nextSection = adapter.getSectionText(i);
			// A new section starts only on text that has not been seen yet. For texts A, A, B, A,
			// C the sections are A (start 0), B (start 2) and C (start 4), and position 3 stays in
			// section 1.
			if (section == -1
					|| sections.get(section) != null && !sections.get(section)
							.equals(nextSection)
					&& !added.contains(nextSection)) {
				sections.add(nextSection);
				section++;
				sectionStarts.put(section, i);
			}

			positionToSection.put(i, section);

			if (!added.contains(nextSection)) {
				added.add(nextSection);
				letters.add(nextSection);
			}
		}

		this.sectionTitles = new String[sections.size()];
		sections.toArray(this.sectionTitles);
		this.letters = new String[added.size()];
		letters.toArray(this.letters);
	}

	public void bind(ListView listComponent, IndexedAdapter indexedAdapter) {
		this.listView = listComponent;
		this.adapter = indexedAdapter;
		buildSections();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (letters == null)
			return;
		
		super.onDraw(canvas);

		float x = this.getWidth() / 2;
		if (letters.length > 0) {
			// Integer division: a height of 250 with 26 letters gives a spacing of 9, not 9.6.
			sectionHeight = this.getHeight() / letters.length;
			for (int i = letters.length - 1; i > -1; i--) {
				// Letter i is drawn with its baseline at the bottom of band i, the same band
				// indexForY maps back to i.
				canvas.drawText(letters[i], x, sectionHeight * (i + 1), paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		boolean handled = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The header view is looked up in the parent on the first press and then reused.
			if (floatingHeader == null) {
				View v = (View) this.getParent();
				floatingHeader = (TextView) v.findViewById(R.id.floating_header);
			}

			setHeaderTextAndscroll(event);
			floatingHeader.setVisibility(View.VISIBLE);
			this.setBackgroundResource(R.drawable.sidebar_pressed_bg);
			handled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			setHeaderTextAndscroll(event);
			handled = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Lifting or cancelling the touch hides the header and clears the pressed background.
			floatingHeader.setVisibility(View.INVISIBLE);
			this.setBackgroundColor(Color.TRANSPARENT);
			handled = true;
			break;
		}
		if (!handled) {
			// Any other actions are left to View's default handling.
			handled = super.onTouchEvent(event);
		}
		return handled;
	}
}
