/*
 * Shows a modal message dialog and returns which button the user chose. showModalMessage builds
 * the dialog over the controller's window, then display blocks in setVisible(true) until a handler
 * hides the dialog. After that, display detaches the window listener, disposes the dialog and
 * returns the stored response. The nested button panels reach the dialog through
 * setPopupMessageResponse and setWindowListener: each button writes the response before hiding the
 * dialog, and the panel's window adapter writes it when the window is closed. The response starts
 * as CANCEL and stays CANCEL if nothing writes it.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.ILoginDialogController.ModalMessageMode;
import com.dalralix.login.controller.PopupMessageResponse;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.label.CommonLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal dialog showing a message with OK or OK/Cancel buttons
 *
 */
public class PopupMessage extends JDialog {

	private static final Logger LOGGER = LoggerFactory.getLogger(PopupMessage.class);

	/**
	 * Read by display after the dialog is hidden; CANCEL is the result whenever no handler has
	 * stored another value.
	 */
	private PopupMessageResponse popupMessageResponse = PopupMessageResponse.CANCEL;
	
	private String message;
	private Component owner;
	private ILoginDialogController loginDialogController;
	private ModalMessageMode modalMessageMode;
	
	/**
	 * Installed by the buttons panel while build runs, and kept here so display can remove it once
	 * the dialog has closed.
	 */
	private WindowListener windowListener;
	
