/*
 * Measures 27 rows of 16dp in a 24dp-wide strip and draws each letter centred in its row. A touch
 * maps the finger's y to a row, highlights that row and passes its letter to scrollToLetter, which
 * moves the attached ListView. Lifting or cancelling clears the highlight and the grey backdrop.
 * Nothing scrolls until setListView is called.
 */
package com.ralneria.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Letter index drawn down the side of a contact list. Touching or sliding over a letter scrolls
 * the list to the first row of that letter's section, or of the nearest following section when the
 * letter has no rows. The list's adapter must be a SectionIndexer whose sections are the letters.
 */
public class EaseSidebar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint;
    private ListView listView;
    /**
     * -1 means no row is touched, so the first DOWN always differs from it and scrolls even on row
     * 0.
     */
    private int touchedIndex = -1;

    public EaseSidebar(Context context) {
        this(context, null);
    }

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#8C8C8C"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (24 * density), widthMeasureSpec),
                resolveSize((int) (LETTERS.length * 16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#3F51B5") : Color.parseColor("#8C8C8C"));
            // The baseline sits three quarters down each row; with a 432px height each row is
            // 16px, and row 2 draws at y=44.
            canvas.drawText(LETTERS[i], x, itemHeight * i + itemHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = letterIndexAt(event.getY());
                // Scrolling only when the row changes keeps repeated MOVE events within one row
                // from calling setSelection again.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    scrollToLetter(LETTERS[index]);
                    invalidate();
                }
                setBackgroundColor(Color.parseColor("#33000000"));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int letterIndexAt(float y) {
        // A drag past either edge gives an index outside 0..26, so it is clamped; with 16px rows,
        // y=-40 gives -2, clamped to 0.
        int index = (int) (y / ((float) getHeight() / LETTERS.length));
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    /**
     * Moves the list to the section of the letter. "#" and letters after the last section go to
     * the last section.
     */
    void scrollToLetter(String letter) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // Header views wrap the adapter, so the SectionIndexer is looked for inside the wrapper.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        if (sections == null || sections.length == 0) {
            return;
        }
        int target = sections.length - 1;
        for (int i = 0; i < sections.length; i++) {
            String section = String.valueOf(sections[i]);
            // Picks the first section equal to the letter, else the first later one. "#" is kept
            // out of the comparison because it sorts before "A". With sections [A, C, #] and
            // letter B, A fails and C matches at index 1.
            if (section.equals(letter) || (!"#".equals(letter) && !"#".equals(section) && section.compareTo(letter) > 0)) {
                target = i;
                break;
            }
        }
        // getPositionForSection counts adapter rows only, so the header count is added to get the
        // ListView position.
        listView.setSelection(indexer.getPositionForSection(target) + listView.getHeaderViewsCount());
    }
}
