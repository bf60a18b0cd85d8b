/*
 * Stand-in for UpdateAppUtils' OnBtnClickListener (teprinciple updateapputils, not served): a
 * tap on a dialog button; returning true means the listener handled it and the dialog stays.
 */
package listener;

public interface OnBtnClickListener {
    boolean onClick();
}
