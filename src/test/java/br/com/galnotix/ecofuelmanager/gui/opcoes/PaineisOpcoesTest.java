/*
 * Builds the option trees of the gas and SPEED tabs by calling criarModulosOpcoes by reflection on
 * instances created with no constructor run, and collects every PanelOpcao. Each panel is loaded
 * from a template map and saved back, and the bytes must come out identical. Values are then
 * edited through the real Swing components on the event thread, and the test checks the map bytes
 * and side effects such as field visibility and tree rebuilds. Panels use the MotorMapa singletons
 * of the gas and speed factories, and the static PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE is raised
 * around every load and lowered after it.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.MotorMapaSpeedFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.ModoControlePidVelocidadeEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.SondaLamdaEnum;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.GraficoTableModel;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.TelaGasPanel;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul.OpcaoAjustesGas_ControleGas;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul.OpcaoAjustesGas_CorrecaoSondaTempMotor;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.TelaSpeedPanel;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde.OpcaoSpeed_AjustePidVelocidade;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.violeta.OpcaoConfigMod_ConfiguracoesMotor;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcao;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Editar os paineis de ajuste das abas ECU e SPEED: a arvore de opcoes como TelaGasPanel e
 * TelaSpeedPanel a montam (criarModulosOpcoes), cada painel carregado do mapa em branco como na troca de item
 * (atualizarPanelOpcoesAberto) e gravado de volta sem mudar nada; uma curva editada pela tabela do
 * GraficoLinha e um campo editado vao para o mapa. As abas pedem TelaPrincipal: sao criadas sem o construtor.
 */
public class PaineisOpcoesTest {

    private static byte[] modelo(String recurso) throws Exception {
        // getResourceAsStream returns null for a missing resource, so a missing template fails
        // here with a NullPointerException.
        try (InputStream input = PaineisOpcoesTest.class.getResourceAsStream(recurso)) {
            return input.readAllBytes();
        }
    }

    private static <T> T semConstrutor(Class<T> classe) throws Exception {
        // Gets the singleton Unsafe from its private static field and calls allocateInstance
        // reflectively; every field of the new object keeps its default value, since neither
        // constructors nor field initializers run.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return classe.cast(f.getType().getMethod("allocateInstance", Class.class).invoke(f.get(null), classe));
    }

    private static List<PanelOpcao> paineis(Class<?> tela, Object instancia) throws Exception {
        // Looked up on the given class, not on the instance's class, because getDeclaredMethod
        // ignores inherited methods; this lets an AbaSpeed be passed with TelaSpeedPanel.class.
        Method criar = tela.getDeclaredMethod("criarModulosOpcoes");
        criar.setAccessible(true);
        criar.invoke(instancia);
        Field galho = tela.getDeclaredField("galhoRoot");
        galho.setAccessible(true);
        List<PanelOpcao> paineis = new ArrayList<>();
        juntar((ItemOpcao) galho.get(instancia), paineis);
        return paineis;
    }

    /** A aba SPEED refaz a arvore quando o modo do PID muda ("Controle de transientes" so no SMART). */
    static class AbaSpeed extends TelaSpeedPanel {
        int arvoresRefeitas;

        @Override
        public void atualizarArvoreMantendoPosicao() {
            // Only counts the call instead of rebuilding the tree.
            arvoresRefeitas++;
        }
    }

    private static void juntar(ItemOpcao item, List<PanelOpcao> paineis) {
        // Depth-first, parent before children; items without a panel are only branches.
        if (item.getPanel() != null)
            paineis.add(item.getPanel());
        item.getFilhos().forEach(filho -> juntar(filho, paineis));
    }

    /** Carrega cada painel como ao abrir o item (na thread de eventos) e grava todos de volta: o mapa fica igual. */
    private static void carregarEGravar(List<PanelOpcao> paineis, MotorMapa motorMapa, byte[] mapa) throws Exception {
        // The panels read the map through motorMapa, so the array under test is installed first.
        motorMapa.setMapa(mapa);
        SwingUtilities.invokeAndWait(() -> {
            for (PanelOpcao painel : paineis) {
                PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = true;
                painel.eventoAntesCarregarMapa();
                painel.carregarDadosDoMapa();
                painel.eventoCarregar();
                PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = false;
            }
            // Saving starts only after every panel has loaded, all on the event thread.
            paineis.forEach(PanelOpcao::salvarDadosDoMapa);
        });
        // An empty task waits until events queued during the saves have run, so the comparison
        // sees their writes.
        SwingUtilities.invokeAndWait(() -> { });
        assertArrayEquals(mapa, motorMapa.getMapa());
    }

