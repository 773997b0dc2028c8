/*
 * Keeps one shared, in-memory list of datalogger channel settings, read from the datalogger config
 * file on first use and topped up with a built-in factory default for every channel id the file
 * lacks. Lookups by id hand out copies, while getCanais exposes the live list itself. The factory
 * table goes through addNaLista, whose check either skips ids already present or removes them so
 * the default takes their place. atualizarCanais replaces the whole list and writes it back
 * through the same config-file class, while restaurarPadraoFabrica overwrites the table's ids in
 * memory only. A current Log reference is also held here, reachable only through its accessors.
 */
package br.com.galnotix.ecofuelmanager.datalogger.data;

import br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum;
import br.com.galnotix.ecofuelmanager.datalogger.arquivo.config.ArquivoConfigDatalogger;
import br.com.galnotix.ecofuelmanager.datalogger.arquivo.config.ArquivoConfigDataloggerGravacao;
import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Reached only through getInstance because the constructor is private, so every caller shares the
 * same channel list and the same current log.
 */
public class CanalProvider {

    /**
     * Stays null until the first getInstance call, so the config file is not read before the first
     * request for the provider.
     */
    private static CanalProvider instance;
    /**
     * Starts null; nothing in this class reads or resets it apart from the two accessors at the
     * end.
     */
    private Log logAtual = null;
    /**
     * Starts as an empty list so that, if reading the config file throws, the constructor still
     * has a list to fill with factory defaults. The constructor swaps it for the file's list;
     * after that, atualizarCanais only clears and refills this same list object and never
     * reassigns it.
     */
    private List<Canal> canais = new ArrayList<>();

    /**
     * Order matters: the file's list must be in place before the fill, because the fill only adds
     * ids missing from whatever list canais holds at that moment; filling first would leave
     * defaults that the assignment from the file then throws away.
     */
    private CanalProvider() {

        // Any exception while reading or unpacking the file is recorded by TrataErro and
        // swallowed; canais then stays the empty list, and the next step fills it with every
        // factory default.
        try {
            ArquivoConfigDatalogger arqConfig = new ArquivoConfigDataloggerGravacao().lerArquivo();
            this.canais = arqConfig.getCanais();
        } catch (Exception e) {
            TrataErro.gravarLog(e);
        }

        // Fill-only mode, so a channel saved in the file keeps its settings over the default.
        // Example: a file holding only an H_RPM channel ends with that saved entry first, followed
        // by every other default in table order.
        this.preencherPadraoFabrica(true);
    }

    /**
     * The first call pays for the file read and the default merge; every later call returns the
     * same object.
     */
    public static CanalProvider getInstance() {
        if (instance == null) {
            instance = new CanalProvider();
        }
        return instance;
    }

    /**
     * Returns a detached copy of the channel with this id, or a fresh default for an unknown id.
     * Edits on the result never reach the list; to keep them, callers must pass a full array to
     * atualizarCanais.
     */
    public Canal procurar(int id) {

        //Pesquisa canal existente
        Optional<Canal> pesquisaCanal = this.canais.stream().filter(c -> c.getId() == id).findFirst();
        Canal canal;

        //Caso canal existe
        if (pesquisaCanal.isPresent()) {
            canal = pesquisaCanal.get();
        //Caso contrário é criado um novo canal habilitado com valores padrões
        } else {

            // The generated channel is not added to the list, so each later call for the same id
            // builds a new default again until a list containing that id is saved through
            // atualizarCanais. Example: procurar(7) on a list without id 7 returns an enabled
            // channel described as "Canal 7".
            canal = new Canal();
            canal.setHabilitado(true);
            canal.setId(id);
            canal.setDescricao(String.format("Canal %d", id));
            canal.setCor(Color.BLACK);
            canal.setEspessuraLinha(1.0f);
            canal.setRangeMin(0.0f);
            canal.setRangeMax(0.0f);
            canal.setAutoRangeMin(true);
            canal.setAutoRangeMax(true);
            canal.setFatorMin(0.0f);
            canal.setFatorMax(0.0f);
        }

        try {
            // BeanUtils.cloneBean builds a new Canal and copies each property through its getters
            // and setters, so a found entry is not handed out as the live list element. The copy
            // is shallow: object-valued properties such as the Color are shared with the original.
            canal = (Canal) BeanUtils.cloneBean(canal);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            // If copying fails, only the stack trace is printed and the uncopied object is
            // returned, which for a found id is the live list entry itself.
            e.printStackTrace();
        }
        return canal;
    }

