/*
 * A JLabel that takes its font and foreground colour from theme keys and re-reads them when the
 * theme or zoom changes. It can hide itself while keeping its layout space, and it can draw a
 * dashed focus box around its text. Mouse events, including motion, are passed on to the nearest
 * ancestor that listens for them. The shared CommonLabelUI sets the full text as the tooltip
 * whenever the text does not fit. JLabel's constructor calls updateUI before this class's field
 * initialisers and init() run, so the first decoration always uses the default keys and a null
 * enabled flag.
 */
package com.dalralix.login.ui.components.label;

import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.tooltip.CommonToolTip;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

public class CommonLabel extends JLabel implements CommonUIComponent, IAppearanceThemeObservable {

	/**
	 * Public size constant with no use inside this class.
	 */
	public static final Dimension DEFAULT_SIZE = new Dimension(75, 20);
	private boolean invisible             = false;
	private String lafPropertyFont;
	private String lafPropertyForeground;
	/**
	 * Null until setEnabled is first called; only Boolean.FALSE selects the disabled colour.
	 */
	private Boolean enabled;
	private boolean shouldSetToolTipText;
    
	private boolean borderOnFocusMode = false;
	private boolean borderDrawingOnFocus = false;
	private boolean dispatchMouseEventsToParents = true;
	
	/**
	 * An empty motion listener; adding it makes the component receive motion events, so
	 * processMouseMotionEvent runs and forwards them to parents.
	 */
	private MouseAdapter emptyMouseMotionListener = new MouseAdapter() {
	};

	public CommonLabel() {
		super();
		init();
	}

	public CommonLabel(String text) {
		super(text);
		init();
	}

	public CommonLabel(Icon image) {
		super(image);
		init();
	}

