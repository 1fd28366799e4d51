/*
 * Builds the advanced-settings panel for language choice, autologin and, in stand-alone mode with
 * a demo or live pairing, a choice between release and beta platform versions. The constructor
 * runs build, addListeners and setData in that order: build creates every component, and the other
 * two attach handlers and copy values from the controller's LoginDialogBean into them. Picking a
 * language switches the localization, notifies the controller and repacks both the settings dialog
 * and the main window. Selecting the release button shows a confirmation popup whose OK answer
 * selects the beta button instead. Two boolean flags stop programmatic selection changes from
 * running these user-facing handlers, and reset restores the values recorded by setData.
 */
package com.dalralix.login.ui.advancedsettings;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PopupMessageResponse;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.checkbox.JLocalizableCheckBox;
import com.dalralix.login.ui.components.combobox.CommonComboBox;
import com.dalralix.login.ui.components.label.CommonLabel;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.components.radiobutton.CommonRadioButton;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.utils.ObjectUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginPanel extends CommonPanel implements IReset {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger( LoginPanel.class );

    /**
     * Source of the dialog mode, the LoginDialogBean, the main window and the popup used by the
     * warning dialog.
     */
    private ILoginDialogController loginDialogController;

    private JLocalizableCheckBox autologinCheckBox;
    /**
     * Dialog that hosts this panel; it is repacked and repositioned when the language or the
     * visibility of the version controls changes.
     */
    private JDialog settingsDialog;

    /**
     * Set while setPlatformLanguages refills the combo, so the selection events caused by removing
     * and adding items do not change the application language.
     */
    private boolean ignoreLanguageSelectionEvents = false;
    private CommonComboBox< Language > languageField;

    /**
     * Language read from the bean in setData; reset selects it again.
     */
    private Language defaultLanguage;

    /**
     * Whether the beta button was selected after setData's initial selection; reset uses it to
     * choose between the two buttons.
     */
    private boolean jf3PlatformSelectedInitialValue = false;
    /**
     * Cleared by the selectVersion helpers during programmatic selection, so the release button's
     * listener shows no warning popup for those changes.
     */
    private boolean fireRadioButtonSelectionEvent = true;
    /**
     * The version buttons and versionLabel are created only in stand-alone mode when the mode
     * pairs demo or live versions; in other modes they stay null.
     */
    private CommonRadioButton betaPlatformVersionRadioButton;
    private CommonRadioButton releasePlatformVersionRadioButton;

    private CommonLabel versionLabel = null;

    public LoginPanel( ILoginDialogController loginDialogController,
                       JDialog settingsDialog ) {
        this.loginDialogController = loginDialogController;
        this.settingsDialog = settingsDialog;
        // build must run first because addListeners and setData use the components it creates.
        build();
        addListeners();
        setData();
    }

    private void build() {
        // Rows are numbered by row++ in the order of the calls below, so the language label takes
        // row 0, the combo row 1, and the optional version rows come before the autologin row.
        try {
            int row = 0;
            createComponents();
            setLayout( new GridBagLayout() );
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;

            languageField = createAndGetLanguageField();
            JLocalizableLabel languageLabel = createAndGetLanguageLabel();
            GridBagLayoutHelper.add( 0, row++,
                                     0, 0,
                                     1, 1,
                                     15, 12,
                                     0, 0,
                                     gbc, this, languageLabel );
            GridBagLayoutHelper.add( 0, row++,
                                     0, 0,
                                     1, 1,
                                     15, 6,
                                     0, 0,
                                     gbc, this, languageField );

            //platform version radio buttons
            LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
            // The version label and both buttons are only created here, so every later use of them
            // sits behind the same mode checks.
            if( LoginDialogMode.STAND_ALONE == loginDialogMode ) {
                if( loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta() ) {
                    versionLabel = new JLocalizableLabel( "label.version" );
                    gbc.fill = GridBagConstraints.NONE;
                    gbc.anchor = GridBagConstraints.LINE_START;
                    GridBagLayoutHelper.add( 0, row++,
                                             0, 0,
                                             1, 1,
                                             15, 15,
                                             0, 0,
                                             gbc, this, versionLabel );
                    betaPlatformVersionRadioButton = new CommonRadioButton( " -" );
                    betaPlatformVersionRadioButton.setMargin( new Insets( 0, 0, 0, 0 ) );
                    betaPlatformVersionRadioButton.setBorder( BorderFactory.createEmptyBorder() );
                    GridBagLayoutHelper.add( 0, row++,
                                             0, 0,
                                             1, 1,
                                             30, 8,
                                             0, 0,
                                             gbc, this, betaPlatformVersionRadioButton );
                    releasePlatformVersionRadioButton = new CommonRadioButton( " -" );
                    releasePlatformVersionRadioButton.setMargin( new Insets( 0, 0, 0, 0 ) );
                    releasePlatformVersionRadioButton.setBorder( BorderFactory.createEmptyBorder() );
                    GridBagLayoutHelper.add( 0, row++,
                                             0, 0,
                                             1, 1,
                                             30, 6,
                                             0, 0,
                                             gbc, this, releasePlatformVersionRadioButton );
                    // The group allows at most one of the two buttons to be selected, so selecting
                    // beta deselects release and fires an item event on release.
                    ButtonGroup versionButtonGroup = new ButtonGroup();
                    versionButtonGroup.add( releasePlatformVersionRadioButton );
                    versionButtonGroup.add( betaPlatformVersionRadioButton );

                    releasePlatformVersionRadioButton.setFocusable( true );
                    betaPlatformVersionRadioButton.setFocusable( true );
                    releasePlatformVersionRadioButton.setBorderOnFocusMode( true );
                    betaPlatformVersionRadioButton.setBorderOnFocusMode( true );


                    // Item events fire for both selection and deselection; showJF2WarningDialog
                    // itself returns when release is not selected, so only selecting release can
                    // open the popup.
                    releasePlatformVersionRadioButton.addItemListener( new ItemListener() {
                        @Override
                        public void itemStateChanged( ItemEvent e ) {
                            if( fireRadioButtonSelectionEvent ) {
                                showJF2WarningDialog( loginDialogController, betaPlatformVersionRadioButton, releasePlatformVersionRadioButton, true );
                            }
                        }
                    } );
                    betaPlatformVersionRadioButton.addItemListener( new ItemListener() {
                        @Override
                        public void itemStateChanged( ItemEvent e ) {
                        }
                    } );
                }
            }
            // The autologin row follows the version rows when they exist and the language combo
            // otherwise.
            GridBagLayoutHelper.add( 0, row++,
                                     0, 0,
                                     1, 1,
                                     15, 20,
                                     0, 0,
                                     gbc, this, autologinCheckBox );
            // The filler panel is the only cell given fill BOTH and 1s where the other rows pass
            // 0s, so it can take the leftover area below the controls.
            gbc.fill = GridBagConstraints.BOTH;
            GridBagLayoutHelper.add( 0,
                                     row++,
                                     1,
                                     1,
                                     1,
                                     1,
                                     0,
                                     0,
                                     0,
                                     0,
                                     gbc,
                                     this,
                                     new TransparentPanel() );
        } catch( Throwable e ) {
            // Any failure while building is logged and swallowed, so the constructor still goes on
            // to addListeners and setData.
            LOGGER.error( e.getMessage(), e );
        }
    }

    /**
     * Selects the release button without the warning popup; the finally block turns the flag back
     * on even if setSelected throws.
     */
    private void selectVersionReleaseRadioButton( boolean select ) {
        try {
            fireRadioButtonSelectionEvent = false;
            releasePlatformVersionRadioButton.setSelected( select );
        } catch( Exception e ) {
            LOGGER.error( e.getMessage(), e );
        } finally {
            fireRadioButtonSelectionEvent = true;
        }
    }

    /**
     * Same as selectVersionReleaseRadioButton but for the beta button. Selecting beta through the
     * group deselects release, and that event is also muted by the flag.
     */
    private void selectVersionBetaRadioButton( boolean select ) {
        try {
            fireRadioButtonSelectionEvent = false;
            betaPlatformVersionRadioButton.setSelected( select );
        } catch( Exception e ) {
            LOGGER.error( e.getMessage(), e );
        } finally {
            fireRadioButtonSelectionEvent = true;
        }

    }

    /**
     * Callable only when build created the version buttons.
     */
    public boolean isBetaPlatformVersionSelected() {
        return betaPlatformVersionRadioButton.isSelected();
    }

    /**
     * Maps the bean's environment onto the buttons: DEMO_3 and LIVE_3 select beta, DEMO and LIVE
     * select release. The _3 or plain value must also match the mode's pairing. Any other
     * environment selects neither button.
     */
    private void selectPlatformReleaseOrBetaVersion() {
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        if( LoginDialogMode.STAND_ALONE == loginDialogMode ) {
            if( loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta() ) {
                LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
                PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
                if( loginDialogMode.isDemoAndDemoBeta() &&
                        ( PlatformEnvironment.DEMO_3 == platformEnvironment) ) {
                    selectVersionBetaRadioButton( true );
                } else if( loginDialogMode.isDemoAndDemoBeta() &&
                        ( PlatformEnvironment.DEMO == platformEnvironment ) ) {
                    selectVersionReleaseRadioButton( true );
                } else if( loginDialogMode.isLiveAndLiveBeta() &&
                        ( PlatformEnvironment.LIVE_3 == platformEnvironment ) ) {
                    selectVersionBetaRadioButton( true );
                } else if( loginDialogMode.isLiveAndLiveBeta() &&
                        ( PlatformEnvironment.LIVE == platformEnvironment ) ) {
                    selectVersionReleaseRadioButton( true );
                }
                // Recorded after the selection above, so reset can return to it; with no match it
                // stays false.
                jf3PlatformSelectedInitialValue = betaPlatformVersionRadioButton.isSelected();
            }
        }
    }

    /**
     * Writes the two version strings onto the buttons. A non-empty jnlp.platform.name property
     * overrides both: for a property of "P", release reads "P" and beta reads "P 3".
     */
    public void setPlatformVersionInRadioButtons() {
        try {
            LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
            if( LoginDialogMode.STAND_ALONE == loginDialogMode ) {
                if( loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta() ) {

                    LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
                    PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();

                    // Start as empty strings, so an environment outside the mode's pair leaves
                    // them empty and they end up as "-", unless the property is set.
                    String demoReleaseVer = "";
                    String demoBetaVer = "";
                    if( loginDialogMode.isDemoAndDemoBeta() &&
                            ( platformEnvironment == PlatformEnvironment.DEMO ||
                                    platformEnvironment == PlatformEnvironment.DEMO_3 ) ) {

                        demoReleaseVer = PlatformEnvironment.DEMO.getPlatformVersion();
                        demoBetaVer = PlatformEnvironment.DEMO_3.getPlatformVersion();
                    } else if( loginDialogMode.isLiveAndLiveBeta() &&
                            ( platformEnvironment == PlatformEnvironment.LIVE ||
                                    platformEnvironment == PlatformEnvironment.LIVE_3 ) ) {

                        demoReleaseVer = PlatformEnvironment.LIVE.getPlatformVersion();
                        demoBetaVer = PlatformEnvironment.LIVE_3.getPlatformVersion();
                    }
                    String platformName = System.getProperty( "jnlp.platform.name" );
                    if( ObjectUtils.isNullOrEmpty( platformName ) ) {
                        // With no property, the versions reported by PlatformEnvironment are
                        // trimmed, and null is kept until the "-" fallback below.
                        if( demoReleaseVer != null ) {
                            demoReleaseVer = demoReleaseVer.trim();
                        }
                        if( demoBetaVer != null ) {
                            demoBetaVer = demoBetaVer.trim();
                        }
                    } else {
                        if( demoReleaseVer != null ) {
                            demoReleaseVer = platformName;
                        }
                        if( demoBetaVer != null ) {
                            demoBetaVer = platformName + " 3";
                        }

                    }
                    // Null or empty strings become "-", matching the placeholder text the buttons
                    // got in build.
                    if( ObjectUtils.isNullOrEmpty( demoReleaseVer ) ) {
                        demoReleaseVer = "-";
                    }
                    if( ObjectUtils.isNullOrEmpty( demoBetaVer ) ) {
                        demoBetaVer = "-";
                    }
                    releasePlatformVersionRadioButton.setText( demoReleaseVer );
                    betaPlatformVersionRadioButton.setText( demoBetaVer );
                }
            }
        } catch( Exception e ) {
            LOGGER.error( e.getMessage(), e );
        }
    }

    /**
     * Requires the version controls from build. The repack is queued on the event thread, so it
     * runs after the current event finishes and the dialog resizes to the changed visibility.
     */
    public void setVisibleVersionUI( boolean visible ) {
        releasePlatformVersionRadioButton.setVisible( visible );
        betaPlatformVersionRadioButton.setVisible( visible );
        versionLabel.setVisible( visible );
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                settingsDialog.pack();
                settingsDialog.revalidate();
                settingsDialog.repaint();
            }
        } );
    }

    /**
     * Asks the user to confirm the release version and, on OK, switches to beta. With
     * invokedFromSettingsDialog true, it works on the given radio buttons. Otherwise it works on
     * the bean's beta flag and notifies the controller.
     */
    public static void showJF2WarningDialog( ILoginDialogController loginDialogController,
                                             CommonRadioButton betaPlatformVersionRadioButton,
                                             CommonRadioButton releasePlatformVersionRadioButton,
                                             boolean invokedFromSettingsDialog ) {

        try {
            LoginDialogBean tempLoginDialogBean = loginDialogController.getLoginDialogBean( false );
            PlatformEnvironment platformEnvironment = tempLoginDialogBean.getPlatformEnvironment();
            boolean messageCanBeDisplayed = false;
            LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
            if( LoginDialogMode.STAND_ALONE == loginDialogMode ) {
                // Outside stand-alone mode the flag stays false and the method returns before
                // showing anything.
                if( invokedFromSettingsDialog && releasePlatformVersionRadioButton != null ) {
                    messageCanBeDisplayed = true;
                } else {
                    // Without the settings-dialog buttons, the popup applies only when the
                    // environment is the release one of the mode's pair, DEMO or LIVE.
                    if( ( platformEnvironment == PlatformEnvironment.DEMO ) && loginDialogMode.isDemoAndDemoBeta() ) {
                        messageCanBeDisplayed = true;
                    } else if( ( platformEnvironment == PlatformEnvironment.LIVE ) && loginDialogMode.isLiveAndLiveBeta() ) {
                        messageCanBeDisplayed = true;
                    }
                }
            }
            if( invokedFromSettingsDialog ) {
                // From the settings dialog, nothing is shown unless release is the selected
                // button. Because of this, the deselection event raised when OK selects beta
                // returns here.
                if( !messageCanBeDisplayed || !releasePlatformVersionRadioButton.isSelected() ) {
                    return;
                }
            } else {
                // From elsewhere, nothing is shown if the bean already has the beta version
                // selected.
                if( !messageCanBeDisplayed || tempLoginDialogBean.isBetaPlatformVersionSelected() ) {
                    return;
                }
            }

            String platformName = System.getProperty( "jnlp.platform.name" );
            if( platformName != null ) {
                platformName = platformName.trim();
            }
            // A missing or blank property falls back to a fixed default name, which is inserted
            // into the localized "jf2.warning.message" text.
            if( platformName == null || platformName.isEmpty() ) {
                platformName = "JForex";
            }

            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            Language platformLanguage = loginDialogBean.getPlatformLanguage();
            // Without a bean language the message is built in English, and the gap is logged.
            if( platformLanguage == null ) {
                LOGGER.error( "Cannot get the language" );
                platformLanguage = Language.ENGLISH;
            }
            String warningMessage = LocalizationManager.getTextForLangWithArgs( platformLanguage, "jf2.warning.message", platformName );

            // Passed to the popup together with the OK/Cancel mode. Any other response, including
            // Cancel, leaves the selection unchanged.
            Insets insets = new Insets( 40, 0, 40, 0 );
            PopupMessageResponse response = loginDialogController.showModalPopupMessage( warningMessage,
                                                                                         ILoginDialogController.ModalMessageMode.OK_CANCEL_BUTTON, insets );

            if( response == PopupMessageResponse.OK ) {
                if( invokedFromSettingsDialog ) {
                    // Selecting beta through the group also deselects release. This call does not
                    // clear fireRadioButtonSelectionEvent, so the resulting release event reaches
                    // this method again and returns at the isSelected check.
                    betaPlatformVersionRadioButton.setSelected( true );
                } else {
                    loginDialogBean.setBetaPlatformVersionSelected( true );
                    // The bean flag is set before the controller is told of the change.
                    loginDialogController.handlePlatformBetaVersionChangedEvent();
                }
            }

        } catch( Exception e ) {
            LOGGER.error( e.getMessage(), e );
        }
    }

    private void createComponents() {
        autologinCheckBox = new JLocalizableCheckBox( "autologin" );
        autologinCheckBox.setFocusable( true );
        autologinCheckBox.setIconTextGap( 8 );
    }

    /**
     * Only user clicks fire action events, so programmatic setSelected calls in setData and reset
     * do not write to the bean.
     */
    private void addListeners() {
        autologinCheckBox.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean( false );
                boolean autologin = autologinCheckBox.isSelected();
                // The user's choice goes straight into the bean, with no separate save step.
                loginDialogBean.setAutologin( autologin );
            }
        } );
    }

    /**
     * Copies the bean's values into the components: autologin, then the language list and
     * selection, then the version labels, selection and visibility.
     */
    private void setData() {
        LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean( false );

        boolean autologin = loginDialogBean.isAutologin();
        autologinCheckBox.setSelected( autologin );

        List< Language > platformLanguages = loginDialogBean.getPlatformLanguages();
        // A null or empty list leaves the combo and the controller's languages as they are.
        if( platformLanguages != null && platformLanguages.size() > 0 ) {
            loginDialogController.setPlatformLanguages( platformLanguages );
            setPlatformLanguages( platformLanguages );
        }
        Language platformLanguage = loginDialogBean.getPlatformLanguage();

        // If this selects a different item, the combo's listener runs and performs the full
        // language switch; a null language is ignored.
        setPlatformLanguage( platformLanguage );

        // Stored even when null; reset then leaves the combo selection unchanged because
        // setPlatformLanguage ignores null.
        defaultLanguage = platformLanguage;

        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        if( LoginDialogMode.STAND_ALONE == loginDialogMode ) {
            if( loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta() ) {
                // Labels are set before the selection, and visibility is decided last.
                setPlatformVersionInRadioButtons();
                selectPlatformReleaseOrBetaVersion();
                showOrHideVersionRadioButtons();
            }
        }
    }

    /**
     * Shows the version controls when the environment belongs to the mode's pair (DEMO/DEMO_3 or
     * LIVE/LIVE_3) and hides them for any other environment in those modes.
     */
    private void showOrHideVersionRadioButtons() {
        LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
        if( LoginDialogMode.STAND_ALONE == loginDialogMode ) {
            if( loginDialogMode.isDemoAndDemoBeta() &&
                    ( platformEnvironment == PlatformEnvironment.DEMO ||
                            platformEnvironment == PlatformEnvironment.DEMO_3 ) ) {

                setVisibleVersionUI( true );

            } else if( loginDialogMode.isLiveAndLiveBeta() &&
                    ( platformEnvironment == PlatformEnvironment.LIVE ||
                            platformEnvironment == PlatformEnvironment.LIVE_3 ) ) {

                setVisibleVersionUI( true );

            } else if( loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta() ) {
                setVisibleVersionUI( false );
            }
        }
    }

    public boolean isAutologin() {
        return autologinCheckBox.isSelected();
    }

    /**
     * setSelected raises no action event, so the bean's autologin flag keeps its value. The
     * version button is restored through the muted helpers, so no warning popup appears.
     */
    @Override
    public void reset() {
        autologinCheckBox.setSelected( false );
        setPlatformLanguage( defaultLanguage );

        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        if( LoginDialogMode.STAND_ALONE == loginDialogMode ) {
            if( loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta() ) {
                if( jf3PlatformSelectedInitialValue ) {
                    selectVersionBetaRadioButton( true );
                } else {
                    selectVersionReleaseRadioButton( true );
                }
            }
        }

    }

    /**
     * removeAllItems and addItem change the selection and fire item events, which the flag makes
     * the combo's listener ignore. An empty list clears nothing and adds nothing.
     */
    public void setPlatformLanguages( List< Language > platformLanguages ) {
        ignoreLanguageSelectionEvents = true;
        if( platformLanguages != null ) {
            if( platformLanguages.size() > 0 ) {
                languageField.removeAllItems();
            }
            for( Language language : platformLanguages ) {
                languageField.addItem( language );
            }
        }
        ignoreLanguageSelectionEvents = false;
    }

    /**
     * A language missing from the combo's items is not added by this call.
     */
    public void setPlatformLanguage( Language language ) {
        if( language != null ) {
            languageField.setSelectedItem( language );
        }
    }

    private JLocalizableLabel createAndGetLanguageLabel() {
        JLocalizableLabel languageLabel = new JLocalizableLabel( "short.menu.item.languages" );
        return languageLabel;
    }

    /**
     * Null when the combo has no selection.
     */
    public Language getSelectedLanguage() {
        return ( Language ) languageField.getSelectedItem();
    }

    /**
     * Creates the 150x22 language combo. Its listener reacts only to SELECTED events.
     */
    private CommonComboBox< Language > createAndGetLanguageField() {
        final CommonComboBox< Language > languageCombo = new CommonComboBox< Language >() {
            @Override
            public void applyZoomMode() {
                super.applyZoomMode();
            }
        };
        languageCombo.addItemListener( new ItemListener() {
            public void itemStateChanged( ItemEvent e ) {
                if( ignoreLanguageSelectionEvents ) {
                    return;
                } else if( e.getStateChange() == ItemEvent.SELECTED ) {
                    final Language selectedLanguage = ( Language ) languageCombo.getSelectedItem();
                    if( selectedLanguage == null ) {
                        return;
                    }
                    // Only the font family changes to one that suits the chosen language; style
                    // and size are kept from the current font.
                    String fontName = FontHelper.getFontName( selectedLanguage );
                    Font font = languageCombo.getFont();
                    int style = font.getStyle();
                    int size = font.getSize();
                    languageCombo.setFont( new Font( fontName, style, size ) );
                    // The localization is switched before the controller is notified of the new
                    // language.
                    LocalizationManager.changeLanguage( selectedLanguage );
                    loginDialogController.firePlatformLanguageSelected( selectedLanguage );
                    // The three tasks run on the event thread in the order queued: repack the
                    // settings dialog, repack the main window, then center the settings dialog
                    // over the resized window.
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            settingsDialog.pack();
                            settingsDialog.revalidate();
                            settingsDialog.repaint();
                        }
                    } );
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            Window window = loginDialogController.getWindow();
                            window.pack();
                            window.revalidate();
                            window.repaint();
                        }
                    } );
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            Window window = loginDialogController.getWindow();
                            settingsDialog.setLocationRelativeTo( window );
                        }
                    } );
                }
            }
        } );
        languageCombo.setAllSizes( new Dimension( 150, 22 ) );
        languageCombo.setRenderer( new CommonComboboxCellRenderer() );
        return languageCombo;
    }

    /**
     * Renders each language in a font chosen for that language, with 5-pixel padding on the left
     * and right.
     */
    private static class CommonComboboxCellRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;
        private EmptyBorder offsetBorder;

        public CommonComboboxCellRenderer() {
            this( new EmptyBorder( 0, 5, 0, 5 ) );
        }

        public CommonComboboxCellRenderer( EmptyBorder offset ) {
            this.offsetBorder = offset;
        }

        @Override
        public Component getListCellRendererComponent( JList< ? > list,
                                                       Object value,
                                                       int index,
                                                       boolean isSelected,
                                                       boolean cellHasFocus ) {
            JComponent cellComponent = ( JComponent ) super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
            IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
            // Style and size come from the theme's CommonLabel font; only the family depends on
            // the language.
            Font font = appearanceThemeManager.getFont( "CommonLabel.font" );
            int style = font.getStyle();
            int size = font.getSize();
            Language
            language = ( Language ) value;
            // Values that are not Language would fail the cast above. A null value reaches
            // getFontName as null and gets the CJKV font.
            String fontName = FontHelper.getFontName( language );
            cellComponent.setFont( new Font( fontName, style, size ) );

            // Swing passes index -1 when painting the combo's closed display area, which here
            // takes the list's background rather than a selection color.
            if( index == -1 ) {
                cellComponent.setBackground( list.getBackground() );
                setBackground( list.getBackground() );
            }
            cellComponent.setBorder( offsetBorder );
            return cellComponent;
        }
    }

    /**
     * Returns the font family for a language from UIManager keys. FontName.CJKV is the default for
     * any language not named below.
     */
    private static class FontHelper {
        public static String getFontName( Language language ) {
            String fontName = UIManager.getString( "FontName.CJKV" );
            if( language == Language.CHINESE ) {
                fontName = UIManager.getString( "FontName.Chinese" );
            } else if( language == Language.JAPANESE ) {
                fontName = UIManager.getString( "FontName.Japanese" );
            } else if( language == Language.KOREAN ) {
                fontName = UIManager.getString( "FontName.Korean" );
            } else if( language == Language.GEORGIAN ) {
                // Georgian uses the same key as the default.
                fontName = UIManager.getString( "FontName.CJKV" );
            } else if( language == Language.ARABIC || language == Language.PERSIAN ) {
                fontName = UIManager.getString( "FontName.Arabic" );
            }
            return fontName;
        }
    }
}
