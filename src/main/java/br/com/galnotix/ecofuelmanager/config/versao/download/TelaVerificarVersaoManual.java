package br.com.galnotix.ecofuelmanager.config.versao.download;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Modal wait window shown while the update host is checked. Callers queue abrir on the event
 * thread and call fechar from the worker's done().
 */
public class TelaVerificarVersaoManual {

	private JDialog tela;
	private boolean fechado = false;

	public TelaVerificarVersaoManual(JFrame parent) {
		JProgressBar barra = new JProgressBar();
		barra.setIndeterminate(true);

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:150dlu", "pref, 4dlu, pref"));
		builder.append(new JLabel("Verificando atualizações..."));
		builder.nextRow();
		builder.append(barra);
		builder.border(Borders.DIALOG);

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Atualização");
		tela.setModal(true);
		// Only fechar closes it, when the check is over.
		tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);
	}

	/**
	 * Blocks until fechar, as the dialog is modal. If fechar already ran (the check ended before
	 * this queued call), the window is not shown at all, or it would never close.
	 */
	public void abrir() {
		if (fechado) {
			return;
		}
		tela.setVisible(true);
	}

	public void fechar() {
		fechado = true;
		tela.setVisible(false);
		tela.dispose();
	}

}
