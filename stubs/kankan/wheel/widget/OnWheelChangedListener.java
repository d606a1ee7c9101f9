/*
 * Stand-in for the kankan wheel widget library, which no registry serves.
 */
package kankan.wheel.widget;

/**
 * Told when the wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
