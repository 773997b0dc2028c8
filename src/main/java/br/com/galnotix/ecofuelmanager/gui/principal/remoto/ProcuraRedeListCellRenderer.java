/*
 * Draws each network search result as a panel of four text rows: the IoT identifier as a larger
 * bold title, then unit, client and partner labels from its CatalogoItem.
 * getListCellRendererComponent builds a new panel per call. It colours the panel by selection and
 * row parity and adds a focus border when focused. Each value must be an ItemProcuraRedeList with
 * a non-null catalogoItem.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ProcuraRedeListCellRenderer extends DefaultListCellRenderer {

	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {

		JPanel panel;
		// A value of any other type throws ClassCastException here.
		ItemProcuraRedeList item = (ItemProcuraRedeList) value;
		panel = criarPanel(item);
		panel.setOpaque(true);
		if (isSelected) {
			panel.setBackground(new Color(195, 212, 232));
			panel.setForeground(UIManager.getColor("Label.foreground"));
		} else {
			// Unselected rows alternate: even indexes get a fixed tint, odd ones the list's own
			// background.
			if (index % 2 == 0) {
				panel.setBackground(new Color(255, 255, 220));
			} else {
				panel.setBackground(list.getBackground());
			}
			panel.setForeground(list.getForeground());
		}

		Border border = null;
		// A focused, selected cell tries the selected-focus border and falls back to the plain
		// focus border when none exists. Unfocused cells keep a 1-pixel empty inset.
		if (cellHasFocus) {
			if (isSelected) {
				border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
			}
			if (border == null) {
				border = UIManager.getBorder("List.focusCellHighlightBorder");
			}
		} else {
			border = new EmptyBorder(1, 1, 1, 1);
		}
		panel.setBorder(border);

		return panel;
	}

	private JPanel criarPanel(ItemProcuraRedeList item) {
		// There is one growing column; the pref rows hold the four labels, with 1dlu gap rows
		// between them.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", " pref, 1dlu, pref, 1dlu, pref, 1dlu, pref"));
		builder.append(criarLabelNome(item.getIotUuid()));
		builder.nextRow();
		builder.append(criarLabelProp("Unit", item.getCatalogoItem().getUnitLabel()));
		builder.nextRow();
		builder.append(criarLabelProp("Client", item.getCatalogoItem().getClientLabel()));
		builder.nextRow();
		builder.append(criarLabelProp("Partner", item.getCatalogoItem().getPartnerLabel()));
		DefaultFormBuilder builderComImage = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builderComImage.append(builder.getPanel());
		builderComImage.border(Borders.DLU4);
		return builderComImage.getPanel();
	}

	private JLabel criarImgIcone() {
		JLabel lbl = new JLabel(new ImageIcon(getClass().getResource("/images/propriedades.png")));
		lbl.setBorder(new EmptyBorder(2, 4, 2, 2));
		return lbl;
	}

	private JLabel criarLabelNome(String texto) {
		JLabel lbl = new JLabel(texto);
		Font f = lbl.getFont();
		// Enlarges the font by 10 percent and makes it bold; for example, 12 pt becomes 13.2 pt
		// bold.
		lbl.setFont(f.deriveFont(f.getSize() * 1.1F).deriveFont(Font.BOLD));
		lbl.setForeground(Color.DARK_GRAY);
		return lbl;
	}

	/**
	 * Both strings go into the HTML unchanged, so a null valor shows as the text null.
	 */
	private JLabel criarLabelProp(String label, String valor) {
		return new JLabel("<html>" + label + ": <b>" + valor + "</b></html>");
	}
}
