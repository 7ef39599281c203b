// Stand-in for the listener interface of the eu.inmite styled-dialogs library (not served by a
// registry): only the members that the project calls.
package eu.inmite.android.lib.dialogs;

import java.util.Date;

/**
 * Told which button of a DatePickerDialogFragment was pressed, with the date shown at that time.
 */
public interface IDateDialogListener {

    void onPositiveButtonClicked(int requestCode, Date date);

    void onNegativeButtonClicked(int requestCode, Date date);
}
