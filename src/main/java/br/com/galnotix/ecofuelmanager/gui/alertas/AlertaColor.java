package br.com.galnotix.ecofuelmanager.gui.alertas;

import java.awt.Color;

/**
 * Shared colour palette for alerts, held in public static mutable fields; LARANJA is RGB (255,
 * 140, 0).
 */
public class AlertaColor {

    public static Color AMARELO = Color.YELLOW;
    public static Color VERDE = Color.GREEN;
    public static Color VERMELHO = Color.RED;
    public static Color AZUL = Color.BLUE;
    public static Color LARANJA = new Color(255, 140, 0);//laranja escuro   

}