    /**
     * Replace mode: every id in the factory table is removed and appended again with its default,
     * while channels whose ids are not in the table keep their settings and position, so the
     * defaults end up after them in table order. Nothing here writes the file; the result is kept
     * only if atualizarCanais is called afterwards.
     */
    public void restaurarPadraoFabrica() {
        this.preencherPadraoFabrica(false);
    }

    /**
     * Builds each default channel and hands it to addNaLista, which decides by id whether it goes
     * in. All constructor arguments, including any getConverterDesconectado call, are evaluated
     * before addNaLista runs, so converter lookups happen even for channels that end up skipped.
     * Table order is the order in which missing defaults are appended.
     */
    private void preencherPadraoFabrica(boolean onlyAusentes) {


        // Each entry passes, in order, the enum id, true, a label, a unit, a number pattern, a
        // color, 1.0f, a flag, two numbers, two more flags, two zeros, and a final Float that is
        // null, a literal, or the result of getConverterDesconectado.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SONDA_NARROW.getValue(), true, "Sonda narrowband", "mV", "#,##0", new Color(102, 0, 51), 1.0f, true, 0.0f, 1200.0f, false, false, 0.0f, 0.0f, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_WIDE.getValue(), true, "Sonda wideband", "λ", "#0.00", new Color(102, 0, 51), 1.0f, false, 0.0f, 2.5f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_OBJ_SONDA_WIDE.getValue(), true, "Objetivo sonda", "λ", "#0.00", new Color(51, 0, 51), 1.0f, false, 0.0f, 2.5f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_OBJ_SONDA_NARROW.getValue(), true, "Objetivo sonda", "mV", "#,##0", new Color(51, 0, 51), 1.0f, true, 0.0f, 1200.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SONDA_NARROW_OBJETIVO.getValue(), true, "Objetivo de sonda", "mV", "#,##0", new Color(51, 0, 51), 1.0f, true, 0.0f, 1200.0f, false, false, 0.0F, 0.0F, null));
        // Color's four-argument constructor takes alpha last, so this color carries alpha 218 of
        // 255. The final argument is the literal 1000.0F rather than null or a converted value;
        // H_GAS_FEEDBACK_TPS is the only other entry with a literal there.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GAS_TEMP_SONDA.getValue(), true, "Temp. Sonda wideband", "ºC", "#,##0", new Color(248, 0, 0, 218), 1.0f, true, 600.0f, 1000.0f, false, false, 0.0F, 0.0F, 1000.0F));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_CONTROLE_BIOGAS.getValue(), true, "Controle do gás", "", "#,##0", new Color(204, 0, 204), 1.0f, true, 0.0f, 5.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_RPM.getValue(), true, "Rotação do motor", "rpm", "#,##0", new Color(0, 204, 0), 1.0f, true, 0.0f, 8000.0f, false, false, 0.0F, 0.0F, null));
        // This pattern has a positive and a negative part separated by a semicolon;
        // H_BIOGAS_VELOCIDADE_RPM uses the same one.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_AJUSTE_RPM_EXTERNO.getValue(), true, "Ajuste de rpm externo", "rpm", "+#,##0;-#", new Color(102, 153, 0), 1.0f, true, 0.0f, 1600.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_RPM_OBJETIVO.getValue(), true, "Objetivo de rotação", "rpm", "#,##0", new Color(102, 255, 102), 1.0f, true, 0.0f, 8000.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_CONTROLE_VELOCIDADE.getValue(), true, "Controle de velocidade", "", "#,##0", new Color(0, 51, 26), 1.0f, true, 0.0f, 8.0f, false, false, 0.0F, 0.0F, null));

        // Two values are passed, so getConverterDesconectado asks for the converter registered
        // under H_MAP's id for two bytes. Single-value calls, such as the H_TPS one below, get the
        // one-byte converter for their id.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAP.getValue(), true, "MAP", "bar", "#0.00", new Color(255, 0, 0), 1.0f, false, -1.0f, 3.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_MAP, 0xff, 0xff)));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_TPS.getValue(), true, "TPS", "%", "#0", new Color(21, 32, 249), 1.0f, true, 0.0f, 100.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_TPS, 0xff)));
        // The only table entry whose eleventh and twelfth arguments are true; every other entry
        // passes false for both.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_AVANCO.getValue(), true, "Avanço ignição", "°APMS", "#,##0.00", new Color(255, 153, 0), 1.0f, false, -20.0f, 45.0f, true, true, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_DWELL.getValue(), true, "Dwell - Carga Bobina", "ms", "#,##0.00", new Color(102, 102, 102), 1.0f, false, 0.0f, 5.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_TEMP_MOTOR.getValue(), true, "Temp. motor", "°C", "#,##0", new Color(204, 102, 153), 1.0f, true, 10.0f, 120.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_TEMP_MOTOR, 0xff)));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_TEMP_AR.getValue(), true, "Temp. ar admitido", "°C", "#,##0", new Color(206, 34, 133), 1.0f, true, 10.0f, 120.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_TEMP_AR, 0xff)));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GAS_NIVEL_AGUA.getValue(), true, "Nível água radiador", "%", "#0", new Color(29, 71, 167), 1.0f, true, 0.0f, 100.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_GAS_NIVEL_AGUA, 0xff)));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_OLEO.getValue(), true, "Pressão óleo", "bar", "#,##0.00", new Color(102, 51, 0), 1.0f, false, 0.0f, 10.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_OLEO, 0xff)));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_PRESSAO_AGUA.getValue(), true, "Pressão de água", "bar", "#,##0.00", new Color(151, 153, 255), 1.0f, false, 0.0f, 17.0f, false, false, 0.0F, 0.0F, null));

        // H_BATERIA, H_SPEED_BAT and H_BIOGAS_BAT pass 0x00 bytes where the other converted
        // defaults pass 0xff; each channel's own converter alone decides the resulting Float.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BATERIA.getValue(), true, "Tensão de bateria", "Volts", "#,##0.0", new Color(0, 102, 51), 1.0f, false, 7.0f, 18.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_BATERIA, 0x00)));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_ENTRADA_SELETORA.getValue(), true, "Entrada seletora", "", "#,##0", new Color(204, 0, 0), 1.0f, true, 0.0f, 1.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BORBOLETA_BIOGAS_OBJETIVO.getValue(), true, "Borb.ECU - Objetivo", "%", "#0.0", new Color(204, 153, 0), 1.0f, false, 0.0f, 100.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BORBOLETA_BIOGAS_POSICAO.getValue(), true, "Borb.ECU - Posição", "%", "#0.0", new Color(102, 51, 153), 1.0f, false, 0.0f, 100.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_BORBOLETA_BIOGAS_POSICAO, 0xff)));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BORBOLETA_BIOGAS_CORRENTE.getValue(), true, "Borb.ECU - Corrente", "A", "#0.0", new Color(153, 102, 51), 1.0f, false, 0.0f, 50.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BORBOLETA_VELOCIDADE_OBJTIVO.getValue(), true, "Borb.Veloc. - Objetivo", "%", "#0.0", new Color(0, 204, 204), 1.0f, false, 0.0f, 100.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BORBOLETA_VELOCIDADE_POSICAO.getValue(), true, "Borb.Veloc. - Posição", "%", "#0.0", new Color(0, 0, 255), 1.0f, false, 0.0f, 100.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BORBOLETA_VELOCIDADE_CORRENTE.getValue(), true, "Borb.Veloc. - Corrente", "A", "#0.0", new Color(153, 0, 255), 1.0f, false, 0.0f, 50.0f, false, false, 0.0F, 0.0F, null));

        // The same id and identical arguments as the entry just above. Either mode still leaves
        // one entry for it: in fill mode the second call finds the first and is skipped, and in
        // replace mode it removes the first and appends itself.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BORBOLETA_VELOCIDADE_CORRENTE.getValue(), true, "Borb.Veloc. - Corrente", "A", "#0.0", new Color(153, 0, 255), 1.0f, false, 0.0f, 50.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_TPS_OBJ.getValue(), true, "Speed - TBI Objetivo", "%", "#0.0", new Color(83, 198, 255), 1.0f, false, 0.0f, 100.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_ABERTURA.getValue(), true, "Speed - TBI Abertura", "%", "#0.0", new Color(101, 55, 255), 1.0f, false, 0.0f, 100.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_SPEED_ABERTURA, 0xff, 0xff)));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_TPS_CORRENTE.getValue(), true, "Speed - TBI Corrente", "A", "#0.00", new Color(255, 231, 22), 1.0f, false, 0.0f, 5.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_SPEED_TPS_CORRENTE, 0xff, 0xff)));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_RPM.getValue(), true, "Speed - RPM", "rpm", "#,##0", new Color(32, 184, 94), 1.0f, true, 0.0f, 8000.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_MEDIA_RPM.getValue(), true, "Speed - Média RPM", "rpm", "#,##0", new Color(22, 133, 67), 1.0f, true, 0.0f, 8000.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_RPM_OBJ.getValue(), true, "Speed - RPM Objetivo", "rpm", "#,##0", new Color(143, 255, 120), 1.0f, true, 0.0f, 8000.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_TPS_OBJ.getValue(), true, "TBI Trim Valve Objetivo", "%", "#0.0", new Color(139, 212, 255), 1.0f, false, 0.0f, 100.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_ABERTURA.getValue(), true, "TBI Trim Valve Abertura", "%", "#0.0", new Color(41, 52, 255), 1.0f, false, 0.0f, 100.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_BIOGAS_ABERTURA, 0xff, 0xff)));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_TPS_CORRENTE.getValue(), true, "TBI Trim Valve Corrente", "A", "#0.00", new Color(255, 162, 35), 1.0f, false, 0.0f, 5.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_BIOGAS_TPS_CORRENTE, 0xff, 0xff)));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_RPM_OBJ.getValue(), true, "ECU - RPM Objetivo", "rpm", "#,##0", new Color(220, 255, 121), 1.0f, true, 0.0f, 8000.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_RPM.getValue(), true, "ECU - RPM", "rpm", "#,##0", new Color(126, 255, 140), 1.0f, true, 0.0f, 8000.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_MEDIA_RPM.getValue(), true, "ECU - Média RPM", "rpm", "#,##0", new Color(0, 143, 0), 1.0f, true, 0.0f, 8000.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_VELOCIDADE_RPM.getValue(), true, "ECU - Velocidade RPM", "rpm/s", "+#,##0;-#", new Color(30, 255, 26), 1.0f, true, -1000.0f, 1000.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_RPM_ESTAVEL.getValue(), true, "ECU - RPM estável", "", "#0", new Color(117, 255, 17), 1.0f, true, 0.0f, 1.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_BAT.getValue(), true, "Speed - Bateria", "Volts", "#,##0.0", new Color(57, 102, 5), 1.0f, false, 7.0f, 32.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_SPEED_BAT, 0x00, 0x00)));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_BAT.getValue(), true, "ECU - Bateria", "Volts", "#,##0.0", new Color(72, 99, 102), 1.0f, false, 7.0f, 32.0f, false, false, 0.0F, 0.0F, getConverterDesconectado(DataloggerEnum.H_BIOGAS_BAT, 0x00, 0x00)));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_ENTRADA_OPERACAO.getValue(), true, "Speed - Marcha Lenta", "", "#0", new Color(238, 171, 33), 1.0f, true, 0.0f, 1.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_RPM_ESTAVEL.getValue(), true, "Speed - RPM Estável", "", "#0", new Color(226, 33, 33), 1.0f, true, 0.0f, 1.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_SPEED_AJUSTE_EXT.getValue(), true, "Speed Governor/Bias", "Volts", "#0.000", new Color(238, 119, 43), 1.0f, false, 0.0f, 5.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_HEATER_SONDA_NIVEL.getValue(), true, "Aquecedor sonda narrowband", "", "#0", new Color(102, 33, 28), 1.0f, true, 0.0f, 20.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_HEATER_SONDA_PWM.getValue(), true, "PWM Heater Sonda Lambda", "%", "#0", new Color(102, 33, 28), 1.0f, true, 0.0f, 200.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_BIOGAS_EGT_HI_LO.getValue(), true, "EGT - Temp. escape", "ºC", "#0", new Color(255, 99, 43), 1.0f, true, 0.0f, 1500.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GAS_FLAG_LIVRE.getValue(), true, "Flag", "", "#0", new Color(200, 3, 201), 1.0f, true, 0.0f, 2.0f, false, false, 0.0F, 0.0F, null));


        // Its final argument is the literal 255.0f instead of null or a converted value.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GAS_FEEDBACK_TPS.getValue(), true, "Feedback TPS", "%", "#0", new Color(255, 0, 0), 1.0f, true, 0.0f, 100.0f, false, false, 0.0F, 0.0F, 255.0f));


        // From here to the MCB entry, all mains and generator channels share one color, take null
        // as the final argument, and differ only in id, label, unit, pattern, the flag after 1.0f
        // and the two numbers after that flag.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_FREQUENCY.getValue(), true, "Mains-frequency", "Hz", "#0.00", new Color(0, 120, 255), 1.0f, false, 0.0f, 90.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_VOLTAGE_L1_L2.getValue(), true, "Mains-voltage L1-L2", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_VOLTAGE_L2_L3.getValue(), true, "Mains-voltage L2-L3", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_VOLTAGE_L3_L1.getValue(), true, "Mains-voltage L3-L1", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_VOLTAGE_L1_N.getValue(), true, "Mains-voltage L1-N", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_VOLTAGE_L2_N.getValue(), true, "Mains-voltage L2-N", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_VOLTAGE_L3_N.getValue(), true, "Mains-voltage L3-N", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_CURRENT_L1.getValue(), true, "Mains-current L1", "A", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_CURRENT_L2.getValue(), true, "Mains-current L2", "A", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_CURRENT_L3.getValue(), true, "Mains-current L3", "A", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_ACTIVE_POWER_L1.getValue(), true, "Mains-active power L1", "kW", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_ACTIVE_POWER_L2.getValue(), true, "Mains-active power L2", "kW", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_ACTIVE_POWER_L3.getValue(), true, "Mains-active power L3", "kW", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_ACTIVE_POWER_TOTAL.getValue(), true, "Mains-active power TOTAL", "kW", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_REACTIVE_POWER_L1.getValue(), true, "Mains-reactive power L1", "kvar", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_REACTIVE_POWER_L2.getValue(), true, "Mains-reactive power L2", "kvar", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_REACTIVE_POWER_L3.getValue(), true, "Mains-reactive power L3", "kvar", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_REACTIVE_POWER_TOTAL.getValue(), true, "Mains-reactive power TOTAL", "kvar", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_APPARENT_POWER_L1.getValue(), true, "Mains-apparent power L1", "kVA", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_APPARENT_POWER_L2.getValue(), true, "Mains-apparent power L2", "kVA", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_APPARENT_POWER_L3.getValue(), true, "Mains-apparent power L3", "kVA", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_APPARENT_POWER_TOTAL.getValue(), true, "Mains-apparent power TOTAL", "kVA", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_POWER_FACTOR_L1.getValue(), true, "Mains-power factor L1", "PF", "#0.000", new Color(0, 120, 255), 1.0f, false, -1.0f, 1.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_POWER_FACTOR_L2.getValue(), true, "Mains-power factor L2", "PF", "#0.000", new Color(0, 120, 255), 1.0f, false, -1.0f, 1.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_POWER_FACTOR_L3.getValue(), true, "Mains-power factor L3", "PF", "#0.000", new Color(0, 120, 255), 1.0f, false, -1.0f, 1.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MAINS_POWER_FACTOR_TOTAL.getValue(), true, "Mains-power factor TOTAL", "PF", "#0.000", new Color(0, 120, 255), 1.0f, false, -1.0f, 1.0f, false, false, 0.0F, 0.0F, null));


        // The generator entries repeat the mains entries above argument for argument, apart from
        // their ids and labels.
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_FREQUENCY.getValue(), true, "Generator-frequency", "Hz", "#0.00", new Color(0, 120, 255), 1.0f, false, 0.0f, 90.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_VOLTAGE_L1_L2.getValue(), true, "Generator-voltage L1-L2", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_VOLTAGE_L2_L3.getValue(), true, "Generator-voltage L2-L3", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_VOLTAGE_L3_L1.getValue(), true, "Generator-voltage L3-L1", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_VOLTAGE_L1_N.getValue(), true, "Generator-voltage L1-N", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_VOLTAGE_L2_N.getValue(), true, "Generator-voltage L2-N", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_VOLTAGE_L3_N.getValue(), true, "Generator-voltage L3-N", "V", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 400.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_CURRENT_L1.getValue(), true, "Generator-current L1", "A", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_CURRENT_L2.getValue(), true, "Generator-current L2", "A", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_CURRENT_L3.getValue(), true, "Generator-current L3", "A", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_ACTIVE_POWER_L1.getValue(), true, "Generator-active power L1", "kW", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_ACTIVE_POWER_L2.getValue(), true, "Generator-active power L2", "kW", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_ACTIVE_POWER_L3.getValue(), true, "Generator-active power L3", "kW", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_ACTIVE_POWER_TOTAL.getValue(), true, "Generator-active power TOTAL", "kW", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_REACTIVE_POWER_L1.getValue(), true, "Generator-reactive power L1", "kvar", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_REACTIVE_POWER_L2.getValue(), true, "Generator-reactive power L2", "kvar", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_REACTIVE_POWER_L3.getValue(), true, "Generator-reactive power L3", "kvar", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_REACTIVE_POWER_TOTAL.getValue(), true, "Generator-reactive power TOTAL", "kvar", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_APPARENT_POWER_L1.getValue(), true, "Generator-apparent power L1", "kVA", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_APPARENT_POWER_L2.getValue(), true, "Generator-apparent power L2", "kVA", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_APPARENT_POWER_L3.getValue(), true, "Generator-apparent power L3", "kVA", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_APPARENT_POWER_TOTAL.getValue(), true, "Generator-apparent power TOTAL", "kVA", "#,##0", new Color(0, 120, 255), 1.0f, true, 0.0f, 300.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_POWER_FACTOR_L1.getValue(), true, "Generator-power factor L1", "PF", "#0.000", new Color(0, 120, 255), 1.0f, false, -1.0f, 1.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_POWER_FACTOR_L2.getValue(), true, "Generator-power factor L2", "PF", "#0.000", new Color(0, 120, 255), 1.0f, false, -1.0f, 1.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_POWER_FACTOR_L3.getValue(), true, "Generator-power factor L3", "PF", "#0.000", new Color(0, 120, 255), 1.0f, false, -1.0f, 1.0f, false, false, 0.0F, 0.0F, null));
        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GENERATOR_POWER_FACTOR_TOTAL.getValue(), true, "Generator-power factor TOTAL", "PF", "#0.000", new Color(0, 120, 255), 1.0f, false, -1.0f, 1.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_GCB_STATUS.getValue(), true, "GCB status", "", "#0", new Color(0, 120, 255), 1.0f, false, -1.0f, 2.0f, false, false, 0.0F, 0.0F, null));

        this.addNaLista(onlyAusentes, new Canal(
                DataloggerEnum.H_MCB_STATUS.getValue(), true, "MCB status", "", "#0", new Color(0, 120, 255), 1.0f, false, -1.0f, 2.0f, false, false, 0.0F, 0.0F, null));
    }

    /**
     * In replace mode, verficarAdicaoCanal has already removed the old entry with this id, so the
     * append puts the default in its place at the end of the list rather than beside it.
     */
    private void addNaLista(boolean somenteCanaisAusentesLista, Canal canal) {
        if (verficarAdicaoCanal(canal, somenteCanaisAusentesLista)) {
            this.canais.add(canal);
        }
    }

    /**
     * Turns a raw byte pattern into a channel value with the converter registered for this channel
     * id and byte count, so the default matches what that converter would produce for those bytes.
     * Each int is masked to its low 8 bits and narrowed to a byte: 0xff becomes -1 as a Java byte,
     * and 0x00 stays 0.
     */
    private Float getConverterDesconectado(DataloggerEnum hCanal, int... valor) {

        CanalVinculadorConverter vinculadorConverter = CanalVinculadorConverter.getInstance();
        // The lookup key includes valor.length, so passing one value or two selects different
        // converters for the same channel id.
        IDataloggerConverter converter = vinculadorConverter.get(hCanal.getValue(), valor.length);

        byte[] byteValor = new byte[valor.length];

        for (int i = 0; i < byteValor.length; i++) {
            byteValor[i] = (byte) (valor[i] & 0xff);
        }

        return converter.convert(byteValor);
    }

    /**
     * Returns whether addNaLista should append the channel. In replace mode it also removes the
     * existing entry as a side effect, so it must run before the append.
     */
    private boolean verficarAdicaoCanal(Canal canal, boolean somenteCanaisAusentesLista) {

        // findFirst keeps encounter order even on a parallel stream, so this is the earliest entry
        // with the same id; only that one entry is looked at below.
        Optional<Canal> pesquisaCanal = this.canais.parallelStream().filter(c -> c.getId() == canal.getId()).findFirst();

        if (!somenteCanaisAusentesLista) {
            // Removes the matched entry so the caller's append replaces it instead of adding a
            // second entry with that id; the method returns true whether or not one existed.
            pesquisaCanal.ifPresent(value -> this.canais.remove(value));
            return true;
        } else {
            // Fill mode: add only when no entry with this id exists yet.
            return !pesquisaCanal.isPresent();
        }
    }

    /**
     * Replaces the whole channel list with the given array, in array order, and writes it to the
     * config file. The field keeps pointing at the same list object, so a list obtained earlier
     * from getCanais sees the new contents. An empty array saves an empty list, and duplicate ids
     * are kept, with procurar returning the first. A null array fails in Collections.addAll after
     * the list has already been cleared.
     */
    public void atualizarCanais(Canal[] canaisAtualizar) {

        this.canais.clear();

        Collections.addAll(this.canais, canaisAtualizar);

        ArquivoConfigDatalogger arqConfig = new ArquivoConfigDatalogger();
        arqConfig.setCanais(this.canais);

        try {
            // The in-memory list is already updated before saving. If writing fails, the error is
            // printed and passed to the caller, and memory and file differ until the next
            // successful save.
            new ArquivoConfigDataloggerGravacao().salvarArquivo(arqConfig);
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapping the IOException as an UncheckedIOException lets the method declare no
            // checked exception while still failing the caller.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the live list, not a copy: adding, removing or editing entries through it changes
     * what procurar finds and what the next atualizarCanais replaces, without anything being
     * written to the file. Use procurar to get a detached copy.
     */
    public List<Canal> getCanais() {
        return this.canais;
    }

    /**
     * Returns whatever was last stored through setLogAtual, or null if nothing was set.
     */
    public Log getLogAtual() {
        return logAtual;
    }

    /**
     * Only stores the reference; setting it affects neither the channels nor the file.
     */
    public void setLogAtual(Log logAtual) {
        this.logAtual = logAtual;
    }
}
