/*
 * Draws a themed progress bar by painting a panel directly. In determinate mode, paintComponent
 * fills a rectangle whose width is proportional to the value between minimum and maximum. In
 * indeterminate mode, a Swing timer calls stepForIndeterminateMode every 50 ms to move an oval
 * back and forth and repaint. Visibility follows the value: setValue hides the bar at 0 and shows
 * it otherwise, and setIndeterminate shows it while the animation runs.
 */
package com.dalralix.login.ui;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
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
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleProgressBar extends CommonPanel implements IProgressComponent, IAppearanceThemeObservable {

	private static Logger LOGGER = LoggerFactory.getLogger(SimpleProgressBar.class);
	
	private static final long serialVersionUID = 1L;

    private int minValue = 0;
    private int maxValue = 100;
    
    private boolean indeterminate = false;

    private int currentValue;
    private ColoredLineBorder lineBorder;

	private Timer indeterminateTimer;
	private int indeterminateModeX = 0;
	private int indeterminateModeY = 0;
	
	private int indeterminateBallSize = 25;
	private int indeterminateBallStep = 5;
	private int indeterminateBallPause = 50;
	
	private boolean indeterminateChangeDirection = false;

    public SimpleProgressBar(int minimum, int maximum) {
        maxValue = maximum;
        minValue = minimum;
        // Starting at the maximum means a new bar paints full until the first setValue.
        currentValue = maxValue;
        
        lineBorder = new ColoredLineBorder(getBorderColor());
        this.setBorder(lineBorder);
        
        // The timer is created stopped; only setIndeterminate(true) starts it.
        indeterminateTimer = new Timer(indeterminateBallPause, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				stepForIndeterminateMode();
			}
			
		});
    }

    @Override
	protected void paintComponent(Graphics g) {
    	super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        
        g2d.setColor(getFeelColor());
        
        if (!indeterminate) {
        	int fill = getWidth();
        	int fillHeight = getHeight();
        	// A maximum of 0 paints nothing, and a value at or above the maximum fills the whole
        	// width, so the ratio below is computed only for partial fills.
        	if (maxValue == 0) {
        		fill = 0;
        	} else {
        		if (currentValue < maxValue) {
        			// The fill is measured from the minimum. For example, width 200, min 0, max 100
        			// and value 30 give a multiplier of 2.0 and a fill of 60 px.
        			double multip = (double)getWidth()/(maxValue - minValue);
        			fill = (int)((currentValue - minValue) * multip);
        		}
        	}
        	Rectangle r = new Rectangle(0, 0, fill, fillHeight);
        	g2d.fillRect(r.x, r.y, r.width, r.height);
        } else {
        	// The ball is as tall as the bar and is drawn from the top, since indeterminateModeY
        	// stays 0.
        	g2d.fillOval(indeterminateModeX, indeterminateModeY, indeterminateBallSize, getHeight());
        }
    }

    @Override
	public int getValue() {
        return currentValue;
    }
    
    @Override
	public void setIndeterminate(boolean newValue) {
    	// Switching into indeterminate mode resets the value and the ball position; setValue(0)
    	// hides the bar, so the show below must come after it.
    	if (!this.indeterminate && newValue) {
    		this.setValue(0);
    		indeterminateModeX = 0;
    	}
    	if (newValue) {
    		this.setVisible(true);
    	} else {
        	// Leaving indeterminate mode hides the bar only when the value is 0.
        	if (getValue() == 0) {
    			this.setVisible(false);
        	}
    	}
    	
    	this.indeterminate = newValue;
    	
    	if (newValue) {
    		// The running check keeps repeated calls with true from restarting the timer.
    		if (indeterminateTimer.isRunning()) {
    			return;
    		} else {
    			indeterminateTimer.start();
    		}
    	} else {
    		indeterminateTimer.stop();
    		repaint();
    	}
    }
    
    @Override
	public boolean isIndeterminate() {
    	return this.indeterminate;
    }


	private void stepForIndeterminateMode() {
		if (indeterminateChangeDirection == false) {
			// The ball moves right while the next step stays left of the width minus half the
			// ball. With width 200, ball 25 and step 5 the limit is 188, so x stops at 185 and the
			// next tick only reverses direction. Moving left ends at 0 in the same way.
			if (indeterminateModeX + indeterminateBallStep < (this.getWidth() - (indeterminateBallSize / 2))) {
				indeterminateModeX += indeterminateBallStep;
			} else {
				indeterminateChangeDirection = true;
			}
		} else if (indeterminateChangeDirection == true) {
			if (indeterminateModeX - indeterminateBallStep >= 0) {
				indeterminateModeX -= indeterminateBallStep;
			} else {
				indeterminateChangeDirection = false;
			}
		}
		repaint();
	}

    @Override
	public void setValue(int value) {
		// Values outside minimum..maximum are dropped, not clamped, leaving the old value and
		// visibility unchanged.
		if (value > maxValue) {
			return;
		}
		if (value < minValue) {
			return;
		}
		
		// A value of 0 hides the whole component even when the minimum is not 0.
		if (value == 0) {
			this.setVisible(false);
     	} else {
			this.setVisible(true);
     	}
		
        currentValue = value;
        repaint();
    }
    
	@Override
	public void setMaximum(int maximum) {
		// Only stores the bound; the current value is not adjusted and nothing repaints here.
		this.maxValue = maximum;
	}

	@Override
	public int getMaximum() {
		return this.maxValue;
	}
	
	@Override
    public int getMinimum() {
        return minValue;
    }

	@Override
	public void setMinimum(int minimum) {
		this.minValue = minimum;
	}

	@Override
	public void setProgressBarVisible(boolean visible) {
		setVisible(visible);
	}

	@Override
	public void setStringPainted(boolean stringPainted) {
		// text painting is not supported
	}

	@Override
	public void setString(String string) {
		// text painting is not supported
	}
	
	@Override
	public boolean isStringPainted() {
		return false;
	}
	
	private Color getBorderColor() {
    	Color theColor = new Color(0xE1, 0xE1, 0xE1);
    	try {
            // The UIManager lookup replaces the light gray default; if the lookup throws, the
            // default is kept and the error is logged.
            String themeKey = "CommonBorder.lineColor";
            theColor = UIManager.getColor(themeKey);
    	} catch (Throwable t) {
    		LOGGER.error(t.getMessage(), t);
    	}
		return theColor;
	}
	
	private Color getFeelColor() {
		Color theColor = new Color(0x647EA1);
    	try {
    		IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
			IAppearanceThemeManager.AppearanceTheme selectedTheme = appearanceThemeManager.getCurrentTheme();

			// The DARK theme gets a lighter fill; any other theme, or a failing theme lookup,
			// keeps the default blue.
			switch (selectedTheme) {
				case DEFAULT :
					theColor = new Color(0x647EA1);
					break;
				case DARK :
					theColor = new Color(0x99B0D0);
					break;
				default :
					theColor = new Color(0x647EA1);
					break;
			}
    	} catch (Throwable t) {
    		LOGGER.error(t.getMessage(), t);
    	}
		return theColor;
	}
	
	@Override
    public void applyNewTheme() {
        super.applyNewTheme();
        // Only the border needs updating, because paintComponent reads the fill color again on
        // every paint.
        lineBorder.setLineColor(getBorderColor());
    }
    
	@Override
	public void applyZoomMode() {
		super.applyZoomMode();
	}

	/**
	 * Exposes LineBorder's protected lineColor so the existing border can be recolored in place
	 * instead of replaced.
	 */
	static class ColoredLineBorder extends LineBorder {
    	public ColoredLineBorder(Color lineColor) {
    		super(lineColor);
    	}
    	public void setLineColor(Color lineColor) {
    		this.lineColor = lineColor;
    	}
    }
}
