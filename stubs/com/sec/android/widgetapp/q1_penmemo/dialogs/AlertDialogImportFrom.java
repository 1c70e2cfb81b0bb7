// Stand-in for the Samsung pen memo app's class, which only a Samsung device has.
package com.sec.android.widgetapp.q1_penmemo.dialogs;

public class AlertDialogImportFrom {
    public interface IListener {
        void importFromEvernote();
        void importFromGoogleDrive();
    }
}
