package br.com.galnotix.ecofuelmanager.gui.control;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that holds at most tamanhoMaximo characters. A longer paste is cut to the room left.
 */
public class MaxLengthDocument extends PlainDocument {
    private final int tamanhoMaximo;
    private final boolean minusculas;

    public MaxLengthDocument(int tamanhoMaximo) {
	this(tamanhoMaximo, false);
    }

    /**
     * With minusculas (the e-mail fields) the text is kept in lower case.
     */
    public MaxLengthDocument(int tamanhoMaximo, boolean minusculas) {
	this.tamanhoMaximo = tamanhoMaximo;
	this.minusculas = minusculas;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
	if (str == null) {
	    return;
	}
	if (minusculas) {
	    str = str.toLowerCase();
	}
	int espaco = tamanhoMaximo - getLength();
	if (espaco <= 0) {
	    return;
	}
	if (str.length() > espaco) {
	    str = str.substring(0, espaco);
	}
	super.insertString(offs, str, a);
    }
}
