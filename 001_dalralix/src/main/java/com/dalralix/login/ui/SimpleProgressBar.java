/*
 * Paints a thin progress bar by hand, in one of two modes. In determinate mode it fills a share of
 * the width in proportion to the value between minimum and maximum. In indeterminate mode a Swing
 * Timer ticks every 50 ms and moves a 25 px block left and right across the bar. Both colours are
 * looked up in UIManager on every paint, so theme changes need no stored state. Visibility follows
 * the value: setValue hides the bar at 0 and shows it otherwise, while indeterminate mode always
 * shows it.
 */
package com.dalralix.login.ui;

import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.panel.CommonPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleProgressBar extends CommonPanel implements IProgressComponent, IAppearanceThemeObservable {

    private static Logger LOGGER = LoggerFactory.getLogger(SimpleProgressBar.class);

    private static final long serialVersionUID = 1L;

    private int minValue = 0;
    private int maxValue = 100;

    private boolean indeterminate = false;

    /**
     * Starts at the maximum, so a new bar paints fully filled.
     */
    private int currentValue;

    private Timer indeterminateTimer;
    private int indeterminateModeX = 0;
    /**
     * Never changes in this class, so the block is always drawn from the top edge.
     */
    private int indeterminateModeY = 0;

    /**
     * Block width in pixels, pixels moved per tick, and the timer delay in milliseconds.
     */
    private int indeterminateBallSize = 25;
    private int indeterminateBallStep = 5;
    private int indeterminateBallPause = 50;

    /**
     * false while the block moves right, true while it moves left.
     */
    private boolean indeterminateChangeDirection = false;

    public SimpleProgressBar(int min, int max) {
        maxValue = max;
        minValue = min;
        currentValue = maxValue;

        // Created stopped; setIndeterminate(true) starts it. As a Swing Timer, it fires its action
        // on the event dispatch thread.
        indeterminateTimer = new Timer(indeterminateBallPause, new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent ae) {
                stepForIndeterminateMode();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Color progressBarBorderColor = getProgressBarBorderColor();
        Color feelColor = getFeelColor();

        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(feelColor);
        
        if (!indeterminate) {

            int x = 0;
            int y = 0;

            int maxProgressBarWidth = getWidth();
            int widthToFill = maxProgressBarWidth;
            int heightToFill = getHeight();

            // A maximum of 0 paints an empty bar.
            if (maxValue == 0) {
                widthToFill = 0;
            } else if (currentValue < maxValue) {
                // The fill is measured from minValue. For example, width 200, min 0, max 100
                // and value 30 give step 2.0 and 60 px filled. A value at or above max fills the
                // whole width.
                double step = (double) maxProgressBarWidth / (double) (maxValue - minValue);
                widthToFill = (int) (step * (currentValue - minValue));
            }

            Rectangle fillArea = new Rectangle(x, y, widthToFill, heightToFill);

            // The whole bar is first filled with the border colour and the progress is painted
            // over it, so the unfilled part shows as track.
            g2d.setColor(progressBarBorderColor);
            g2d.fillRect(0, 0, getWidth(), getHeight());

            g2d.setColor(feelColor);
            g2d.fillRect(fillArea.x, fillArea.y, fillArea.width, fillArea.height);
        } else {

            g2d.setColor(progressBarBorderColor);
            g2d.fillRect(0, 0, getWidth(), getHeight());

            g2d.setColor(feelColor);
            g2d.fillRect(indeterminateModeX, indeterminateModeY, indeterminateBallSize, getHeight());

        }

    }

    @Override
    public int getValue() {
        return currentValue;
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {

        // Entering indeterminate mode resets the value to 0 and restarts the block at the left
        // edge. Setting 0 also hides the bar through setValue, unless 0 is below the minimum. The
        // direction flag is kept, so a block that was moving left only turns on the next tick.
        if (!this.indeterminate && indeterminate) {
            setValue(0);
            indeterminateModeX = 0;
        }

        // The bar is shown for indeterminate mode; leaving that mode hides it only if the value is
        // still 0.
        if (indeterminate) {
            setVisible(true);
        } else {
            if (getValue() == 0) {
                setVisible(false);
            }
        }
        
        this.indeterminate = indeterminate;

        if (indeterminate) {
            // Guard so that repeated calls do not restart the timer.
            if (indeterminateTimer.isRunning()) {
                return;
            }
            indeterminateTimer.start();
        } else {
            indeterminateTimer.stop();
            // Repaint so the determinate fill replaces the block.
            repaint();
        }
    }

    @Override
    public boolean isIndeterminate() {
        return indeterminate;
    }

    private void stepForIndeterminateMode() {

        // Moving right continues while x + 5 < width - 12, since 25 / 2 is 12 in integer
        // arithmetic. For a 200 px bar the last move lands on x = 185, and the next tick only
        // flips direction.
        if (!indeterminateChangeDirection) {
            if ((indeterminateModeX + indeterminateBallStep)  < (getWidth() - indeterminateBallSize / 2) ) {
                indeterminateModeX+= indeterminateBallStep;
            } else {
                indeterminateChangeDirection = true;
            }
        } else {
            if (indeterminateChangeDirection) {
                // Moves left while x - 5 >= 0, so it turns at x = 0. The turning tick only flips
                // direction and does not move the block.
                if ((indeterminateModeX - indeterminateBallStep) >= 0) {
                    indeterminateModeX -= indeterminateBallStep;
                } else {
                    indeterminateChangeDirection = false;
                }
            }
        }

        repaint();
    }

    @Override
    public void setValue(int value) {

        // Values outside minimum..maximum are ignored without changing the current value or the
        // visibility.
        if (value > maxValue) {
            return;
        }

        if (value < minValue) {
            return;
        }
        
        // 0 hides the bar even when the minimum is negative.
        if (value == 0) {
            setVisible(false);
        } else {
            setVisible(true);
        }

        currentValue = value;
        repaint();
    }

    @Override
    public void setMaximum(int maximum) {
        // Neither bound setter repaints or adjusts the current value; the new bound applies at the
        // next paint.
        this.maxValue = maximum;
    }

    @Override
    public int getMaximum() {
        return maxValue;
    }

    @Override
    public int getMinimum() {
        return minValue;
    }

    @Override
    public void setMinimum(int minimum) {
        this.minValue = minimum;
    }

    /**
     * This bar draws no text, so string settings are ignored.
     */
    @Override
    public void setStringPainted(boolean painted) {
    }

    @Override
    public boolean isStringPainted() {
        return false;
    }

    @Override
    public void setString(String string) {
    }

    @Override
    public void setProgressBarVisible(boolean visible) {
        setVisible(visible);
    }

    private Color getProgressBarBorderColor() {
        Color color = new Color(34, 39, 48);
        try {
            String lafPropertyBorderLineColor = "CommonBorder.disabledBoxes";
            // The literal colour survives only if the lookup throws. A key with no Color makes
            // UIManager return null, and null is what this method then returns.
            color = UIManager.getColor(lafPropertyBorderLineColor);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        
        return color;
    }

    private Color getFeelColor() {

        Color color = new Color(42, 124, 169);
        
        
        try {
            String lafPropertyBorderLineColor = "CommonBorder.focusedColor";
            color = UIManager.getColor(lafPropertyBorderLineColor);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        
        return color;
    }

    /**
     * Colours are read at paint time, so the theme and zoom hooks only pass through to
     * CommonPanel.
     */
    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
    }
    
    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
    }
}
