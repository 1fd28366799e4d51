/*
 * Tracks captcha lifetime on each timer event by adding 15 to a lock-guarded counter, pushing it
 * into the dialog's progress bar and rewriting the bar's caption with the time left out of 300.
 * Once the bar reaches 300, the caption step hides the captcha and adds an expiry error instead.
 * resetCurrentCaptchaTime starts the count again.
 */
package com.dalralix.login.handlers;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.IProgressComponent;
import com.dalralix.login.ui.ProgressBarPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TimerEventHandler implements ActionListener {

    /**
     * Captcha lifetime in the same units as the counter and the progress value; 20 events of 15
     * reach it.
     */
    public static final int PIN_TIMEOUT = 300;

    private LoginDialogController loginDialogController;
    private int currentCaptchaTime = 0;
    /**
     * Guards every read and write of currentCaptchaTime in the increment, the reset and the
     * getter.
     */
    private final Object LOCK = new Object();

    public TimerEventHandler(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        IProgressComponent progressBar = getProgressBar();
        synchronized (LOCK) {
            currentCaptchaTime += 15;
        }
        progressBar.setValue(currentCaptchaTime);
        updateProgressBarCaption();
    }

    public void updateProgressBarCaption() {
        IProgressComponent progressBar = getProgressBar();

        // Time left comes from the progress bar value, not the counter, so anything that sets the
        // bar directly changes this result.
        int timeLeftSec = PIN_TIMEOUT - progressBar.getValue();
        // At 0 or below, the caption is left unchanged and the controller is told the captcha
        // expired.
        if (timeLeftSec <= 0) {
            loginDialogController.hideCaptcha();
            loginDialogController.addErrorMessage("captcha.has.expired");
            return;
        }

        // Example: value 45 leaves 255, giving "4 min 15 sec left"; 60 gives "4 min left"; 270
        // gives " 30 sec left" with a leading space.
        int strMin = timeLeftSec / 60;
        int strSec = timeLeftSec % 60;
        String str =
            (strMin != 0 ? strMin + " min" : "")
            + (strSec != 0 ? " " + strSec + " sec" : "") + " left";
        progressBar.setString(str);
    }

    private IProgressComponent getProgressBar() {
        ProgressBarPanel progressBarPanel = loginDialogController.getProgressBarPanel();
        IProgressComponent progressBar = progressBarPanel.getProgressBar();
        return progressBar;
    }

    public void resetCurrentCaptchaTime() {
        synchronized (LOCK) {
            currentCaptchaTime = 0;
        }
    }

    /**
     * Returns current captcha time in seconds.
     *
     * @return current captcha time in seconds
     */
    public int getCurrentCaptchaTime() {
        int time;
        synchronized (LOCK) {
            time = currentCaptchaTime;
        }
        return time;
    }
}
