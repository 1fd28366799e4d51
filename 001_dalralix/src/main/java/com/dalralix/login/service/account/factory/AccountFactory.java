package com.dalralix.login.service.account.factory;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.service.account.storage.LocalXMLAccountService;
import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.login.settings.CurrentLoginFormSettins;

/**
 * Creates the account service of the login dialog.
 */
public class AccountFactory {

    private static final String ACCOUNTS_FILE_NAME = "accounts.xml";

    /**
     * The accounts in the local XML file beside the login form settings
     * ({@link CurrentLoginFormSettins#getSettingsFolder()}).
     *
     * @param loginDialogController the dialog whose accounts these are; the local storage needs
     *        nothing from it
     */
    public static IAccountService createAccountServiceBasedOnLocalXMLStorage(ILoginDialogController loginDialogController) {
        return new LocalXMLAccountService(CurrentLoginFormSettins.getSettingsFolder().resolve(ACCOUNTS_FILE_NAME));
    }
}