    /** Como atualizarPanelOpcoesAberto ao abrir o item. */
    private static void abrirPainel(PanelOpcao painel) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = true;
            painel.eventoAntesCarregarMapa();
            painel.carregarDadosDoMapa();
            painel.eventoCarregar();
            PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = false;
        });
    }

    private static boolean visivel(Object painel, String campo) throws Exception {
        // getDeclaredField uses the runtime class, so the field must be declared by the panel
        // class itself, not by a superclass.
        Field f = painel.getClass().getDeclaredField(campo);
        f.setAccessible(true);
        return ((JComponent) f.get(painel)).isVisible();
    }

    /**
     * Depth-first search that returns the first component of the type in component order, or null
     * if none is found; callers get only that first match.
     */
    private static <T> T achar(Container c, Class<T> tipo) {
        for (Component filho : c.getComponents()) {
            if (tipo.isInstance(filho))
                return tipo.cast(filho);
            if (filho instanceof Container) {
                T achado = achar((Container) filho, tipo);
                if (achado != null)
                    return achado;
            }
        }
        return null;
    }

    @Test
    public void paineisDeGasCarregamGravamEEditamACurva() throws Exception {
        byte[] mapa = modelo("/mapa_novo_gas.bin");
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
        MotorMapaGasFactory.getBasedMapa().setMapa(mapa);
        motorMapa.setMapa(mapa);
        List<PanelOpcao> paineis = paineis(TelaGasPanel.class, semConstrutor(TelaGasPanel.class));
        // Fixes the number of gas panels in the tree; adding or removing an option panel changes
        // it.
        assertEquals(32, paineis.size());
        carregarEGravar(paineis, motorMapa, mapa);

        // Digitar +50 mV na coluna de 30 C da curva de correcao de sonda
        PanelOpcao curva = paineis.stream().filter(p -> p instanceof OpcaoAjustesGas_CorrecaoSondaTempMotor).findFirst().get();
        JTable tabela = achar(curva.getPanel(), JTable.class);
        // Takes the TxtInt the table uses as editor for row 0, column 1, prepared with "+0"; the
        // column is selected before setValue, both on the event thread.
        TxtInt campo = (TxtInt) tabela.getDefaultEditor(String.class).getTableCellEditorComponent(tabela, "+0", true, 0, 1);
        SwingUtilities.invokeAndWait(() -> tabela.setColumnSelectionInterval(1, 1));
        SwingUtilities.invokeAndWait(() -> campo.setValue(50));
        // The point's map position comes from the table model; the next position must stay 0 to
        // show that only this point was written.
        int pos = ((GraficoTableModel) tabela.getModel()).getItem(1).getPosMapa();
        assertEquals(50, motorMapa.get(MapaEnum.GAS_CORR_SONDA_TEMP_MOTOR_NARROW, pos));
        assertEquals(0, motorMapa.get(MapaEnum.GAS_CORR_SONDA_TEMP_MOTOR_NARROW, pos + 1));

        // Controle de gas visto com sonda wideband (modo forcado em Smart), o mapa recarregado (atualizarAmbiente
        // volta o combo ao Step do mapa) e a sonda trocada para narrowband: Step edita o enriquecimento em %
        PanelOpcao controle = paineis.stream().filter(p -> p instanceof OpcaoAjustesGas_ControleGas).findFirst().get();
        motorMapa.set(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW, SondaLamdaEnum.WIDEBAND.ordinal());
        abrirPainel(controle);
        // Reloads without reopening, before the sonda is switched to narrowband.
        SwingUtilities.invokeAndWait(controle::carregarDadosDoMapa);
        motorMapa.set(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW, SondaLamdaEnum.NARROWBAND.ordinal());
        abrirPainel(controle);
        // Field names are read by reflection, so renaming txtEnriquecimento or
        // txtEnriquecimentoNivel breaks this check.
        assertTrue(visivel(controle, "txtEnriquecimento"));
        assertFalse(visivel(controle, "txtEnriquecimentoNivel"));
    }

    @Test
    public void paineisDeSpeedCarregamGravamEEditam() throws Exception {
        byte[] mapa = modelo("/mapa_novo_speed.bin");
        MotorMapa motorMapa = MotorMapaSpeedFactory.getInstance();
        MotorMapaSpeedFactory.getBasedMapa().setMapa(mapa);
        motorMapa.setMapa(mapa);
        AbaSpeed aba = semConstrutor(AbaSpeed.class);
        // Panels that reach the SPEED tab through TelaPrincipal find the counting AbaSpeed in its
        // speedPanel field.
        TelaPrincipal.instance = semConstrutor(TelaPrincipal.class);
        try {
            Field speedPanel = TelaPrincipal.class.getDeclaredField("speedPanel");
            speedPanel.setAccessible(true);
            speedPanel.set(TelaPrincipal.instance, aba);
            List<PanelOpcao> paineis = paineis(TelaSpeedPanel.class, aba);
            // Fixes the number of SPEED panels in the tree.
            assertEquals(12, paineis.size());
            carregarEGravar(paineis, motorMapa, mapa);

            PanelOpcao motor = paineis.stream().filter(p -> p instanceof OpcaoConfigMod_ConfiguracoesMotor).findFirst().get();
            // The first TxtInt in the motor panel is the one expected to write
            // SPEED_CONFIG_CILINDROS.
            SwingUtilities.invokeAndWait(() -> achar(motor.getPanel(), TxtInt.class).setValue(4));
            assertEquals(4, motorMapa.get(MapaEnum.SPEED_CONFIG_CILINDROS));

            PanelOpcao pid = paineis.stream().filter(p -> p instanceof OpcaoSpeed_AjustePidVelocidade).findFirst().get();
            int refeitas = aba.arvoresRefeitas;
            SwingUtilities.invokeAndWait(() -> achar(pid.getPanel(), ComboCampo.class).setValue(ModoControlePidVelocidadeEnum.SMART.ordinal()));
            // Waits for events queued by the combo change before asserting on the map and the
            // rebuild count.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(ModoControlePidVelocidadeEnum.SMART.ordinal(), motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_MODO_NEW_OLD));
            // Exactly one tree rebuild for one mode change.
            assertEquals(refeitas + 1, aba.arvoresRefeitas);
        } finally {
            // Cleared in finally so other tests do not see the TelaPrincipal built without a
            // constructor.
            TelaPrincipal.instance = null;
        }
    }
}
