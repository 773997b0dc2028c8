/*
 * Constructing it creates a one-column form builder and a JDialog without an owner; nothing is
 * added to the dialog or shown here.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JDialog;

public class TelaValoresCanal {


    private JDialog tela;


    public TelaValoresCanal(Frame parent) {

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));

        tela = new JDialog();
    }
}
