package com.dalralix.login.controller;

/**
 * The button the user closed a modal popup message with.
 */
public enum PopupMessageResponse {

    OK,
    CANCEL;
}
