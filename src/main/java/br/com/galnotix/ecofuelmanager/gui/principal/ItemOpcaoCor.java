/*
 * Eleven colour themes for menu options, each pairing an RGB colour with a small and a large icon
 * from the classpath under /images/opcao/. Each icon file is named after the constant in lower
 * case, with "_small" added for the small size. Every call to getSmallIcon or getIcon builds a new
 * ImageIcon, so callers that paint often hold on to the result. ArvoreCellRenderer does this by
 * loading its small icons once as fields.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum ItemOpcaoCor {

    /**
     * Arguments are red, green and blue components from 0 to 255.
     */
    AZUL(new Color(0,76,254)),
    AMARELO(new Color(220,176,0)),
    VERMELHO(new Color(253,4,4)),
    VERDE(new Color(0,153,51)),
    VERDE_CLARO(new Color(5,157,5)),
    LARANJA(new Color(245,134,52)),
    VIOLETA(new Color(164,0,171)),
    CINZA(new Color(114,115,118)),
    AZUL_CLARO(new Color(56,158,232)),
    AZUL_MEIO(new Color(52,107,153)),
    ROXO(new Color(84,57,161));

    /**
     * Set once per constant by the constructor and returned by getValue.
     */
    private Color cor;

    ItemOpcaoCor(Color cor) {
        this.cor = cor;
    }

    public Color getValue() {
        return cor;
    }

    /**
     * All eleven constants have a case, so the switch always assigns an icon. A new ImageIcon is
     * created on each call.
     */
    public Icon getSmallIcon(){
        Icon icone = null;
        switch (this){
            case AZUL:
                // The leading slash makes the resource path absolute from the classpath root,
                // independent of this class's package.
                icone = new ImageIcon(getClass().getResource("/images/opcao/azul_small.png"));
                break;
            case AMARELO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/amarelo_small.png"));
                break;
            case VERMELHO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/vermelho_small.png"));
                break;
            case VERDE:
                icone = new ImageIcon(getClass().getResource("/images/opcao/verde_small.png"));
                break;
            case VERDE_CLARO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/verde_claro_small.png"));
                break;
            case LARANJA:
                icone = new ImageIcon(getClass().getResource("/images/opcao/laranja_small.png"));
                break;
            case VIOLETA:
                icone = new ImageIcon(getClass().getResource("/images/opcao/violeta_small.png"));
                break;
            case ROXO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/roxo_small.png"));
                break;
            case CINZA:
                icone = new ImageIcon(getClass().getResource("/images/opcao/cinza_small.png"));
                break;
            case AZUL_CLARO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/azul_claro_small.png"));
                break;
            case AZUL_MEIO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/azul_meio_small.png"));
                break;
        }
        return icone;
    }

    /**
     * Same mapping as getSmallIcon, but with file names that omit the "_small" suffix.
     */
    public Icon getIcon(){
        Icon icone = null;
        switch (this){
            case AZUL:
                icone = new ImageIcon(getClass().getResource("/images/opcao/azul.png"));
                break;
            case AMARELO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/amarelo.png"));
                break;
            case VERMELHO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/vermelho.png"));
                break;
            case VERDE:
                icone = new ImageIcon(getClass().getResource("/images/opcao/verde.png"));
                break;
            case VERDE_CLARO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/verde_claro.png"));
                break;
            case LARANJA:
                icone = new ImageIcon(getClass().getResource("/images/opcao/laranja.png"));
                break;
            case VIOLETA:
                icone = new ImageIcon(getClass().getResource("/images/opcao/violeta.png"));
                break;
            case ROXO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/roxo.png"));
                break;
            case CINZA:
                icone = new ImageIcon(getClass().getResource("/images/opcao/cinza.png"));
                break;
            case AZUL_CLARO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/azul_claro.png"));
                break;
            case AZUL_MEIO:
                icone = new ImageIcon(getClass().getResource("/images/opcao/azul_meio.png"));
                break;
        }
        return icone;
    }
}