	public PopupMessage(String message, ModalMessageMode modalMessageMode, Component owner, ILoginDialogController loginDialogController) {
		super();
		this.message = message;
		this.modalMessageMode = modalMessageMode;
		this.owner = owner;
		this.loginDialogController = loginDialogController;

		// Modality makes setVisible(true) in display block until the dialog is hidden, which is
		// how display waits for the answer.
		this.setModal(true);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setResizable(false);

		build();
		
		// Packing and centering over the owner are queued on the event dispatch thread, so they
		// run after build has added both panels.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				pack();
				setLocationRelativeTo(owner);
			}
		});
		
		
	}	

	private void build() {
		try {
			try {
				// A failure while loading the icon is only logged, and the dialog is still laid
				// out without the icon.
				IResourcesProvider res = loginDialogController.getResourcesProvider();
				this.setIconImage(res.getPlatformLogo().getImage());
			} catch (Exception e1) {
				LOGGER.error(e1.getMessage(), e1);
			}
			this.setLayout(new GridBagLayout());
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;		
			// The message panel takes all extra space in both directions (weights 1.0), while the
			// button row below gets no vertical weight and only stretches horizontally.
			GridBagLayoutHelper.add(0, 0, 1.0D, 1.0D, 1, 1, 0, 0, 0, 0, gridBagConstraints, this, new MessagePanel(message));
	

			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			CommonPanel buttonsPanel;
			// The mode chooses the panel, and constructing the panel also registers its window
			// listener on this dialog; an unknown mode falls back to the single OK button and logs
			// an error.
			switch (modalMessageMode) {
				case OK_BUTTON:
					buttonsPanel = new PopupMessage.ButtonsPanelWithOK(this);
					break;
				case OK_CANCEL_BUTTON:
					buttonsPanel = new PopupMessage.ButtonsPanelWithOKCancel(this);
					break;
				
				default:
					buttonsPanel = new PopupMessage.ButtonsPanelWithOK(this);
					LOGGER.error("Unknown buttons panel type: "+modalMessageMode);
					break;
			}
			GridBagLayoutHelper.add(0, 1, 1.0D, 0.0D, 1, 1, 0, 0, 0, 0, gridBagConstraints, this, buttonsPanel);
		
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

	}

	
	/**
	 * Blocks the caller until the dialog closes; the dialog is disposed before the response is
	 * returned.
	 */
	public static PopupMessageResponse showModalMessage(String message, ModalMessageMode modalMessageMode, ILoginDialogController loginDialogController) {
		PopupMessage popupMessage =  new PopupMessage(message, modalMessageMode, loginDialogController.getWindow(), loginDialogController);
		PopupMessageResponse response = popupMessage.display();
		return response;
	}

	private PopupMessageResponse display() {

		try  {
			// Returns once a handler calls setVisible(false) or the window is closed; the listener
			// is removed before dispose, so the windowClosed event from dispose cannot overwrite
			// the chosen response.
			this.setVisible(true);
			this.removeWindowListener(windowListener);
			this.dispose();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		return popupMessageResponse; 
	}

	public WindowListener getWindowListener() {
		return windowListener;
	}

	/**
	 * Also registers the listener on the dialog, so a second call adds a second listener while the
	 * field keeps only the last one.
	 */
	public void setWindowListener(WindowListener windowListener) {
		this.windowListener = windowListener;
		this.addWindowListener(windowListener);
	}

	public PopupMessageResponse getPopupMessageResponse() {
		return popupMessageResponse;
	}

	public void setPopupMessageResponse(PopupMessageResponse popupMessageResponse) {
		this.popupMessageResponse = popupMessageResponse;
	}

	/**
	 * Two-button row: OK answers OK, while Cancel and the window's close box answer CANCEL.
	 */
	static class ButtonsPanelWithOKCancel extends CommonPanel {
	
		private CommonButton okButton = null;
		private CommonButton cancelButton = null;
		private PopupMessage popupMessage;

		public ButtonsPanelWithOKCancel(PopupMessage popupMessage) {
			this.popupMessage = popupMessage;
			build();
			addListeners();
		}
		
		private void build() {
			
			this.setBorder(BorderFactory.createEmptyBorder());
			this.setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.LINE_START;
			
			okButton = new CommonButton("proceed", CommonButton.ButtonType.GREEN);
			cancelButton = new CommonButton("button.cancel", CommonButton.ButtonType.RED);
			
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(okButton);
			buttonGroup.add(cancelButton);
			
			// Both buttons take the Cancel button's preferred width and a height of 25, so they
			// come out equally wide.
			Dimension buttonsNewSize = new Dimension(cancelButton.getPreferredSize().width, 25);
			okButton.setAllSizes(buttonsNewSize);
			cancelButton.setAllSizes(buttonsNewSize);
			
			GridBagLayoutHelper.add(0, 0, 0.D, 0.D, 1, 1, 0, 0, 0, 0, constraints, this, this.okButton);
			GridBagLayoutHelper.add(1, 0, 0.D, 0.D, 1, 1, 5, 0, 0, 0, constraints, this, this.cancelButton);
			
		}

		/**
		 * Each button stores its response before hiding the dialog, because hiding the dialog is
		 * what lets display return and read the response.
		 */
		private void addListeners() {
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					popupMessage.setPopupMessageResponse(PopupMessageResponse.OK);
					popupMessage.setVisible(false);
				}
			});
			
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					popupMessage.setPopupMessageResponse(PopupMessageResponse.CANCEL);
					popupMessage.setVisible(false);
				}
			});
			
			// Closing the window counts as Cancel; windowClosing fires when the user clicks the
			// close box, before DISPOSE_ON_CLOSE disposes the dialog.
			WindowAdapter windowAdapter = new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent e) {
					popupMessage.setPopupMessageResponse(PopupMessageResponse.CANCEL);
				}

				@Override
				public void windowClosed(WindowEvent e) {
					popupMessage.setPopupMessageResponse(PopupMessageResponse.CANCEL);
				}
				
			};
			popupMessage.setWindowListener(windowAdapter);
		}
	}
	
	/**
	 * Single-button row for plain notices; here every way of closing, the window's close box
	 * included, answers OK.
	 */
	static class ButtonsPanelWithOK extends CommonPanel {
		
		private CommonButton okButton = null;
		private PopupMessage popupMessage;

		public ButtonsPanelWithOK(PopupMessage popupMessage) {
			this.popupMessage = popupMessage;
			build();
			addListeners();
		}
		
		private void build() {

			this.setBorder(BorderFactory.createEmptyBorder());
			this.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.LINE_START;
			
			okButton = new CommonButton("button.ok", CommonButton.ButtonType.GREEN);
			
			// Fixes the button height at 25 and keeps the button's preferred width.
			Dimension buttonsNewSize = new Dimension(okButton.getPreferredSize().width, 25);
			okButton.setAllSizes(buttonsNewSize);
			
			GridBagLayoutHelper.add(0, 0, 0.D, 0.D, 1, 1, 0, 0, 0, 0, constraints, this, okButton);
		
		}


		private void addListeners() {
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					popupMessage.setPopupMessageResponse(PopupMessageResponse.OK);
					popupMessage.setVisible(false);
				}
			});
			WindowAdapter windowAdapter = new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent e) {
					popupMessage.setPopupMessageResponse(PopupMessageResponse.OK);
				}

				@Override
				public void windowClosed(WindowEvent e) {
					popupMessage.setPopupMessageResponse(PopupMessageResponse.OK);
				}
				
			};
			popupMessage.setWindowListener(windowAdapter);
		}
	}

	
	/**
	 * Holds the message as a single label, centred without stretching inside the space the dialog
	 * gives it.
	 */
	static class MessagePanel extends CommonPanel {

		private String message;
		
		public MessagePanel(String message) {
			this.message = message;
			build();
		}

		private void build() {
			
			this.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.CENTER;
			CommonLabel label = new CommonLabel();
			label.setText(message);
			
			GridBagLayoutHelper.add(0, 0, 0.D, 0.D, 1, 1, 20, 15, 20, 15, constraints, this, label);
		}
	}
}
