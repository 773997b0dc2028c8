/*
 * Builds alert rows in AlertaTableModel from AlertaResultado values and drives a ButtonColumn in a
 * JTable to check when confirming a row yields its map alert. Rows are keyed by alert: adding a
 * result for an alert already shown updates that row instead of adding another. An inactive alert
 * without a row adds nothing. The action passed to ButtonColumn receives the row index as its
 * action command.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaColor;
import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaEnum;
import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaResultado;
import br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta.MapaAlertaEnum;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * A grade de alertas e o botao confirmar, montados como em OpcaoMonitoramento_Alertas. O
 * clique no botao de um alerta ligado leva ao alerta do mapa que ComunicadorEcu.enviarAlerta envia.
 */
public class AlertaTableModelTest {

    /** Como MotorAlerta.get monta o resultado. */
    private static AlertaResultado resultado(AlertaEnum alerta, boolean ligado, int ocorrencias) {
        AlertaResultado r = new AlertaResultado();
        r.setAlerta(alerta);
        r.setMapaAlerta(alerta.getMapaAlerta());
        r.setMapaAlertaAtivo(ligado);
        r.setMemoriaLimitadorAtiva(ocorrencias > 0);
        r.setNumOcorrencias(ocorrencias);
        r.setExibe(alerta.isExibir());
        // Colour and text come from the alert fields when ligado and from the memory fields
        // otherwise; the memory counts as active whenever ocorrencias is above zero.
        r.setCor(ligado ? alerta.getCorAlerta() : alerta.getCorMemoria());
        r.setTexto(ligado ? alerta.getTextoAlerta() : alerta.getTextoMemoria());
        return r;
    }

    private static void clicarConfirmar(JTable table) {
        // Starting an edit on row 0 of CONFIRMA makes the ButtonColumn button the editor
        // component, whose doClick fires the action as a real click would; row 0 must exist.
        table.editCellAt(0, AlertaColumnEnum.CONFIRMA.ordinal());
        ((JButton) table.getEditorComponent()).doClick();
    }

    @Test
    public void confirmarAlertaLigadoEnviaOAlertaDoMapa() {
        AlertaTableModel model = new AlertaTableModel();
        model.adicionar(resultado(AlertaEnum.ALERTA_GAS_RPM, true, 3));
        AlertaData linha = model.getByIndice(0);
        assertTrue(linha.isAtivo());
        assertEquals("Rotação Gás", linha.getDescricao());
        assertEquals(3, linha.getNumOcorrencias());
        assertEquals(AlertaColor.VERMELHO, linha.getCor());

        List<MapaAlertaEnum> enviados = new ArrayList<>();
        JTable table = new JTable(model);
        ButtonColumn botao = new ButtonColumn(table, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The row index is parsed from the action command, and only an active row records
                // its map alert.
                AlertaData item = model.getByIndice(Integer.parseInt(e.getActionCommand()));
                if (item.isAtivo()) {
                    enviados.add(item.getAlerta().getMapaAlerta());
                }
            }
        }, AlertaColumnEnum.CONFIRMA.ordinal());
        clicarConfirmar(table);
        assertEquals(List.of(MapaAlertaEnum.MAPA_ALERTA_GAS_RPM), enviados);

        // So a memoria do limitador: a linha fica, desligada, e nada e enviado
        model.adicionar(resultado(AlertaEnum.ALERTA_GAS_RPM, false, 3));
        // The same alert again updates row 0 in place.
        assertEquals(1, model.getRowCount());
        assertFalse(model.getByIndice(0).isAtivo());
        clicarConfirmar(table);
        assertEquals(1, enviados.size());

        // Botao desabilitado nao dispara
        model.adicionar(resultado(AlertaEnum.ALERTA_GAS_RPM, true, 3));
        // With the column disabled, the click fires no action even though row 0 is active again.
        botao.setEnabled(false);
        clicarConfirmar(table);
        assertEquals(1, enviados.size());
    }

    @Test
    public void alertaDesligadoSemLinhaNaoCriaLinha() {
        // Depois de Limpar, o alerta que desliga chega sem linha na grade
        AlertaTableModel model = new AlertaTableModel();
        model.adicionar(resultado(AlertaEnum.ALERTA_GAS_RPM, false, 0));
        assertEquals(0, model.getRowCount());
        // An active result for the same alert does create the row.
        model.adicionar(resultado(AlertaEnum.ALERTA_GAS_RPM, true, 3));
        assertEquals(1, model.getRowCount());
        assertTrue(model.getByIndice(0).isAtivo());
    }
}
