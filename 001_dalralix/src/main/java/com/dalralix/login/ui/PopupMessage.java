/*
 * Shows a modal message dialog and returns the response the user chose. showModalMessage builds
 * the dialog over the controller's window, and the constructor lays out a message panel above a
 * buttons panel chosen by the message mode. The message panel is either a plain label or an HTML
 * pane, depending on the text. Each buttons panel writes the shared popupMessageResponse field
 * from its button actions and from a window listener it registers through setWindowListener.
 * display then blocks in setVisible until the dialog is hidden, detaches that listener before
 * disposing, and returns the recorded response.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.PopupMessageResponse;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.dialog.CommonDialog;
import com.dalralix.login.ui.components.label.CommonLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupMessage extends CommonDialog {

   private static final Logger LOGGER = LoggerFactory.getLogger(PopupMessage.class);

   private final String message;
   /**
    * This response is returned when nothing else sets one, for example if the buttons panel fails
    * to build.
    */
   private PopupMessageResponse popupMessageResponse = PopupMessageResponse.CANCEL;
   private final Component owner;
   private final ILoginDialogController loginDialogController;

   private WindowListener windowListener;
   private final ILoginDialogController.ModalMessageMode modalMessageMode;
   /**
    * Padding around the message panel, passed to the layout helper as left, top, right, bottom;
    * null means zero on every side.
    */
   private final Insets textIsets;

   public PopupMessage(String message, ILoginDialogController.ModalMessageMode modalMessageMode, Component owner, ILoginDialogController loginDialogController,
      Insets textIsets) {
      // The owner must be a Window or null, otherwise this cast throws ClassCastException.
      super((Window) owner, true);
      this.message = message;
      this.modalMessageMode = modalMessageMode;
      this.owner = owner;
      this.loginDialogController = loginDialogController;
      this.textIsets = textIsets;

      setModal(true);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      final String caption = LocalizationManager.getText("title.warning");
      setTitle(caption);
      // Icon failures here are caught and logged, so a missing logo does not stop the dialog from
      // being built.
      if (this.loginDialogController != null) {
         try {
            IResourcesProvider resourcesProvider = this.loginDialogController.getResourcesProvider();
            if (resourcesProvider != null) {
               Image platformLogo = resourcesProvider.getPlatformLogo();
               setIconImage(platformLogo);
            }
         } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
         }
      }

      setResizable(false);
      build();
      // Deferred to the event dispatch thread so that the size and the centring over the owner are
      // recomputed after construction has finished and every panel has been added.
      SwingUtilities.invokeLater(() -> {
            pack();
            setLocationRelativeTo(PopupMessage.this.owner);

      });
   }

   /**
    * Builds the layout. Any exception is logged and leaves the dialog partly built instead of
    * reaching the caller.
    */
   private void build() {
      try {
         // Sets the icon again, this time without null checks. A null controller or provider
         // throws here; the inner catch logs it and the layout still goes on.
         try {
            IResourcesProvider resourcesProvider = loginDialogController.getResourcesProvider();
            Image companyLogo = resourcesProvider.getPlatformLogo();
            setIconImage(companyLogo);
         } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
         }

         setLayout(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.BOTH;
         gbc.anchor = GridBagConstraints.FIRST_LINE_START;

         MessagePanel messagePanel = new MessagePanel(message);
         int left = 0, top = 0, right = 0, bottom = 0;
         if (textIsets != null) {
            left = textIsets.left;
            top = textIsets.top;
            right = textIsets.right;
            bottom = textIsets.bottom;
         }
         GridBagLayoutHelper.add(0, 0, 1.0, 1.0, 1, 1, left, top, right, bottom, gbc, this, messagePanel);

         // The same gbc is reused for both additions, so its fill is switched to HORIZONTAL before
         // the buttons panel is added.
         gbc.fill = GridBagConstraints.HORIZONTAL;

         CommonPanel buttonsPanel;
         // Creating a buttons panel also registers its window listener on this dialog. An unknown
         // mode falls back to the OK-only panel and is logged.
         switch (modalMessageMode) {
            case OK_CANCEL_BUTTON:
               buttonsPanel = new ButtonsPanelWithOKCancel(this);
               break;
            case OK_BUTTON:
               buttonsPanel = new ButtonsPanelWithOK(this);
               break;
            default:
               buttonsPanel = new ButtonsPanelWithOK(this);
               LOGGER.error("Unknown buttons panel type: " + modalMessageMode);
               break;
         }
         GridBagLayoutHelper.add(0, 1, 1.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, buttonsPanel);
      } catch (Exception e) {
         LOGGER.error(e.getMessage(), e);
      }
   }

   /**
    * Does not return until the dialog is hidden. It then returns OK or CANCEL as recorded by the
    * buttons panel or its window listener.
    */
   public static PopupMessageResponse showModalMessage(String message, ILoginDialogController.ModalMessageMode modalMessageMode,
      ILoginDialogController loginDialogController, Insets textIsets) {
      PopupMessage popupMessage = new PopupMessage(message, modalMessageMode, loginDialogController.getWindow(),
         loginDialogController, textIsets);
      return popupMessage.display();
   }

   /**
    * Same as the four-argument form, with no extra padding around the text.
    */
   public static PopupMessageResponse showModalMessage(String message, ILoginDialogController.ModalMessageMode modalMessageMode,
      ILoginDialogController loginDialogController) {
      return showModalMessage(message, modalMessageMode, loginDialogController, null);
   }

   /**
    * For a modal dialog, setVisible(true) blocks until a button hides it or the window is closed.
    * The listener is removed before dispose because dispose fires windowClosed, and the OK/Cancel
    * listener would then overwrite an OK click with CANCEL. Exceptions are logged, and the current
    * response is still returned.
    */
   private PopupMessageResponse display() {
      try {
         pack();
         setVisible(true);
         removeWindowListener(windowListener);
         dispose();
      } catch (Exception e) {
         LOGGER.error(e.getMessage(), e);
      }
      return popupMessageResponse;
   }

   public WindowListener getWindowListener() {
      return windowListener;
   }

   /**
    * Keeps the reference so that display can detach exactly this listener before disposing.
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
    * Plain text goes into a CommonLabel. Text containing "html" or "HTML" anywhere, not only as a
    * tag, goes into a read-only HTML pane. Mixed case such as "Html" does not match. The message
    * must not be null.
    */
   private static class MessagePanel extends CommonPanel {

      private final String message;

      public MessagePanel(String message) {
         this.message = message;

         if (this.message.contains("html") || this.message.contains("HTML")) {
            buildWithHtmlSupport();
         } else {
            build();
         }
      }

      private void build() {
         setLayout(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.NONE;
         gbc.anchor = GridBagConstraints.CENTER;

         CommonLabel label = new CommonLabel();
         label.setText(message);
         GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 20, 15, 20, 15, gbc, MessagePanel.this, label);
      }

      private void buildWithHtmlSupport() {
         setLayout(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.NONE;
         gbc.anchor = GridBagConstraints.CENTER;

         JEditorPane editorPane = new JEditorPane();
         editorPane.setContentType("text/html");
         editorPane.setEditable(false);
         editorPane.setOpaque(false);

         Language currentLanguage = LocalizationManager.getLanguage();
         // Arabic and Persian text is laid out right to left; every other language is laid out
         // left to right.
         if (currentLanguage == Language.ARABIC || currentLanguage == Language.PERSIAN) {
            editorPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
         } else {
            editorPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
         }

         addHtmlContent(editorPane, message);

         GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 20, 15, 20, 15, gbc, MessagePanel.this, editorPane);
      }

      /**
       * Installs a body CSS rule built from the theme's label font size, the UIManager CJKV font
       * name and the label foreground colour. It then parses the text into a document created
       * under that rule.
       */
      private void addHtmlContent(JEditorPane editorPane, String htmlText) {
         final Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonLabel.font");
         final String fontName = UIManager.getString("FontName.CJKV");
         final Color fg = UIManager.getColor("CommonLabel.defaultForeground");
         // Masks off the alpha byte before hex formatting; for example, ARGB 0xFF336699 becomes
         // "336699", giving "color: #336699".
         final String fgColorString = Integer.toHexString(fg.getRGB() & 0x00ffffff);
         final String marginCss = "";

         // HTMLEditorKit style sheets are shared by kits in the same application context. The
         // custom sheet is therefore installed only long enough to create the document and is
         // restored in the finally block; otherwise later HTML components would inherit this body
         // rule.
         final HTMLEditorKit EDITOR_KIT = new HTMLEditorKit();
         final StyleSheet defaultStyleSheet = EDITOR_KIT.getStyleSheet();
         final StyleSheet customStyleSheet = new StyleSheet();

         try {
            // Chaining the default sheet keeps the standard HTML element styles underneath the
            // added body rule.
            customStyleSheet.addStyleSheet(defaultStyleSheet);
            customStyleSheet.addRule("body { color: #" + fgColorString +
               "; font-family: " + fontName +
               "; font-size: " + font.getSize() + "pt;" +
               " word-wrap: break-word; " + marginCss + "}");
            //Rule " word-wrap: break-word; " enables long words to be wrapped
            EDITOR_KIT.setStyleSheet(customStyleSheet);
            editorPane.setText("");

            // The document must be created while the custom sheet is installed, because
            // createDefaultDocument bases the new document's styles on the kit's current sheet.
            final AbstractDocument doc = (AbstractDocument) EDITOR_KIT.createDefaultDocument();
            doc.setAsynchronousLoadPriority(1);
            editorPane.setDocument(doc);

            editorPane.setText(htmlText);
            // Moves the caret to the start so that the pane shows the beginning of long text.
            editorPane.setCaretPosition(0);

         } finally {
            EDITOR_KIT.setStyleSheet(defaultStyleSheet);
         }
      }
   }

   /**
    * Offers proceed and cancel buttons; closing the window counts as CANCEL.
    */
   private static class ButtonsPanelWithOKCancel extends CommonPanel {

      private CommonButton okButton = null;
      private CommonButton cancelButton = null;

      private final PopupMessage popupMessage;

      public ButtonsPanelWithOKCancel(PopupMessage popupMessage) {
         this.popupMessage = popupMessage;

         build();
         addListeners();
      }

      private void build() {
         setBorder(BorderFactory.createEmptyBorder());

         setLayout(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.anchor = GridBagConstraints.LINE_START;

         okButton = new CommonButton("proceed", CommonButton.ButtonType.GREEN);
         cancelButton = new CommonButton("button.cancel", CommonButton.ButtonType.DEFAULT);

         // The group allows at most one of the two buttons to be selected at a time.
         ButtonGroup buttonGroup = new ButtonGroup();
         buttonGroup.add(okButton);
         buttonGroup.add(cancelButton);

         // Both buttons take the cancel button's preferred width at a height of 29, then are
         // widened by 40. For example, a preferred width of 80 ends at 120 by 29.
         Dimension buttonsSize = new Dimension(cancelButton.getPreferredSize().width, 29);
         okButton.setAllSizes(buttonsSize);
         cancelButton.setAllSizes(buttonsSize);

         buttonsSize = new Dimension(buttonsSize.width + 40, buttonsSize.height);
         okButton.setAllSizes(buttonsSize);
         cancelButton.setAllSizes(buttonsSize);

         GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1,
            0, 0, 0, 10, gbc, ButtonsPanelWithOKCancel.this, okButton);
         GridBagLayoutHelper.add(1, 0, 0.0, 0.0, 1, 1,
            5, 0, 0, 10, gbc, ButtonsPanelWithOKCancel.this, cancelButton);
      }

      /**
       * Each button records its response and only hides the dialog, which ends the blocking
       * setVisible call in display; disposal is left to display.
       */
      private void addListeners() {
         okButton.addActionListener((ActionEvent e) -> {
               popupMessage.setPopupMessageResponse(PopupMessageResponse.OK);
               popupMessage.setVisible(false);
         });
         cancelButton.addActionListener((ActionEvent e) -> {
               popupMessage.setPopupMessageResponse(PopupMessageResponse.CANCEL);
               popupMessage.setVisible(false);
         });

         // Covers closing from the title bar, where no button action runs.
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
    * Offers a single button sized to its own preferred width at a height of 29. Any way of
    * closing, including the title bar, records OK.
    */
   private static class ButtonsPanelWithOK extends CommonPanel {

      private CommonButton okButton = null;

      private final PopupMessage popupMessage;

      public ButtonsPanelWithOK(PopupMessage popupMessage) {
         this.popupMessage = popupMessage;

         build();
         addListeners();
      }

      private void build() {
         setBorder(BorderFactory.createEmptyBorder());

         setLayout(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.anchor = GridBagConstraints.LINE_START;

         okButton = new CommonButton("button.ok", CommonButton.ButtonType.GREEN);

         Dimension buttonsSize = new Dimension(okButton.getPreferredSize().width, 29);
         okButton.setAllSizes(buttonsSize);

         GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1,
            0, 0, 0, 0, gbc, ButtonsPanelWithOK.this, okButton);
      }

      private void addListeners() {
         okButton.addActionListener((ActionEvent e) -> {
               popupMessage.setPopupMessageResponse(PopupMessageResponse.OK);
               popupMessage.setVisible(false);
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

}
