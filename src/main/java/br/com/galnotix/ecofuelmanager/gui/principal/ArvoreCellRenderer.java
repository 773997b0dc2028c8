/*
 * Draws each node of the options tree. Every node value is an ItemOpcao, which supplies the title,
 * a small coloured icon and styling. Entries that have children, or are marked as single options,
 * are drawn bold in their own colour; the others are plain in the default label colour. Unselected
 * rows get a highlight background while the tree owns keyboard focus. The colour settings are
 * applied before the superclass configures the shared label, and the icon, text and font are
 * applied after it.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ArvoreCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Each small icon is loaded once per renderer, so painting a row never rereads an image.
     */
    private final Icon iconAzul = ItemOpcaoCor.AZUL.getSmallIcon();
    private final Icon iconAmarelo = ItemOpcaoCor.AMARELO.getSmallIcon();
    private final Icon iconVermelho = ItemOpcaoCor.VERMELHO.getSmallIcon();
    private final Icon iconVerde = ItemOpcaoCor.VERDE.getSmallIcon();
    private final Icon iconVerdeClaro = ItemOpcaoCor.VERDE_CLARO.getSmallIcon();
    private final Icon iconLaranja = ItemOpcaoCor.LARANJA.getSmallIcon();
    private final Icon iconRoxo = ItemOpcaoCor.ROXO.getSmallIcon();
    private final Icon iconVioleta = ItemOpcaoCor.VIOLETA.getSmallIcon();
    private final Icon iconCinza = ItemOpcaoCor.CINZA.getSmallIcon();
    private final Icon iconAzulClaro = ItemOpcaoCor.AZUL_CLARO.getSmallIcon();

    @Override
    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

        ItemOpcao opcao = (ItemOpcao)value;

        Icon icone = null;
        // AZUL_MEIO has no case here, so for that colour icone stays null and the icon chosen by
        // the superclass is kept.
        switch (opcao.getCor()){
            case AZUL:
                icone = iconAzul;
                break;

            case AMARELO:
                icone = iconAmarelo;
                break;

            case VERMELHO:
                icone = iconVermelho;
                break;

            case VERDE:
                icone = iconVerde;
                break;

            case VERDE_CLARO:
                icone = iconVerdeClaro;
                break;

            case LARANJA:
                icone = iconLaranja;
                break;

            case ROXO:
                icone = iconRoxo;
                break;

            case VIOLETA:
                icone = iconVioleta;
                break;

            case CINZA:
                icone = iconCinza;
                break;

            case AZUL_CLARO:
                icone = iconAzulClaro;
                break;
        }

        if(opcao.getFilhos().size() > 0 || opcao.isOpcaoUnica()){
            // Yellow text is swapped for the fixed colour 184,115,51 instead of the enum's
            // 220,176,0. Every other colour uses its enum value as is.
            if (opcao.getCor() == ItemOpcaoCor.AMARELO) {
                setTextNonSelectionColor(new Color(184, 115, 51));
            }else{
                setTextNonSelectionColor(opcao.getCor().getValue());
            }
        }else{
            //Não colora a opçào deixe normal
            setTextNonSelectionColor(UIManager.getColor("Label.foreground"));
        }

        // The background is chosen by asking the focus manager whether this tree currently owns
        // focus.
        if(FocusManager.getCurrentManager().getFocusOwner() == tree){
            setBackgroundNonSelectionColor(ControlConstantes.COR_FOCO);
        }else{
            setBackgroundNonSelectionColor(UIManager.getColor("Tree.background"));
        }

        // The superclass reads the text and background colours set above when it configures the
        // label, so those setters must run first.
        Component c = super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row, hasFocus);

        if(icone != null){
            setIcon(icone);
        }

        // This replaces the text the superclass derived from value.toString(), which would be the
        // debug form of ItemOpcao.
        setText(opcao.getTitulo());

        Font f = getFont();
        // The bold condition matches the colouring condition above, so coloured entries are always
        // bold.
        if(opcao.getFilhos().size() > 0 || opcao.isOpcaoUnica()){
            setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        }else{
            setFont(new Font(f.getName(), Font.PLAIN, f.getSize()));
        }
        return c;
    }
}
