/*
 * Callbacks a dialog host invokes when the user confirms, cancels or picks in info, warning,
 * checkbox, list, input and progress dialogs. Every method except the plain button click gets the
 * dialog id, so one listener can serve several dialogs.
 */
package cn.com.zenlevik.android.interfaces;

public interface DialogListener {

	public void onClickDialogButton();

	public void onInfoDialogOK(int dialogId);

	public void onWarningDialogOK(int dialogId);

	public void onWarningDialogMiddle(int dialogId);

	public void onWarningDialogCancel(int dialogId);

	public void onCheckBoxWarningDialogOK(int dialogId, boolean isChecked);

	public void onMultiCheckBoxWarningDialogOK(int dialogId,
			boolean[] isChecked);

	public void onListDialogOK(int dialogId, CharSequence[] items, int whichItem);

	public void onListDialogCancel(int dialogId, CharSequence[] items);

	public void onInputDialogOK(int dialogId, String text);

	public void onInputDialogCancel(int dialogId);

	public void onProgressDialogCancel(int dialogId);

}
