package co.belrotro.analyza.app.Dialog;

/**
 * The "update required" alert of the server's version push: its title and text in the hint
 * dialog, with the OK button.
 */
public class VersionCtrlAlertDialog extends HintInfoDialog {

    public static VersionCtrlAlertDialog newInstance(String title, String message) {
        VersionCtrlAlertDialog frag = new VersionCtrlAlertDialog();
        frag.hint_text_title = title;
        frag.hint_text_body = message;
        frag.withOk = true;
        frag.screenName = "Dialog VersionCtrlAlert";
        return frag;
    }
}
