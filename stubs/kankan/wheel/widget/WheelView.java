/*
 * Stand-in for the kankan wheel widget library, which no registry serves: a small picker that
 * shows the current item's text and moves by touch.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * A drag up moves to later items and a drag down to earlier ones, one item per line height; a tap
 * on the upper half moves back one item, on the lower half forward one.
 */
public class WheelView extends TextView {
	private NumericWheelAdapter viewAdapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float downY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextSize(24);
		setPadding(0, 32, 0, 32);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		viewAdapter = adapter;
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Clamps the index to the adapter's items and tells the changing listeners when it moves.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;
		int old = currentItem;
		currentItem = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		setText(viewAdapter.getItemText(currentItem));
		if (old != currentItem) {
			for (OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int steps = Math.round((downY - event.getY()) / getLineHeight());
			if (steps == 0)
				steps = event.getY() < getHeight() / 2 ? -1 : 1;
			setCurrentItem(currentItem + steps);
		}
		return true;
	}
}
