/*
 * Draws each catalogue list entry. Entries flagged as titles become a header strip with the client
 * label; the rest become a row with a fixed icon and the unit label. getListCellRendererComponent
 * builds a new panel on every call, then sets background and border from selection, focus and row
 * parity. The list must hold only ItemCatalogoAccessList values, since each value is cast to that
 * type.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto;

import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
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

public class CatalogoListCellRenderer extends DefaultListCellRenderer {

	/**
	 * One formatter per renderer, with pattern day/month/year hour:minute, used by criarLabelData.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {

		JPanel panel;
		// A value of any other type throws ClassCastException here.
		ItemCatalogoAccessList itemCatalogo = (ItemCatalogoAccessList) value;
		if (itemCatalogo.isTitulo()) {
			panel = criarPanelTitulo(itemCatalogo);
		} else {
			panel = criarPanel(itemCatalogo);
		}
		panel.setOpaque(true);
		// Title rows keep the panel background even when selected, so they never show the
		// selection colour.
		if (itemCatalogo.isTitulo()) {
			panel.setBackground(UIManager.getColor("Panel.background"));
		} else if (isSelected) {
			panel.setBackground(new Color(195, 212, 232));
			panel.setForeground(UIManager.getColor("Label.foreground"));
		} else {
			// Unselected rows alternate: even indexes 0, 2, 4 get a fixed tint, odd ones the
			// list's own background.
			if (index % 2 == 0) {
				panel.setBackground(new Color(255, 255, 220));
			} else {
				panel.setBackground(list.getBackground());
			}
			panel.setForeground(list.getForeground());
		}

		Border border = null;
		// A focused, selected cell tries the selected-focus border first and falls back to the
		// plain focus border when the look and feel has none. Unfocused cells get a 1-pixel empty
		// border.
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

	private JPanel criarPanelTitulo(ItemCatalogoAccessList item) {
		// The 4dlu first column indents the title; nextColumn moves past it so the title lands in
		// the growing column.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("4dlu, fill:pref:grow", "12dlu"));
		builder.nextColumn();
		builder.appendTitle(item.getClientLabel());
		builder.border(Borders.DLU7);
		return builder.getPanel();
	}

	private JPanel criarPanel(ItemCatalogoAccessList item) {
		// The inner single-column panel holds the unit label; the outer layout sets the icon and
		// that panel side by side after a 4dlu indent.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
		builder.append(criarLabelNome(item.getUnitLabel()));
		DefaultFormBuilder builderComImage = new DefaultFormBuilder(
				new FormLayout("4dlu, pref, 4dlu, fill:min:grow"));
		builderComImage.nextColumn();
		// The icon is loaded again from the class path for each rendered cell.
		builderComImage.append(new JLabel(new ImageIcon(getClass().getResource("/images/generator.png"))));
		builderComImage.append(builder.getPanel());
		builderComImage.border(Borders.DLU4);
		return builderComImage.getPanel();
	}

	private JLabel criarLabelNome(String texto) {
		JLabel lbl = new JLabel(texto);
		lbl.getFont();
		lbl.setForeground(Color.DARK_GRAY);
		return lbl;
	}

	private JLabel criarLabelData(Date data) {
		return new JLabel("Último acesso: " + dateFormat.format(data));
	}

	/**
	 * tipoAcesso is used as an ordinal of TipoConexaoRemotoEnum, so a value outside its range
	 * throws ArrayIndexOutOfBoundsException. The two tentative types are drawn in red, and a
	 * constant with no case gives an empty italic label.
	 */
	private JLabel criarLabelTipoConexao(int tipoAcesso) {
		String descricao = "";
		TipoConexaoRemotoEnum tipoConexao = TipoConexaoRemotoEnum.values()[tipoAcesso];
		boolean tentativa = false;
		switch (tipoConexao) {
		case UDP:
			descricao = "Internet";
			break;
		case SERIAL:
			descricao = "Cabo USB";
			break;
		case UDP_TENTATIVA:
			descricao = "Tentativa Internet/Rede Local";
			tentativa = true;
			break;
		case SERIAL_TENTATIVA:
			descricao = "Tentativa Cabo USB";
			tentativa = true;
			break;
		case UDP_LOCAL:
			descricao = "Rede Local";
			break;
		case UDP_ROUTER:
			descricao = "Internet Router";
			break;
		default:
			break;
		}
		JLabel lbl = new JLabel("<html><i>" + descricao + "</i></html>");
		if (tentativa) {
			lbl.setForeground(Color.RED);
		}
		return lbl;
	}

	/**
	 * Both strings go into the HTML unchanged, so a null valor shows as the text null.
	 */
	private JLabel criarLabelProp(String label, String valor) {
		return new JLabel("<html>" + label + ": <b>" + valor + "</b></html>");
	}
	
}
