package co.belrotro.analyza.app.Dialog;

import co.belrotro.analyza.app.structures.fCallbackA;

/**
 * The yes/no question asked before a removal: AreUSureMessage under its own analytics screen.
 */
public class AreUSureToRmvDialog extends AreUSureMessage {

    public static AreUSureToRmvDialog newInstance(fCallbackA ret, String title, String message) {
        AreUSureToRmvDialog frag = new AreUSureToRmvDialog();
        frag.ret = ret;
        frag.title = title;
        frag.message = message;
        frag.screenName = "Dialog AreYouSureToRemove";
        return frag;
    }
}
