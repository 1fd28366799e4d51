package com.dalralix.login.controller;

/**
 * Told before the dialog opens a help (wiki) page.
 */
public interface IOpenWikiDialogListener {

    /**
     * @return true if the page may be opened now
     */
    boolean beforeOpen();
}
