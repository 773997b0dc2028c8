/*
 * Is the base for option panels: it stacks a coloured header with an icon, group and title above
 * content built by a subclass. carregarDadosDoMapa and salvarDadosDoMapa walk the whole component
 * tree and tell every CampoMapa field to load its value from the map or write it back. The other
 * event and process methods are empty hooks that subclasses may override.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel;

import br.com.galnotix.ecofuelmanager.gui.control.CampoMapa;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class PanelOpcao {

	private String grupo;
	private String titulo;
	private ItemOpcaoCor cor;
	private JPanel panel;
	private JLabel lblTitulo;
	private JLabel lblCliqueExpandir;
	private boolean is3DChart;

	public static boolean BLOQUEAR_GRAVACAO_SET_VALUE = false;

	public PanelOpcao(String grupo, String titulo, ItemOpcaoCor cor) {
		this.grupo = grupo;
		this.titulo = titulo;
		this.cor = cor;
		
		// The header row keeps its preferred height, while the content row takes the remaining
		// space.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));
		builder.append(criarPanelCabecalho());
		// criarPanelConteudo is called while the base constructor is still running. An override
		// therefore sees the subclass's own fields before their initialisers have run.
		builder.append(criarPanelConteudo());
		panel = builder.getPanel();

		// Fields are filled from the map as soon as the panel is built, so subclasses must have
		// placed their CampoMapa components in criarPanelConteudo.
		carregarDadosDoMapa();
	}

	private JPanel criarPanelCabecalho() {
		CellConstraints cc = new CellConstraints();
		JPanel panel = new JPanel(new FormLayout("4dlu, pref, 4dlu, pref, 4dlu", "4dlu, pref, 2dlu, pref, 4dlu"));

		// The icon spans rows 2 to 4, so it sits beside both the group label and the title label.
		panel.add(new JLabel(cor.getIcon()), cc.xywh(2, 2, 1, 3));
		panel.add(criarLabelGrupo(), cc.xy(4, 2));
		panel.add(criarLabelTitulo(), cc.xy(4, 4));
		panel.setOpaque(true);
		panel.setBackground(cor.getValue());
		adicionarEventoCliqueExpansorArvore(panel);
		return panel;
	}

	protected abstract JPanel criarPanelConteudo();

	public void carregarDadosDoMapa() {
		percorrerCamposMapa(panel, false);
	}

	public void salvarDadosDoMapa() {
		percorrerCamposMapa(panel, true);
	}

	public void executarProcesso() {

	}

	/**
	 * Works depth-first through the tree. A CampoMapa is handled directly and is not searched
	 * further, and any other JComponent is searched recursively. Components that are not
	 * JComponents are skipped.
	 */
	private void percorrerCamposMapa(JComponent container, boolean salvarDados) {
		Component[] components = container.getComponents();
		// Leaf components have no children, which ends the recursion.
		if (components.length == 0) {
			return;
		}
		for (Component component : components) {
			if (component instanceof CampoMapa) {
				CampoMapa campoMapa = (CampoMapa) component;
				if (salvarDados) {
					campoMapa.gravarValorMapa();
				} else {
					campoMapa.carregarValorMapa();
				}
			} else if (component instanceof JComponent) {
				percorrerCamposMapa((JComponent) component, salvarDados);
			}
		}
	}

	public void eventoFechar() {
	}

	public void eventoAntesCarregarMapa() {
	}

	public void eventoCarregar() {
	}

	private JLabel criarIcone() {
		JLabel icon = new JLabel(cor.getIcon());
		adicionarEventoCliqueExpansorArvore(icon);
		return icon;
	}

	private JLabel criarLabelGrupo() {
		JLabel label = new JLabel();
		label.setText(grupo);

		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.PLAIN, 16));
		label.setForeground(Color.white);

		adicionarEventoCliqueExpansorArvore(label);

		return label;
	}

	private JLabel criarLabelTitulo() {
		lblTitulo = new JLabel();
		lblTitulo.setText(titulo);
		Font f = lblTitulo.getFont();
		lblTitulo.setFont(new Font(f.getName(), Font.BOLD, 24));
		lblTitulo.setForeground(Color.white);

		adicionarEventoCliqueExpansorArvore(lblTitulo);
		return lblTitulo;
	}

	private void adicionarEventoCliqueExpansorArvore(JComponent component) {
		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
	}

	public String getGrupo() {
		return grupo;
	}

	public String getTitulo() {
		return titulo;
	}

	/**
	 * Updates the label as well as the field. This depends on lblTitulo, which criarLabelTitulo
	 * creates during construction.
	 */
	public void setTitulo(String titulo) {
		this.titulo = titulo;
		lblTitulo.setText(titulo);
	}

	public boolean is3DChart() {
		return is3DChart;
	}

	public void setIs3DChart(boolean is3dChart) {
		this.is3DChart = is3dChart;
	}

	public JPanel getPanel() {
		return panel;
	}
}
