/*
 * Renders combo box cells on top of the shared list renderer, padding popup rows on the left and
 * forcing the fixed height the owning combo sets, if any.
 */
package com.dalralix.login.ui.components.combobox;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.UIManager;

public class CommonComboboxCellRenderer<T> extends CommonListCellRenderer<T> implements IPredefinedHeightRenderer {

	private Integer preferredHeight;
	
	@Override
	public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		// Index -1 is the cell painted in the combo's own display area; it takes the list
		// background instead of the one the base renderer chose.
		if (index == -1) {
			setBackground(list.getBackground());
		}
		
		adjustBorder(index);
		
		return this;
	}

	/**
	 * Pads list items on the left; the cell shown in the combo itself (negative index) gets no padding.
	 */
	protected void adjustBorder(int index) {
		int pad;
		if (index < 0) {
			pad = 0;
		} else {
			pad = UIManager.getInt("CommonBorder.leftPaddingAdjusted");
		}
		setBorder(BorderFactory.createEmptyBorder(0, pad, 0, 0));
	}

	@Override
	public void setPreferredHeight(Integer preferredHeight) {
		this.preferredHeight = preferredHeight;
	}
	
	/**
	 * Keeps the computed width and returns a new Dimension with the fixed height, when one is set.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();
		if (preferredHeight != null) {
			return new Dimension(preferredSize.width, preferredHeight);
		}
		return preferredSize;
	}
}
