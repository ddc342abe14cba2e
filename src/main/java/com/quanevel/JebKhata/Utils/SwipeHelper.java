/*
 * The swipe is drawn in onChildDraw, the open row is held in openHolder and openButtons, and taps
 * go through an item touch listener on the same RecyclerView. Each holder's buttons are built
 * while its swipe is drawn and buffered, so the list that was drawn is the one that becomes open
 * in onSwiped. closeOpenRow resets all of this state at once.
 */
package com.quanevel.JebKhata.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swiping a row of the RecyclerView to the left opens it on the buttons that
 * {@link #instantiateUnderlayButton} gives for it, laid out left to right at the row's right end.
 * While a row is open, a tap on one of its buttons calls that button's listener with the row's
 * adapter position and closes the row; any other touch closes the row first. One row is open at
 * a time.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * The context the last SwipeHelper was made with.
     */
    public static Context context;

    /**
     * At density 3.0 each button is 270 px wide.
     */
    private static final int BUTTON_WIDTH_DP = 90;

    private final RecyclerView recyclerView;
    private final ItemTouchHelper itemTouchHelper;
    private final float buttonWidth;
    /**
     * Buttons built for holders during a swipe, keyed by holder, so drawing and onSwiped share one
     * list.
     */
    private final Map<RecyclerView.ViewHolder, List<UnderlayButton>> buttonsBuffer = new HashMap<>();

    /**
     * The swiped-open row, or null when none is open. It is set only in onSwiped and cleared only
     * by closeOpenRow.
     */
    private RecyclerView.ViewHolder openHolder;
    private List<UnderlayButton> openButtons = new ArrayList<>();
    /**
     * The button under the ACTION_DOWN of the current tap, or -1 when the tap started off every
     * button.
     */
    private int pressedButton = -1;

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        // No drag directions; only a swipe to the left is allowed.
        super(0, ItemTouchHelper.LEFT);
        // Static, so a later SwipeHelper's context is used by every UnderlayButton, including
        // those of earlier helpers.
        SwipeHelper.context = context;
        this.recyclerView = recyclerView;
        this.buttonWidth = BUTTON_WIDTH_DP * recyclerView.getResources().getDisplayMetrics().density;
        // Added before the ItemTouchHelper's own touch listener. RecyclerView asks listeners in
        // the order they were added, so an open row sees a tap before any new swipe can start.
        recyclerView.addOnItemTouchListener(tapListener);
        itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Reuses the buttons drawn during this swipe, so the open row's hit areas match what is
        // shown.
        List<UnderlayButton> buttons = buttonsBuffer.remove(viewHolder);
        if (buttons == null) {
            buttons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, buttons);
        }
        // Buffered buttons of other holders are dropped; only the open row's list is kept, in
        // openButtons.
        buttonsBuffer.clear();
        openHolder = viewHolder;
        openButtons = buttons;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float translationX = dX;
        View itemView = viewHolder.itemView;
        // Buttons are drawn only for a leftward swipe of a row that has been laid out and is still
        // in the adapter.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && itemView.getWidth() > 0
                && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // The open row keeps its list; any other holder uses or fills the buffer.
            List<UnderlayButton> buttons = viewHolder == openHolder ? openButtons : buttonsBuffer.get(viewHolder);
            if (buttons == null) {
                buttons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, buttons);
                buttonsBuffer.put(viewHolder, buttons);
            }
            // Scales ItemTouchHelper's offset so the row stops at the buttons' total width.
            // Example: a 1080 px row with two 270 px buttons, fully swiped to dX = -1080, gives
            // -1080 × 2 × 270 / 1080 = -540. With no buttons the result is 0 and the row stays
            // put.
            translationX = dX * buttons.size() * buttonWidth / itemView.getWidth();
            float left = itemView.getRight() + translationX;
            // Each button gets an equal share of the uncovered strip, so the buttons widen as the
            // swipe opens. max(1, ...) avoids dividing by zero.
            float width = -translationX / Math.max(1, buttons.size());
            for (int i = 0; i < buttons.size(); i++) {
                float l = left + i * width;
                buttons.get(i).draw(c, new RectF(l, itemView.getTop(), l + width, itemView.getBottom()));
            }
        }
        // Passing the scaled value makes the row view itself stop where the buttons begin.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /**
     * The index of the open row's button under (x, y), in RecyclerView coordinates, or -1.
     */
    private int buttonAt(float x, float y) {
        View itemView = openHolder.itemView;
        if (y < itemView.getTop() || y > itemView.getBottom()) {
            return -1;
        }
        // Hit areas assume the fully open layout: the buttons span from the right edge back by
        // their full width.
        float left = itemView.getRight() - openButtons.size() * buttonWidth;
        if (x < left || x > itemView.getRight()) {
            return -1;
        }
        // min covers a touch exactly on the right edge. With two 270 px buttons, x at the right
        // edge gives 540 / 270 = 2, which is clamped to 1.
        return Math.min(openButtons.size() - 1, (int) ((x - left) / buttonWidth));
    }

    /**
     * Closes the open row: reattaching the ItemTouchHelper ends its swipe and puts the row back.
     */
    private void closeOpenRow() {
        openHolder = null;
        openButtons = new ArrayList<>();
        pressedButton = -1;
        buttonsBuffer.clear();
        // Reattaching also re-adds ItemTouchHelper's touch listener behind tapListener, keeping
        // the order set in the constructor.
        itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private final RecyclerView.OnItemTouchListener tapListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Only the start of a gesture is judged, and only while a row is open. Otherwise the
            // touch reaches the list and ItemTouchHelper as usual.
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN || openHolder == null) {
                return false;
            }
            View itemView = openHolder.itemView;
            // If the open row was recycled, left the adapter, or the touch falls outside it, the
            // row closes and the touch passes on, for example to scroll.
            if (itemView.getParent() != rv || openHolder.getAdapterPosition() == RecyclerView.NO_POSITION
                    || e.getY() < itemView.getTop() || e.getY() > itemView.getBottom()) {
                closeOpenRow();
                return false;
            }
            // A touch on the open row but not on a button gives -1 here and is still consumed; its
            // ACTION_UP just closes the row.
            pressedButton = buttonAt(e.getX(), e.getY());
            // Returning true sends the rest of this gesture to onTouchEvent below.
            return true;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP && openHolder != null) {
                // The position and the button are read before closeOpenRow clears openHolder and
                // openButtons.
                int position = openHolder.getAdapterPosition();
                // A tap counts only when ACTION_UP lands on the same button as ACTION_DOWN.
                // Sliding off to another button, or away, presses nothing.
                UnderlayButton button = pressedButton >= 0 && buttonAt(e.getX(), e.getY()) == pressedButton
                        ? openButtons.get(pressedButton) : null;
                // The row is closed before the listener runs, so a listener that changes the
                // adapter acts on a list with no open row.
                closeOpenRow();
                if (button != null && position != RecyclerView.NO_POSITION) {
                    button.onClick(position);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture closes the row without pressing any button.
                closeOpenRow();
            }
        }
    };

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * A button drawn under a swiped row: a coloured box with its image (if any) and text.
     */
    public static class UnderlayButton {
        private final String text;
        private final int imageResId;
        private final int color;
        private final UnderlayButtonClickListener clickListener;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        /**
         * With a null listener, a tap on the button only closes the row.
         */
        void onClick(int pos) {
            if (clickListener != null) {
                clickListener.onClick(pos);
            }
        }

        void draw(Canvas c, RectF rect) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            c.drawRect(rect, paint);

            // Without a context, sizes are in raw pixels (density 1) and no image is drawn.
            float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
            float textY = rect.centerY();
            if (imageResId != 0 && context != null) {
                Drawable image = ContextCompat.getDrawable(context, imageResId);
                if (image != null) {
                    // The image is 24 dp square, centred horizontally with its bottom at the box's
                    // vertical centre. The text then moves 14 dp below the centre.
                    int size = (int) (24 * density);
                    int left = (int) (rect.centerX() - size / 2f);
                    int top = (int) (rect.centerY() - size);
                    image.setBounds(left, top, left + size, top + size);
                    image.draw(c);
                    textY = rect.centerY() + 14 * density;
                }
            }

            if (text != null && !text.isEmpty()) {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(12 * density);
                // The text keeps a 4 dp margin on each side, and text that is too wide shrinks in
                // proportion. Example at density 3: 150 px of text in a 100 px space drops from
                // size 36 to 24.
                float maxWidth = rect.width() - 8 * density;
                float textWidth = paint.measureText(text);
                if (textWidth > maxWidth && maxWidth > 0) {
                    paint.setTextSize(paint.getTextSize() * maxWidth / textWidth);
                }
                // Ascent is negative, so subtracting half of descent plus ascent lowers the
                // baseline by half the glyph height, centring the text on textY.
                c.drawText(text, rect.centerX(), textY - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
    }
}
