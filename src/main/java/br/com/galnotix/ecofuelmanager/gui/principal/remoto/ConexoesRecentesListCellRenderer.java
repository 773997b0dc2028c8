/*
 * Draws each recent connection as a panel with unit label, last access time, client label and
 * connection type, read from a ConexaoRecenteItem and its catalogue item.
 * getListCellRendererComponent builds a new panel per call, then sets colours and border from
 * selection, focus and row parity. The list must hold only ConexaoRecenteItem values, since each
 * value is cast to that type.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto;

import br.com.galnotix.ecofuelmanager.config.catalogo.data.ConexaoRecenteItem;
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

public class ConexoesRecentesListCellRenderer extends DefaultListCellRenderer {

	/**
	 * One formatter per renderer, with pattern day/month/year hour:minute, used for the last
	 * access label.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {

		JPanel panel;
		// A value of any other type throws ClassCastException here.
		ConexaoRecenteItem item = (ConexaoRecenteItem) value;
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

	private JPanel criarPanel(ConexaoRecenteItem item) {
		// The columns are a fixed 210dlu column for the labels, a 4dlu gap and a growing column
		// for the date; the 1dlu rows space the three text rows.
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("210dlu, 4dlu, fill:pref:grow", " pref, 1dlu, pref, 1dlu, pref"));
		builder.append(criarLabelNome(item.getCatalogoItem().getUnitLabel()),
				criarLabelData(new Date(item.getData())));
		builder.nextRow();
		builder.append(criarLabelProp("Client", item.getCatalogoItem().getClientLabel()));
		builder.nextColumn(2);
		builder.nextRow();
		builder.append(criarLabelTipoConexao(item.getTipo()));
		// The outer builder only wraps the text panel in the DLU4 border.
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
		lbl.getFont();
		lbl.setForeground(Color.DARK_GRAY);
		return lbl;
	}

	private JLabel criarLabelData(Date data) {
		return new JLabel("Último acesso: " + dateFormat.format(data));
	}

	/**
	 * tipoAcesso is used as an ordinal of TipoConexaoRemotoEnum, so an out-of-range value throws
	 * ArrayIndexOutOfBoundsException. The tentative types are drawn in red, and a constant with no
	 * case gives an empty italic label.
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
