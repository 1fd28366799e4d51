/*
 * Shows login dialog messages as a scrolling table with no header, inside a rounded border titled
 * by the HEADER_MESSAGES key. The table starts from an empty list wrapped in
 * LoginDialogMessagesTableModel. That model, not the panel, is what gets registered with the
 * controller as its messages implementation.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.common.JLocalizableRoundedBorder;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.table.LoginDialogMessageBean;
import com.dalralix.login.ui.table.LoginDialogMessageTable;
import com.dalralix.login.ui.table.LoginDialogMessagesTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class MessagesPanel extends TransparentPanel {

    private LoginDialogController loginDialogController;
    private JScrollPane scroll;

    public MessagesPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }

    private void build() {
        // The border starts with empty text; the key is set afterwards, and performLocalization
        // fills in the title before the border is installed on the panel.
        JLocalizableRoundedBorder border = new JLocalizableRoundedBorder(this, "");
        border.setTextKey(LocalizationKeys.HEADER_MESSAGES);
        border.performLocalization();
        this.setBorder(border);
        this.setLayout(new BorderLayout());

        ArrayList<LoginDialogMessageBean> messagesList = new ArrayList<LoginDialogMessageBean>();
        LoginDialogMessagesTableModel messagesImpl = new LoginDialogMessagesTableModel(messagesList);
        LoginDialogMessageTable table = new LoginDialogMessageTable(messagesImpl);
        
        table.setFont(new Font("Tahoma", Font.PLAIN, 11));
        table.setForeground(Color.BLACK);
        table.setBackground(Color.WHITE);
        // With the header removed, only the message rows are visible.
        table.setTableHeader(null);

        scroll = new JScrollPane(table);
        scroll.setBackground(Color.WHITE);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroll.getViewport().setBackground(Color.WHITE);
        // A zero width with a height of 100 leaves the width to the parent layout while asking for
        // a fixed-height area. The vertical scroll bar appears only when the rows overflow that
        // height.
        scroll.setPreferredSize(new Dimension(0, 100));
        this.add(scroll);
        loginDialogController.setLoginDialogMessagesImpl(messagesImpl);
    }
}
