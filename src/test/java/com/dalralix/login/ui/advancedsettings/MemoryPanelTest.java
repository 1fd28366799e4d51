/*
 * Checks how MemoryPanel turns a stored -Xmx option into megabytes: 1024m stays 1024, 2G becomes
 * 2048, 524288k becomes 512 and 268435456 bytes become 256; null, a missing number or a non-number
 * gives an empty text.
 */
package com.dalralix.login.ui.advancedsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MemoryPanelTest {

    @Test
    void readsTheStoredHeapOptionInMegabytes() {
        assertEquals("1024", MemoryPanel.toMegabytes("-Xmx1024m"));
        assertEquals("2048", MemoryPanel.toMegabytes("-Xmx2G"));
        assertEquals("512", MemoryPanel.toMegabytes("-Xmx524288k"));
        assertEquals("256", MemoryPanel.toMegabytes("-Xmx268435456"));
        assertEquals("", MemoryPanel.toMegabytes(null));
        assertEquals("", MemoryPanel.toMegabytes("-Xmx"));
        assertEquals("", MemoryPanel.toMegabytes("-Xmxlots"));
    }
}
