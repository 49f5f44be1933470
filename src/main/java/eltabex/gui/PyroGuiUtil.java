package eltabex.gui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class PyroGuiUtil {

    /**
     * Sizes the window that holds the component to the preferred size of its contents, e.g. after rows of the
     * component were shown or hidden. Nothing happens while the component is in no window.
     *
     * @param comp a component of the window
     */
    public static void pack(Component comp) {
        Window window = SwingUtilities.getWindowAncestor(comp);
        if (window != null) {
            window.pack();
        }
    }
}
