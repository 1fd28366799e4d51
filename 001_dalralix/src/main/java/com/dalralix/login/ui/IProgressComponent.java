package com.dalralix.login.ui;

/**
 * The login dialog's progress bar, as the controller and the timer handler drive it.
 */
public interface IProgressComponent {

    int getValue();

    void setValue(int value);

    int getMinimum();

    void setMinimum(int minimum);

    int getMaximum();

    void setMaximum(int maximum);

    boolean isIndeterminate();

    void setIndeterminate(boolean indeterminate);

    boolean isStringPainted();

    void setStringPainted(boolean painted);

    void setString(String string);

    void setProgressBarVisible(boolean visible);
}
