/*
 * Renders one entry of a recent-files list as a small card: a type icon on the left, and a grid on
 * the right with the bold name, the formatted date and an italic grey address below them. Each
 * call builds a new panel from the item. It then paints it with the selection colour or, when
 * unselected, alternating yellow and plain rows. Last it sets the focus border.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.config.ArquivoRecenteItem;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ArquivosRecentesListCellRenderer extends DefaultListCellRenderer {

    /**
     * Formats the date with the day first, then the month, a four-digit year and the time in
     * 24-hour hours and minutes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public Component getListCellRendererComponent(
            JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The cast requires every list value to be an ArquivoRecenteItem. The component is rebuilt
        // on every call rather than reusing this renderer's own label.
        JPanel panel = criarPanel((ArquivoRecenteItem) value);
        panel.setOpaque(true);
        if (isSelected) {
            panel.setBackground(new Color(195, 212, 232));
            panel.setForeground(UIManager.getColor("Label.foreground"));
        } else {
            // Striping applies only to unselected rows: indexes 0, 2, 4 get light yellow, while 1,
            // 3, 5 keep the list background.
            if (index % 2 == 0) {
                panel.setBackground(new Color(255, 255, 220));
            } else {
                panel.setBackground(list.getBackground());
            }    
            panel.setForeground(list.getForeground());
        }
        Border border = null;
        if (cellHasFocus) {
            // A selected focused cell prefers the look-and-feel's selected-focus border and falls
            // back to the plain focus border when that key has no value.
            if (isSelected) {
                border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
            }
            if (border == null) {
                border = UIManager.getBorder("List.focusCellHighlightBorder");
            }
        } else {
            // Unfocused cells get a one-pixel empty margin on every side.
            border = new EmptyBorder(1, 1, 1, 1);
        }
        panel.setBorder(border);
        return panel;
    }

    private JPanel criarPanel(ArquivoRecenteItem item){
        // The first column is fixed at 100dlu for the name and the third grows for the date. The
        // address is appended with span 3, so it covers both columns and the gap.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("100dlu, 4dlu, fill:pref:grow", " pref, 1dlu, pref"));
        builder.append(criarLabelNomeMapa(item.getNome()), criarLabelData(item.getData()));
        builder.nextRow();
        builder.append(criarLabelEndereco(item.getEndereco()), 3);

        // The outer two-column layout puts the icon to the left of the text grid.
        DefaultFormBuilder builderComImage = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builderComImage.append(criarImgIcone(item.getTipo()));
        builderComImage.append(builder.getPanel());
        builderComImage.border(Borders.DLU4);

        return builderComImage.getPanel();
    }

    private JLabel criarImgIcone(String tipo){
        String img = "";

        // Only the type codes G, S and L select an image.
        switch (tipo){
            case "G":
                img = "/images/item_mapa.png";
                break;

            case "S":
                img = "/images/item_redecam.png";
                break;

            case "L":
                img = "/images/item_log.png";
                break;
        }

        JLabel lbl = new JLabel(new ImageIcon(getClass().getResource(img)));
        lbl.setBorder(new EmptyBorder(2, 4, 2, 2));
        return lbl;
    }

    private JLabel criarLabelNomeMapa(String texto){
        JLabel lbl = new JLabel(texto);
        Font f = lbl.getFont();
        lbl.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        return lbl;
    }

    private JLabel criarLabelData(Date data){
        // The label shows the "Data: " prefix followed by the date formatted with dateFormat.
        return new JLabel("Data: "+dateFormat.format(data));
    }

    private JLabel criarLabelEndereco(String texto){
        JLabel lbl = new JLabel(texto);
        Font f = lbl.getFont();
        lbl.setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));
        lbl.setForeground(Color.DARK_GRAY);
        return lbl;
    }
}
