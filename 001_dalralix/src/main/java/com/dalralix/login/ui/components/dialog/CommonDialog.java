package com.dalralix.login.ui.components.dialog;

import java.awt.ComponentOrientation;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Base dialog of the common design set: owned by any window, optionally application-modal, laid out
 * in the orientation of the default locale.
 */
public class CommonDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public CommonDialog(Window owner, boolean modal) {
        super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
    }
}
