/*
 * Modal dialog that lets the user pick either system proxy detection or a manually entered HTTP
 * proxy host and port. The constructor builds three nested panels that share one
 * LoginDialogController. The radio panel enables or disables the fields panel, and the buttons
 * panel reads both when OK is pressed. On OK the port text is parsed and the values are written to
 * the controller's LoginDialogBean and passed to saveProxySettings. The JVM-wide http.proxyHost
 * and http.proxyPort system properties are then set or cleared to match.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.common.JLocalizableButton;
import com.dalralix.login.ui.common.JLocalizableLabel;
import com.dalralix.login.ui.common.JLocalizableRoundedBorder;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.utils.ObjectUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedSettingsDialog extends JDialog {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(AdvancedSettingsDialog.class);
	
	/**
	 * Standard JDK networking property keys that the default proxy selection reads for http URLs,
	 * so changing them affects every later HTTP connection in this JVM.
	 */
	private static final String HTTP_PROXY_HOST = "http.proxyHost";
	private static final String HTTP_PROXY_PORT = "http.proxyPort";

	private LoginDialogController loginDialogController;
	private ProxySettingsPanel proxySettingsPanel;
	private RadioButtonPanel radioButtonPanel;
	
	/**
	 * @throws HeadlessException
	 */
	public AdvancedSettingsDialog(LoginDialogController loginDialogController) {
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// hidden by OK, Cancel or ESC.
		this.loginDialogController = loginDialogController;
		setTitle("Advanced settings");
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// build must run before pack so that pack computes the preferred size from all three
		// panels.
		build();
		setResizable(false);
		pack();
	}
	
	private void build() {
		// Any Throwable while the panels are built is logged and swallowed, so the dialog can
		// still open with only the rows added before the failure.
		try {
			setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.FIRST_LINE_START;
			
			// The fields panel is created first because RadioButtonPanel's build immediately calls
			// setComponentsEnabled on it.
			proxySettingsPanel = new ProxySettingsPanel(loginDialogController);
			radioButtonPanel = new RadioButtonPanel(loginDialogController, proxySettingsPanel);
			
			// The three rows are stacked at gridy 0, 1 and 2 in a single column.
			GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1, 15, 15, 15, 0,
					constraints, this, radioButtonPanel);
			
			GridBagLayoutHelper.add(0, 1, 1.0, 0.0, 1, 1, 15, 10, 15, 0,
					constraints, this, proxySettingsPanel);
				
			// The same constraints object is reused, so switching to NONE and CENTER here makes
			// the button row sit centred at its own size rather than stretching like the two rows
			// above.
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.CENTER;
			GridBagLayoutHelper.add(0, 2, 1.0, 0.0, 1, 1, 0, 20, 0, 10,
					constraints, this, new ButtonsPanel(this,
							proxySettingsPanel, radioButtonPanel, loginDialogController));
			
			// close dialog integration with ESC button
	        JRootPane rootPane = this.getRootPane();
	        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	        // WHEN_IN_FOCUSED_WINDOW fires wherever focus is inside the dialog. ESC only hides the
	        // dialog, like Cancel, and stores nothing.
	        rootPane.registerKeyboardAction(new ActionListener() {

				@Override
	            public void actionPerformed(ActionEvent e) {
	                setVisible(false);
	            }
	        }, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
			
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Holds the two mutually exclusive proxy modes. Choosing system detection disables the manual
	 * address and port fields.
	 */
	static class RadioButtonPanel extends TransparentPanel {
		
		private JRadioButton useSystemProxy;
		private JRadioButton useProxyServer;
		private LoginDialogController loginDialogController;
		private ProxySettingsPanel proxySettingsPanel;
		
		
		public RadioButtonPanel(LoginDialogController loginDialogController,
				ProxySettingsPanel proxySettingsPanel) {
			this.loginDialogController = loginDialogController;
			this.proxySettingsPanel = proxySettingsPanel;
			build();
		}
		
		private void build() {
			this.useSystemProxy = new JRadioButton("Use system proxy");
			this.useProxyServer = new JRadioButton("Use proxy server");
			
			this.useSystemProxy.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Both listeners pass useSystemProxy's state. The ButtonGroup keeps the two
					// buttons exclusive, so clicking "Use proxy server" gives false and enables
					// the fields.
					processSelection(useSystemProxy.isSelected());
				}
			});
			
			this.useProxyServer.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					processSelection(useSystemProxy.isSelected());
				}
			});
			
			ButtonGroup group = new ButtonGroup();
			group.add(useSystemProxy);
			group.add(useProxyServer);
			
			// The initial mode comes from the controller, while the host and port shown come from
			// the bean in ProxySettingsPanel.
			if (this.loginDialogController.isSystemProxyDetecting()) {
				this.useSystemProxy.setSelected(true);
			} else {
				this.useProxyServer.setSelected(true);
			}
			
			// setSelected does not fire action listeners, so the fields' enabled state is applied
			// once here to match the initial selection.
			processSelection(useSystemProxy.isSelected());
			
			
			setLayout(new GridBagLayout());
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.LINE_START;
			
			GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1, 0, 0, 0, 0,
					constraints, this, this.useSystemProxy);
			
			GridBagLayoutHelper.add(0, 1, 1.0, 0.0, 1, 1, 0, 0, 0, 0,
					constraints, this, this.useProxyServer);
			
		}
		
		/**
		 * out is true when system detection is selected, so the manual fields are enabled only
		 * when it is false.
		 */
		private void processSelection(boolean out) {
			this.proxySettingsPanel.setComponentsEnabled(!out);
		}

		/**
		 * Reflects the live radio state, which the OK handler reads.
		 */
		public boolean isSystemProxyDetecting() {
			return this.useSystemProxy.isSelected();
		}
		
	}
	
	static class ProxySettingsPanel extends TransparentPanel {
		
		private JLabel addressLabel;
		private JLabel portLabel;
		
		private JTextField proxyAddressTextField;
		private JTextField proxyPortTextField;
		
		private JLocalizableRoundedBorder border;
		private LoginDialogController loginDialogController;

		
		public ProxySettingsPanel(LoginDialogController loginDialogController) {
			this.loginDialogController = loginDialogController;
			// build must precede setValues because setValues writes into the text fields that
			// build creates.
			build();
			setValues();
		}
		
		private void setBorder() {
			border = new JLocalizableRoundedBorder(this, "Proxy setings");
			border.setTopBorder(4);
			border.setBottomBorder(4);
			
			border.setTopInset(20);
			border.setRightInset(18);
			border.setLeftInset(18);
			border.setBottomInset(15);
			
			setBorder(border);
		}
		
		private void build() {
			this.addressLabel = new JLocalizableLabel("Address:");
			this.proxyAddressTextField = new JTextField();
			this.proxyAddressTextField.setColumns(20);
			
			this.portLabel = new JLocalizableLabel("Port:");
			this.proxyPortTextField = new JTextField();
			this.proxyPortTextField.setColumns(4);
			
			// only digits and backspace are accepted for the port
			this.proxyPortTextField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent keyevent) {
					char c = keyevent.getKeyChar();
					if (c >= '0' 
							&& c <= '9' 
							|| c == '\b') {
						
					} else {
						keyevent.consume();
					}
				}
			});
			
			setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.LINE_START;

			GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 0, 0, 0, 0,
					constraints, this, addressLabel);
			
			GridBagLayoutHelper.add(1, 0, 0.0, 0.0, 1, 1, 5, 0, 0, 0,
					constraints, this, proxyAddressTextField);
			
			GridBagLayoutHelper.add(2, 0, 0.0, 0.0, 1, 1, 20, 0, 0, 0,
					constraints, this, portLabel);
			
			GridBagLayoutHelper.add(3, 0, 0.0, 0.0, 1, 1, 5, 0, 0, 0,
					constraints, this, proxyPortTextField);
			
		}
		
		/**
		 * The labels are dimmed together with the fields so the disabled section reads as
		 * inactive.
		 */
		public void setComponentsEnabled(boolean out) {
			this.proxyAddressTextField.setEnabled(out);
			this.proxyPortTextField.setEnabled(out);
			this.addressLabel.setEnabled(out);
			this.portLabel.setEnabled(out);
		}
		
		/**
		 * A null port leaves the port field empty. On any failure, both fields keep whatever text
		 * they had and the error is logged.
		 */
		private void setValues() {
			try {
				LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
				String proxyHost = loginDialogBean.getProxyHost();
				Integer proxyPort = loginDialogBean.getProxyPort();
				this.proxyAddressTextField.setText(proxyHost);
				if (proxyPort != null) {
					this.proxyPortTextField.setText(String.valueOf(proxyPort));
				}
				
			} catch (Exception e) {
				LOGGER.error("Cannot show the proxy settings.");
				LOGGER.error(e.getMessage(), e);
			}
		}
		
		/**
		 * Leading and trailing spaces are removed, so " 8080 " comes back as "8080".
		 */
		public String getProxyAddress() {
			String out = this.proxyAddressTextField.getText();
			if (out != null) {
				out = out.trim();
			}
			return out;
		}
		
		public String getProxyPort() {
			String out = this.proxyPortTextField.getText();
			if (out != null) {
				out = out.trim();
			}
			return out;
		}
		
	}
	
	/**
	 * OK validates and applies the proxy settings; Cancel only hides the dialog.
	 */
	static class ButtonsPanel extends TransparentPanel {
		
		private JDialog dialog;
		private LoginDialogController loginDialogController;
		private ProxySettingsPanel proxySettingsPanel;
		private RadioButtonPanel radioButtonPanel;
		
		private JLocalizableButton okButton;
		private JLocalizableButton cancelButton;
		
		public ButtonsPanel(JDialog dialog,
				ProxySettingsPanel proxySettingsPanel, 
				RadioButtonPanel radioButtonPanel,
				LoginDialogController loginDialogController) {
			this.dialog = dialog;
			this.proxySettingsPanel = proxySettingsPanel;
			this.radioButtonPanel = radioButtonPanel;
			this.loginDialogController = loginDialogController;
			build();
			addListeners();
		}
		
		private void build() {
			okButton = new JLocalizableButton("ok.option");
			cancelButton = new JLocalizableButton("button.cancel.title");
			// Minimum, maximum and preferred size are all set to 120x22, so both buttons keep that
			// exact size under fill NONE.
			Dimension buttonDimension = new Dimension(120, 22);
			okButton.setMaximumSize(buttonDimension);
			cancelButton.setMaximumSize(buttonDimension);
			okButton.setMinimumSize(buttonDimension);
			cancelButton.setMinimumSize(buttonDimension);
			okButton.setPreferredSize(buttonDimension);
			cancelButton.setPreferredSize(buttonDimension);
			
			setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.CENTER;
			
			GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1, 0, 5, 1, 0,
					constraints, this, okButton);
			
			GridBagLayoutHelper.add(1, 0, 1.0, 0.0, 1, 1, 1, 5, 0, 0,
					constraints, this, cancelButton);
			
		}
		
		private void addListeners() {
			okButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The finally block reads this flag; the early return after a bad port still
					// passes through finally, and the flag keeps the dialog open.
					boolean keepOpen = false;
					try {
						LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
						Integer proxyPortInt = null; 
						String proxyAddress = proxySettingsPanel.getProxyAddress();
						String proxyPort = proxySettingsPanel.getProxyPort();
						boolean isSystemProxyDetecting = radioButtonPanel.isSystemProxyDetecting();
						
						// Text that is not a valid int, such as a value longer than int range,
						// makes Integer.valueOf throw. Then nothing is stored, the user is told
						// and the dialog stays open.
						if (proxyPort != null) {
							proxyPort = proxyPort.trim();
						}
						// An empty port, such as "" or spaces, leaves proxyPortInt null, so the
						// bean stores null and the port property is cleared. Text such as "8080"
						// becomes 8080.
						if (proxyPort != null && !proxyPort.isEmpty()) {
							try {
								proxyPortInt = Integer.valueOf(proxyPort);
							} catch (NumberFormatException nfe) {
								keepOpen = true;
								JOptionPane.showMessageDialog(dialog,
										"The proxy port must be a whole number.",
										"Advanced settings", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						// The bean is updated before saveProxySettings. If saving throws, the bean
						// already holds the new values, the system properties are left unchanged
						// and the dialog still closes.
						loginDialogBean.setProxyPort(proxyPortInt);
						loginDialogBean.setProxyHost(proxyAddress);
						loginDialogBean.setSystemProxyDetecting(isSystemProxyDetecting);
						loginDialogController.saveProxySettings(proxyPortInt, proxyAddress, isSystemProxyDetecting);
						
						// With system detection on, both properties are cleared even though the
						// typed host and port are still stored in the bean.
						if (isSystemProxyDetecting) {
							System.clearProperty(HTTP_PROXY_HOST);
							System.clearProperty(HTTP_PROXY_PORT);
						} else {
							
							// In manual mode each property is set only when a value exists. For
							// example, a host with an empty port sets http.proxyHost and clears
							// http.proxyPort.
							if (proxyPortInt != null) {
								System.setProperty(HTTP_PROXY_PORT, proxyPortInt.toString());
				            } else {
				            	System.clearProperty(HTTP_PROXY_PORT);
				            }
				            if (ObjectUtils.isNullOrEmpty(proxyAddress)) {
				            	System.clearProperty(HTTP_PROXY_HOST);
				            } else {
				            	System.setProperty(HTTP_PROXY_HOST, proxyAddress);
				            }
						}
						
					} catch (Throwable e1) {
						// Catching Throwable keeps the failure from escaping the listener into the
						// event dispatch thread.
						LOGGER.error("Cannot set the proxy settings.");
						LOGGER.error(e1.getMessage(), e1);
					} finally {
						// The dialog closes whether saving succeeded or not, unless the port was
						// rejected.
						if (!keepOpen) {
							dialog.setVisible(false);
						}
					}
				}
			});
			
			cancelButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancel writes nothing to the bean, the controller or the system properties.
					dialog.setVisible(false);
				}
			});
		}
		
	}

}
