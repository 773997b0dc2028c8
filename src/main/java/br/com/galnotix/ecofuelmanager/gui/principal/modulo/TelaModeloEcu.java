/*
 * Shows a modal dialog for picking one ECU model from two toggle buttons, biogas or speed. The
 * caller builds it, may preset a model with setInicialModeloECU, and then calls abrir. abrir
 * blocks until the dialog is hidden and returns whether the choice was confirmed. getModeloECU
 * then gives the chosen model. Confirmation comes from the Selecionar button, Enter on that
 * button, or a double-click on an option. Esc and Cancelar hide the dialog without confirming.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.modulo;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.looks.plastic.PlasticToggleButtonUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TelaModeloEcu {

	private JDialog tela;
	private ModeloECU modeloECU;
	private JToggleButton botaoBiogas;
	private JToggleButton botaoSpeed;
	private boolean exibeFuelInject;
	private JButton botaoConfirmar;
	/**
	 * Set to true only by confirmar. Cancelar, Esc and the window close button leave it false.
	 */
	private boolean selecionouConfirmar = false;
	private ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Buttons are kept in creation order, biogas then speed. The arrow keys use this list to move
	 * between neighbouring options.
	 */
	private List<JToggleButton> listaBotoes = new ArrayList<>();

	public TelaModeloEcu(Frame parent) {
		this(parent, true);
	}

	public TelaModeloEcu(Frame parent, boolean exibeFuelInject) {
		this.exibeFuelInject = exibeFuelInject;
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		// The panels are built in this order, which creates the toggle buttons and botaoConfirmar
		// before any listener or setInicialModeloECU can use them.
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("M\u00f3dulo");
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, setVisible(true) in abrir blocks until confirmar or fechar
		// hides it.
		tela.setModal(true);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);
		tratarEscFechar();
	}

	private void tratarEscFechar() {
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		        "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}

	/**
	 * Stores the model and selects the matching button; the ButtonGroup then clears the other one.
	 * A null argument throws NullPointerException from the switch.
	 */
	public void setInicialModeloECU(ModeloECU modeloECU) {
		this.modeloECU = modeloECU;
		switch (modeloECU) {
		case ECOFUEL_BIOGAS:
			botaoBiogas.setSelected(true);
			break;
		case ECOFUEL_SPEED:
			botaoSpeed.setSelected(true);
			break;
		}
	}

	/**
	 * Returns only after the dialog is hidden. The result is true only when confirmar ran.
	 */
	public boolean abrir() {
		tela.setVisible(true);
		return selecionouConfirmar;
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
		builder.append(criarLabelCabecalho());

		builder.border(Borders.DLU4);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);

		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Escolha o m\u00f3dulo");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));

		builder.append("Selecione o m\u00f3dulo:");
		builder.append(criarPanelBotoesOpcoes());

		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}
	
	public ModeloECU getModeloECU() {
		return modeloECU;
	}

	private JPanel criarPanelBotoesOpcoes() {
		botaoBiogas = criarBotaoOpcao(ModeloECU.ECOFUEL_BIOGAS);
		botaoSpeed = criarBotaoOpcao(ModeloECU.ECOFUEL_SPEED);

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("center:pref, 10dlu, center:pref", "center:pref"));
		builder.append(botaoBiogas);
		builder.append(botaoSpeed);
		
		// Biogas is the default selection when setInicialModeloECU is not called.
		botaoBiogas.setSelected(true);
		
		return builder.getPanel();
	}

	private JToggleButton criarBotaoOpcao(ModeloECU modelo) {
		Icon image = new ImageIcon(getClass().getResource(modelo.getImagem()));
		JToggleButton botao = new JToggleButton(image);

		Font f = botao.getFont();
		botao.setFont(f.deriveFont(22f).deriveFont(Font.BOLD));
		botao.setText(modelo.getNome());
		botao.setToolTipText(modelo.getNome());
		botao.setVerticalTextPosition(SwingConstants.BOTTOM);
		botao.setHorizontalTextPosition(SwingConstants.CENTER);
		botao.setIconTextGap(0);
		botao.setMargin(new Insets(20, 20, 20, 20));

		botao.setUI(new PlasticToggleButtonUI() {
			@Override
			protected Color getSelectColor() {
				return new Color(100, 149, 237);
			}
		});
		buttonGroup.add(botao);
		listaBotoes.add(botao);
		// Gives this button's fixed position in listaBotoes: 0 for biogas and 1 for speed.
		final int posGrupo = listaBotoes.indexOf(botao);

		botao.addItemListener(e -> {
			// The colour change is deferred to a later event so that it is applied after the
			// selection change has finished. A selected button gets white text, and a deselected
			// one gets back the look-and-feel colour.
			SwingUtilities.invokeLater(() -> {
				if (botao.isSelected()) {
					botao.setForeground(Color.WHITE);
				} else {
					botao.setForeground(UIManager.getColor("ToggleButton.foreground"));
				}
			});
		});

		botao.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left-button double-click confirms; a single click just selects the
				// option.
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
					confirmar();
				}
			}
		});

		botao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					// Enter on an option only moves focus to Selecionar. Confirming then needs a
					// second Enter there.
					botaoConfirmar.requestFocus();
					break;
				case KeyEvent.VK_LEFT:
					// Left from speed (posGrupo 1) selects and focuses biogas (index 0). At index
					// 0 the key does nothing, so selection does not wrap around.
					if (posGrupo > 0) {
						JToggleButton botao = listaBotoes.get(posGrupo - 1);
						botao.setSelected(true);
						botao.requestFocus();
					}
					break;
				case KeyEvent.VK_RIGHT:
					// Right from biogas (0) moves to speed (1). On the last button, index
					// size()-1, the key does nothing.
					if (posGrupo < listaBotoes.size() - 1) {
						JToggleButton botao = listaBotoes.get(posGrupo + 1);
						botao.setSelected(true);
						botao.requestFocus();
					}
					break;
				}
			}
		});

		return botao;
	}

	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// The empty label fills the growing first column, which pushes the two buttons to the
		// right edge.
		builder.append("");
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		// Columns 3 and 5 hold Selecionar and Cancelar; grouping them gives both buttons the same
		// width.
		layout.setColumnGroups(new int[][] { { 3, 5 } });

		builder.border(Borders.DLU4);
		return builder.getPanel();
	}

	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Selecionar");
		botao.setMnemonic('S');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));

		botao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					SwingUtilities.invokeLater(() -> {
						confirmar();
					});
				}
			}
		});

		botao.addActionListener(e -> {
			confirmar();
		});

		this.botaoConfirmar = botao;
		return botao;
	}

	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));

		botao.addActionListener((e) -> {
			SwingUtilities.invokeLater(this::fechar);
		});
		return botao;
	}

	/**
	 * Reads the choice from the toggle buttons rather than from modeloECU, so a preset value is
	 * overwritten by what is selected at confirm time. Hiding the dialog then lets abrir return
	 * true.
	 */
	private void confirmar() {
		if (botaoBiogas.isSelected()) {
			modeloECU = ModeloECU.ECOFUEL_BIOGAS;
		} else if (botaoSpeed.isSelected()) {
			modeloECU = ModeloECU.ECOFUEL_SPEED;
		}
		
		selecionouConfirmar = true;
		tela.setVisible(false);
	}

	/**
	 * Hides the dialog without touching selecionouConfirmar or modeloECU. That makes abrir return
	 * false, or keep the earlier result if this instance was confirmed before.
	 */
	private void fechar() {
		tela.setVisible(false);
	}

}
