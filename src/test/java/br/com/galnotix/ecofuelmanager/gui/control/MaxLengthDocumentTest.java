/*
 * Checks that MaxLengthDocument cuts JTextField text at its limit and, with the second constructor
 * argument true, lowercases it.
 */
package br.com.galnotix.ecofuelmanager.gui.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

public class MaxLengthDocumentTest {

    @Test
    public void cortaNoTamanhoEMinusculasNoEmail() {
	JTextField txt = new JTextField();
	txt.setDocument(new MaxLengthDocument(5));
	txt.setText("abcdefg");
	// At five characters the field is already full, so "xyz" is dropped.
	txt.replaceSelection("xyz");
	assertEquals("abcde", txt.getText());

	txt.setDocument(new MaxLengthDocument(60, true));
	txt.setText("Fulano@Exemplo.COM");
	assertEquals("fulano@exemplo.com", txt.getText());
    }
}
