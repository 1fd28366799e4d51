/*
 * Lays out a single login button in a one-row grid bag, with an empty CommonPanel filler beside it
 * taking the rest of the width. No action listener is attached here; callers reach the button
 * through getOkButton.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class ButtonsPanel extends CommonPanel {

	private LoginDialogController loginDialogController;
	
	private CommonButton okButton = null;

	public ButtonsPanel(LoginDialogController loginDialogController) {
		super();
		this.loginDialogController = loginDialogController;
		build();
	}
	
	private void build() {
		this.okButton = new CommonButton("button.login");
	
		final Border emptyBorder = BorderFactory.createEmptyBorder();
		// An empty border means the panel itself draws no frame around the button row.
		setBorder(emptyBorder);
		setLayout(new GridBagLayout());
		final GridBagConstraints internalPanelConstraints = new GridBagConstraints();
		internalPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		internalPanelConstraints.anchor = GridBagConstraints.LINE_START;
		int gridYindex = 0;
		double topResizeWeight = 0.;
		int bottomInset = 0;
		
		int gridXindex = 0;
		// The button cell gets 0.65 and the filler gets 1 - 0.65 = 0.35 in the same argument
		// position, so the two shares add up to 1.
		double resizeXWeight = 0.65;
		int xBottomInset = 0;
		int xTopInset = 0;
		int rightInset = 0;
		GridBagLayoutHelper.add(gridXindex, gridYindex,
				resizeXWeight, topResizeWeight, 1, 1,
				xBottomInset, bottomInset, xTopInset, rightInset, 
				internalPanelConstraints, this, this.okButton);
		gridXindex++;
		
		// filler taking the remaining width next to the login button
		CommonPanel transparentPanel = new CommonPanel();
		
		// The filler goes into the next column, gridx 1, on the same row, and is passed 5 in the
		// argument slot where the button was passed xBottomInset.
		GridBagLayoutHelper.add(gridXindex, gridYindex,
				(1 - resizeXWeight), topResizeWeight, 1, 1,
				5, bottomInset, xTopInset, rightInset, 
				internalPanelConstraints, this, transparentPanel);
	}

	/**
	 * @return the loginDialogController
	 */
	public LoginDialogController getLoginDialogController() {
		return loginDialogController;
	}

	public CommonButton getOkButton() {
		return okButton;
	}
	
}
