package br.com.galnotix.ecofuelmanager.gui.control;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.FocusManager;
import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Field for a MaskFormatter (installed by the screen), with the focus colour and Enter behaviour
 * of TxtCampo. Its text turns blue while it differs from the initial value.
 */
public class TxtMskTexto extends JFormattedTextField {
    private String valorInicial = "";

    public TxtMskTexto() {
	addFocusListener(new FocusListener() {
	    @Override public void focusGained(FocusEvent e) {setBackground(ControlConstantes.COR_FOCO);}
	    @Override public void focusLost(FocusEvent e) {setBackground(UIManager.getColor("TextField.background"));}
	});
	addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		    FocusManager.getCurrentManager().focusNextComponent();
		}
	    }
	});
    }

    public void setValorInicial(String valorInicial) {
	this.valorInicial = valorInicial == null ? "" : valorInicial;
    }

    /**
     * Starts the colouring. Hex digits of a mask compare without case.
     */
    public void executarTratamentoAlteracaoValor() {
	getDocument().addDocumentListener(new DocumentListener() {
	    public void insertUpdate(DocumentEvent e) {tratarCor();}
	    public void removeUpdate(DocumentEvent e) {tratarCor();}
	    public void changedUpdate(DocumentEvent e) {tratarCor();}
	});
    }

    private void tratarCor() {
	setForeground(getText().equalsIgnoreCase(valorInicial) ? UIManager.getColor("TextField.foreground") : Color.blue);
    }
}
