package br.com.galnotix.ecofuelmanager.gui.control;

import java.awt.Color;

public class ControlConstantes {
    /**
     * Background of the field that holds the keyboard focus.
     */
    public static final Color COR_FOCO = new Color(255, 255, 204);
}
