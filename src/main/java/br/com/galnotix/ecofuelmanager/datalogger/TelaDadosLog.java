/*
 * Shows a modal dialog with a log's recording details, read-only, and lets the user edit three
 * text fields: name, location and notes. The constructor builds the header, data tab and button
 * panels in that order, then creates the dialog and fills the text fields from the log's
 * LogInformacao. Because the dialog is modal, the constructor's setVisible(true) blocks until the
 * dialog is hidden. Confirmar writes the trimmed texts back into that same LogInformacao object
 * and hides the dialog. Cancelar and Esc only hide it, leaving the information unchanged.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.LogInformacao;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.control.TxtCampo;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TelaDadosLog {
	private JDialog tela;
	private TxtCampo txtNomeLog;
	private TxtCampo txtLocal;
	private JTextArea txtObservacao;
	/**
	 * Edits are written into this object's LogInformacao, not into a copy, so the caller sees them
	 * through its own reference after the constructor returns.
	 */
	private Log log;
	
	public TelaDadosLog(Frame parent, Log log) {
		this.log = log;
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		// The panel builders also assign txtNomeLog, txtLocal and txtObservacao as a side effect,
		// so they must run before carregarDados reads those fields.
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());
		
		tela = new JDialog(parent);
		tela.setTitle("Dados do log");
		tela.add(builder.getPanel());
		// With a modal dialog, the setVisible(true) call at the end blocks the constructor until
		// fechar hides the window.
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);
		tratarEscFechar();
		// Loading comes after building the panels because the text fields are still null until the
		// panel builders have run.
		carregarDados();
		tela.setVisible(true);
	}
	
	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes Esc close the dialog whichever component inside it has
		// focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});  
	}
	
	private void carregarDados() {
		LogInformacao info = log.getInformacao();
		txtNomeLog.setText(info.getNomeLog());
		txtLocal.setText(info.getLocal());
		txtObservacao.setText(info.getObservacao());
	}
	
	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/propriedades.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DIALOG);
		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}
	
	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Dados do log");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		builder.append(criarTabContainer());
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}
	
	private JTabbedPane criarTabContainer() {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Dados do log", criarPanelDadosLog());
		return tabbedPane;
	}
	
	private JPanel criarPanelDadosLog() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:50dlu, 4dlu, fill:pref:grow"));
		// Spanning 3 columns lets the ECU panel cover the label, gap and field columns instead of
		// sitting in the narrow label column.
		builder.append(criarPanelDadosEcu(), 3);
		
		builder.appendSeparator("Dados do log");
		builder.append("Nome do log", criarCampoNomeLog());
		
		builder.appendSeparator("Configuração");
		builder.append("Local", criarCampoLocal());
		builder.append("Observação", new JScrollPane(criarCampoObservacao()));
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}
	
	private JPanel criarPanelDadosEcu() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		// The stored monitor model number is used directly as an index into ModeloECU.values(). A
		// number outside that array's range throws ArrayIndexOutOfBoundsException.
		ModeloECU modeloMonitor = ModeloECU.values()[log.getInformacao().getModeloMonitor()];
		builder.append("Modelo do Monitor", new JLabel(modeloMonitor.getNome()));
		// The monitor serial row appears only when the serial is neither null nor empty.
		if (log.getInformacao().getNumSerieMonitor() != null && !log.getInformacao().getNumSerieMonitor().equals("")) {
			builder.append("Número de série do Monitor", new JLabel(log.getInformacao().getNumSerieMonitor()));
		}
		
		// A model value of 0 means the device is absent, so the first ModeloECU constant is never
		// shown for the ECU, SPEED or wideband. For example, getModeloEcu() of 2 shows values()[2]
		// together with its serial.
		if (log.getInformacao().getModeloEcu() > 0) {
			// An empty label spanning all three columns adds a blank row that separates the device
			// groups.
			builder.append(new JLabel(), 3);
			ModeloECU modeloEcu = ModeloECU.values()[log.getInformacao().getModeloEcu()];
			builder.append("Modelo do ECU", new JLabel(modeloEcu.getNome()));
			builder.append("Número série do ECU", new JLabel(log.getInformacao().getNumSerieEcu()));
		}
		
		if (log.getInformacao().getModeloSpeed() > 0) {
			builder.append(new JLabel(), 3);
			ModeloECU modeloEcu = ModeloECU.values()[log.getInformacao().getModeloSpeed()];
			builder.append("Modelo do SPEED", new JLabel(modeloEcu.getNome()));
			builder.append("Número série do SPEED", new JLabel(log.getInformacao().getNumSerieSpeed()));
		}
		
		if (log.getInformacao().getModeloWideband() > 0) {
			builder.append(new JLabel(), 3);
			ModeloECU modeloEcu = ModeloECU.values()[log.getInformacao().getModeloWideband()];
			builder.append("Modelo do Wideband", new JLabel(modeloEcu.getNome()));
			builder.append("Número série do Wideband", new JLabel(log.getInformacao().getNumSerieWideband()));
		}

		builder.append(new JLabel(), 3);
		builder.append("ID do log", new JLabel(String.format("#%d", log.getInformacao().getIdLog())));
		builder.append("Data de gravação", new JLabel(log.getInformacao().getDataGravacao()));
		builder.append("Data do download", new JLabel(log.getInformacao().getDataDownload()));
		builder.append("Frequência", new JLabel(String.format("%d Hz", log.getInformacao().getFrequencia())));
		// The channel count is the size of the log's data list, not a value stored in
		// LogInformacao.
		builder.append("Número de canais", new JLabel(String.format("%d", log.getListaDados().size())));
		
		// The wrapper places the picture on the left and the detail grid on the right, with both
		// vertically centred in one row.
		DefaultFormBuilder builderComImg = new DefaultFormBuilder(
				new FormLayout("pref, 10dlu, pref", "center:pref"));
		builderComImg.append(criarLabelModeloEcu(), builder.getPanel());
		return builderComImg.getPanel();
	}
	
	private JLabel criarLabelModeloEcu() {
		JLabel lbl = new JLabel();
		lbl.setVerticalTextPosition(JLabel.BOTTOM);
		lbl.setHorizontalTextPosition(JLabel.CENTER);
		lbl.setIconTextGap(0);
		// The picture always comes from the monitor model, whichever other devices are present.
		// Its getImagem path is resolved as a classpath resource.
		ModeloECU modeloECU = ModeloECU.values()[log.getInformacao().getModeloMonitor()];
		lbl.setIcon(new ImageIcon(getClass().getResource(modeloECU.getImagem())));
		return lbl;
	}
	
	private TxtCampo criarCampoNomeLog() {
		// maxLength caps the input at 50 characters, and setColumns sets only the preferred width.
		TxtCampo txt = new TxtCampo().maxLength(50);
		txt.setColumns(50);
		txtNomeLog = txt;
		return txt;
	}
	
	private TxtCampo criarCampoLocal() {
		TxtCampo txt = new TxtCampo().maxLength(50);
		txt.setColumns(50);
		txtLocal = txt;
		return txt;
	}

	private JTextArea criarCampoObservacao() {
		JTextArea txt = new JTextArea(3, 30);
		txt.setLineWrap(true);
		txt.setWrapStyleWord(true);
		// Focus changes the background colour so the active text area stands out, and losing focus
		// restores the look-and-feel text field colour.
		txt.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				txt.setBackground(ControlConstantes.COR_FOCO);
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				txt.setBackground(UIManager.getColor("TextField.background"));
			}
		});
		// By default a JTextArea inserts a newline for Enter and a tab character for Tab. Here
		// both keys are consumed and move focus instead, so typed notes never contain these
		// characters; the line breaks seen on screen come only from wrapping.
		txt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					FocusManager.getCurrentManager().focusNextComponent();
					e.consume();
				}else if(e.getKeyCode() == KeyEvent.VK_TAB){
					// SHIFT_MASK is Shift alone. Shift held together with another modifier moves
					// focus forward instead.
					if(e.getModifiers()==KeyEvent.SHIFT_MASK){
						FocusManager.getCurrentManager().focusPreviousComponent();
					}else{
						FocusManager.getCurrentManager().focusNextComponent();
					}
					e.consume();
				}
			}
		});
		txtObservacao = txt;
		return txt;
	}

	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// The empty label fills the growing first column, which pushes both buttons to the right
		// edge.
		builder.append("");
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());			
		// Grouping columns 3 and 5 gives both buttons the same width, the larger of their
		// preferred widths.
		layout.setColumnGroups(new int[][]{{3,5}});	
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}
	
	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		// Pressing Enter while the button has focus also confirms, in addition to mouse clicks,
		// the mnemonic and the look-and-feel activation key.
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// invokeLater runs confirmar after the current key event has finished being
					// handled.
					SwingUtilities.invokeLater(() -> confirmar());
				}
			}			
		});
		botao.addActionListener(e -> {
			SwingUtilities.invokeLater(this::confirmar);
		});
		return botao;
	}
	
	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('a');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> {
			SwingUtilities.invokeLater(this::fechar);
		});
		return botao;
	}

	/**
	 * Values are trimmed before they are stored; for example, "  Pista 1 " is saved as "Pista 1".
	 * An empty field is stored as an empty string.
	 */
	private void confirmar() {
		LogInformacao info = log.getInformacao();
		info.setNomeLog(txtNomeLog.getText().trim());
		info.setLocal(txtLocal.getText().trim());
		info.setObservacao(txtObservacao.getText().trim());	
		fechar();
	}
	
	private void fechar() {
		// Hiding the dialog ends the modal wait in the constructor. The dialog is not disposed
		// here; DISPOSE_ON_CLOSE applies only when the window is closed through its frame.
		tela.setVisible(false);
	}
	
}