	public CommonLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		init();
	}

	public CommonLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		init();
	}

	@Override
	public void setAllSizes(Dimension preferredSize) {
		setMinimumSize(preferredSize);
		setSize(preferredSize);
		setPreferredSize(preferredSize);
		setMaximumSize(preferredSize);
	}

	private void init() {
		ComponentOrientation orientation = ComponentOrientation
				.getOrientation(JComponent.getDefaultLocale());
		setComponentOrientation(orientation);
		
		// Focus toggles the dashed box only in border-on-focus mode, and repaint makes the change
		// show at once.
		addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if(borderOnFocusMode) {
					borderDrawingOnFocus = false;
					repaint();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				if(borderOnFocusMode) {
					borderDrawingOnFocus = true;
					repaint();
				}
			}
		});
		
		// In border-on-focus mode a click takes focus, which in turn turns the box on through
		// focusGained.
		addMouseListener(new MouseAdapter() {
			   @Override
			   public void mouseClicked(MouseEvent e) {
				   if(borderOnFocusMode) {
					   requestFocus();
				   }
			   }
		   });
		
		shouldSetToolTipText = true;
	}

	public void updateUI() {
		// The UI is one shared instance for all labels; its installDefaults only clears opacity,
		// so font and colour come from the two decorate calls here.
		setUI(CommonLabelUI.createUI(this));
		decorateThemeSpecific();
		decorateFonts();
	}
	
	public void setInvisible(boolean invisible) {
		// Hides, disables and removes from focus traversal every child, then recolours the label
		// itself through setEnabled.
		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++) {
			Component c;
			(c = components[i]).setVisible(!invisible);
			c.setEnabled(!invisible);
			c.setFocusable(!invisible);
		}
        setEnabled(!invisible);
		this.invisible = invisible;
	}


	@Override
	public void paint(Graphics g) {
		// Paints with zero alpha instead of skipping painting, so the label keeps its size and
		// place in the layout but nothing shows.
		if (invisible) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
            super.paint(g2);
            g2.dispose();
            return;
        }
		super.paint(g);
	}

    private void decorateThemeSpecific() {
        // Uses the disabled-colour key only when the flag is exactly FALSE; null, which holds
        // before the first setEnabled, counts as enabled.
        setForeground(UIManager.getColor(enabled == Boolean.FALSE ? "CommonLabel.disabledForeground" : getLafPropertyForeground()));
    }

	private void decorateFonts() {
		// Bypasses this class's own setters and asks the theme manager for the font of the current
		// key; applyZoomMode uses the same path.
		super.setFont(UICoreServiceProvider.getAppearanceThemeManager().getFont(getLafPropertyFont()));
	}

	@Override
	public JToolTip createToolTip() {
		return new CommonToolTip(this);
	}

    @Override
    public void applyNewTheme() {
        decorateThemeSpecific();
    }

	@Override
	public void applyZoomMode() {
		decorateFonts();
	}
	
	public void setLafPropertyFont(String lafPropertyFont) {
		this.lafPropertyFont = lafPropertyFont;
		decorateFonts();
	}

	public String getLafPropertyFont() {
		if(null != lafPropertyFont) {
			return lafPropertyFont;
		}
		return "CommonLabel.font";
	}

	public void setLafPropertyForeground(String lafPropertyForeground) {
		// Setting the same key again is a no-op.
		if (this.lafPropertyForeground != null && this.lafPropertyForeground.equals(lafPropertyForeground)) {
			return;
		}
		this.lafPropertyForeground = lafPropertyForeground;
		// While disabled only the key is stored; the new colour shows once setEnabled(true) runs
		// decorateThemeSpecific.
		if(null != lafPropertyForeground && enabled != Boolean.FALSE) {
			super.setForeground(UIManager.getColor(lafPropertyForeground));
		}
	}
	
	public String getLafPropertyForeground() {
		if(null != this.lafPropertyForeground) {
			return this.lafPropertyForeground;
		}
		return "CommonLabel.defaultForeground";
	}
	
	public boolean isShouldSetToolTipText() {
		return shouldSetToolTipText;
	}
	
	public void setShouldSetToolTipText(boolean shouldSetToolTipText) {
		this.shouldSetToolTipText = shouldSetToolTipText;
	}
	
	public void setToolTipText(String text) {
		String oldText = getToolTipText();
		// Stores the text under the same client key that JComponent uses for tooltips, then
		// handles registration itself.
		putClientProperty("ToolTipText", text);
		
		ToolTipManager mgr = ToolTipManager.sharedInstance();
		// Registers only when going from no tooltip to a non-empty one; null or empty text
		// unregisters.
		if (text != null && !text.isEmpty()) {
			if (oldText == null) {
				mgr.registerComponent(this);
			}
		} else {
			mgr.unregisterComponent(this);
		}
	}

	@Override
	protected void paintBorder(Graphics g) {
		if(borderOnFocusMode) {
			if(borderDrawingOnFocus) {
				// The box width is the text width plus the left and right insets, not the label
				// width. For example, text 60 px wide with insets 2 and 2 gives a 64 px box.
				FontMetrics fm = g.getFontMetrics();
				int width = fm.stringWidth(getText());
				Insets insets = getInsets();
				if (insets != null) {
					width += insets.left + insets.right;
				}
				
				final String LAF_PROPERTY_FOCUS_COLOR_KEY = "CommonCheckBox.focusColor";
				Color color = UIManager.getColor(LAF_PROPERTY_FOCUS_COLOR_KEY);
				Border border = BorderFactory.createDashedBorder(color);
				if (border != null) {
					if(getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT || getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT) {
						border.paintBorder(this, g, 0, 0, width, getHeight());
					} else {
						// In right-to-left layout the box sits against the right edge. With a 100
						// px wide label and a 64 px box it starts at x 36.
						border.paintBorder(this, g, getWidth() - width, 0, width, getHeight());
					}
				}
			} else {
				super.paintBorder(g);
			}
		} else {
			super.paintBorder(g);
		}
	}
	
	public void setBorderOnFocusMode(boolean focus) {
		this.borderOnFocusMode = focus;
	}
	
	@Override
	public synchronized void addMouseListener(MouseListener l) {
		// Removes the empty motion listener and adds it back only if no other motion listener is
		// present, so at most one copy is ever registered.
		super.addMouseListener(l);
		removeMouseMotionListener(emptyMouseMotionListener);
		MouseMotionListener[] listeners = getMouseMotionListeners();
		if(listeners.length == 0) {
			addMouseMotionListener(emptyMouseMotionListener);
		}
	}

	@Override
	public synchronized void removeMouseListener(MouseListener l) {
		super.removeMouseListener(l);
		MouseListener[] listeners = getMouseListeners();
		// With no mouse listeners left, the empty motion listener is dropped too.
		if(listeners.length == 0) {
			removeMouseMotionListener(emptyMouseMotionListener);
			return;
		}
		removeMouseMotionListener(emptyMouseMotionListener);
		MouseMotionListener[] motionListeners = getMouseMotionListeners();
		if(motionListeners.length == 0) {
			addMouseMotionListener(emptyMouseMotionListener);
		}
	}
	
	public void setDispatchMouseEventsToParents(boolean dispatchMouseEventsToParents) {
		this.dispatchMouseEventsToParents = dispatchMouseEventsToParents;
	}
	
	public boolean isDispatchMouseEventsToParents() {
		return dispatchMouseEventsToParents;
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		redispatchMouseEventToParent(e);
	}
	
	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		redispatchMouseMotionEventToParent(e);
	}

	protected void redispatchMouseEventToParent(MouseEvent e) {
		if(!isDispatchMouseEventsToParents()) return;
		
		// Walks up from the source to the first ancestor that has any mouse listener; if none has
		// one, the event goes no further.
		Component sourceComponent = e.getComponent();
		Component parent = sourceComponent.getParent();
		while(parent != null && parent.getMouseListeners().length <= 0) {
			parent = parent.getParent();
		}
		if(parent == null) {
			return;
		}
		
		// Converts the point into the parent's coordinates. A click at (3,4) in a label placed at
		// (10,5) arrives at (13,9).
		MouseEvent event = SwingUtilities.convertMouseEvent(sourceComponent, e, parent);
		parent.dispatchEvent(event);
	}
	
	protected void redispatchMouseMotionEventToParent(MouseEvent e) {
		if(!isDispatchMouseEventsToParents()) return;
		
		Component sourceComponent = e.getComponent();
		Component parent = sourceComponent.getParent();
		// Same walk as for mouse events, but it looks for motion listeners.
		while(parent != null && parent.getMouseMotionListeners().length <= 0) {
			parent = parent.getParent();
		}
		if(parent == null) {
			return;
		}
		
		MouseEvent event = SwingUtilities.convertMouseEvent(sourceComponent, e, parent);
		parent.dispatchEvent(event);
	}
	
	static class CommonLabelUI extends BasicLabelUI {

		private CommonLabelUI() {
			super();
		}

		protected static BasicLabelUI labelUI = new CommonLabelUI();

		/**
		 * Ignores the component and returns the single shared instance, so this UI must keep no
		 * per-label state.
		 */
		public static ComponentUI createUI(JComponent c) {
			return labelUI;
		}
		
		@Override
		protected void installDefaults(JLabel c) {
			c.setOpaque(false);
		}

		@Override
		protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR, Rectangle iconR,
				Rectangle textR) {
			// After normal layout, textR holds the width available for the text, which is used to
			// decide whether it was cut off.
			String s = super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
			// Plain text wider than its space becomes the tooltip unless the label opts out. For
			// example, text 120 px wide in an 80 px area gets a tooltip. HTML text is never used.
			if (text != null && (label.getToolTipText() == null || label.getToolTipText() != text) && fontMetrics.stringWidth(text) > textR.width && text.contains("<html>") == false) {
				boolean shouldSetToolTipText = true;
				if(label instanceof CommonLabel) {
					CommonLabel commonLabel = (CommonLabel) label;
					if(!commonLabel.isShouldSetToolTipText()) {
						shouldSetToolTipText = false;
					}
				}
				if(shouldSetToolTipText) {
					label.setToolTipText(text);
				}
			} else if (text == null || !text.equals(label.getToolTipText())) {
				label.setToolTipText(null);
			}

			return s;
		}

	}

	@Override
	public void setEnabled(boolean enabled) {
		// Records the flag and recolours; decorateThemeSpecific and setLafPropertyForeground read
		// this field.
		this.enabled = enabled;
		decorateThemeSpecific();
	}
	
}
