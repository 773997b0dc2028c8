/*
 * Holds a fixed table that maps integer alarm codes to alarm text in three languages, built once
 * when the class is first initialized. The private constructor is called only from getLista, which
 * fills a local ArrayList row by row and returns it to become the public static lista. Callers
 * read entries through the four getters; the class has no lookup by code, so finding the text for
 * a code means scanning lista and comparing getCode. In the table, codes rise from row to row and
 * none repeats, while the same text often appears under several codes, so text cannot be mapped
 * back to one code.
 */
package br.com.galnotix.ecofuelmanager.remoto.painel.alarme;

import java.util.ArrayList;
import java.util.List;

/**
 * An immutable row of the alarm table: every field is final and there are no setters, so an
 * entry's code and texts stay fixed once constructed. The class does not override equals or
 * hashCode, so two entries compare equal only when they are the same object. Because the
 * constructor is private and only getLista calls it, the set of existing instances is exactly what
 * lista holds after class initialization.
 */
public final class AlarmeMsg {

    /**
     * The numeric key that identifies the alarm. In the table it ranges from 65537 up to 458860,
     * well within int range. Lookups compare against it with ==, so an incoming value must match
     * exactly; a code with no row simply finds nothing.
     */
    private final int code;
    /**
     * Portuguese text for the alarm. In the rows built by getLista it is always a string literal,
     * so getMsgPt never returns null for a table entry.
     */
    private final String msgPt;
    /**
     * English text for the alarm. As with msgPt, every row passes a literal here, so it is never
     * null for table entries.
     */
    private final String msgEn;
    /**
     * Spanish-slot text for the alarm. Every row passes a literal, so it is never null for table
     * entries; the getter returns whatever string the row supplied.
     */
    private final String msgEs;

    /**
     * Stores the four values as given, with no checks on range, null or duplicates. The table's
     * rules (unique codes, non-null texts) are therefore kept only by how getLista's rows are
     * written, so edits there must preserve them by hand.
     */
    private AlarmeMsg(int code, String msgPt, String msgEn, String msgEs) {
        this.code = code;
        this.msgPt = msgPt;
        this.msgEn = msgEn;
        this.msgEs = msgEs;
    }

    /**
     * Filled during class initialization by calling getLista, so the table exists before any code
     * can read it, and the JVM runs this initializer once even when several threads first touch
     * the class. It is the only static field, so the rows built here cannot see a half-initialized
     * static. If a static field declared below this line were ever read by the constructor or
     * getLista, it would still hold its default value during this call. The final modifier fixes
     * the reference only: this is the ArrayList returned by getLista, and the same instance is
     * shared by every reader, so any change made through it is visible to all of them.
     */
    public static final List<AlarmeMsg> lista = getLista();

    /**
     * Builds the whole table in declaration order and returns it. The local variable reuses the
     * name lista and shadows the static field, so every add below goes to the local list; the
     * static field is still null while this runs and receives the list only after the method
     * returns. It is called from the static initializer and nowhere else.
     */
    private static List<AlarmeMsg> getLista() {
        // The ArrayList grows as rows are added. The order of the add calls is the order readers
        // see when iterating, and a scan for a code stops at the first match in this order.
        List<AlarmeMsg> lista = new ArrayList<>();
        // First block of rows, with codes from 65537 upward. Here msgPt holds Portuguese text with
        // accented characters, so the source must be compiled with the encoding it was saved in
        // (UTF-8 is the usual choice), or these literals will come out garbled. Example: the row
        // built with 65543 returns "Parada manual em Automático" from getMsgPt and "Manual stop
        // while in AUTO" from getMsgEn.
        lista.add(new AlarmeMsg(65537, "Mínima tensão do gerador (27<<)", "Minimum generator voltage (27<<)", "Minimum generator voltage (27<<)"));
        lista.add(new AlarmeMsg(65538, "Máxima tensão do gerador (59>>)", "Maximum generator voltage (59>>)", "Maximum generator voltage (59>>)"));
        lista.add(new AlarmeMsg(65539, "Mínima frequencia do gerador (81<<)", "Minimum generator frequency (81<<)", "Minimum generator frequency (81<<)"));
        lista.add(new AlarmeMsg(65540, "Máxima frequencia do gerador (81>>)", "Maximum generator frequency (81>>)", "Maximum generator frequency (81>>)"));
        lista.add(new AlarmeMsg(65541, "Falha do alternador carregador de bateria (D+)", "Engine battery charger failure (from D+)", "Engine battery charger failure (from D+)"));
        lista.add(new AlarmeMsg(65542, "Máxima corrente medida (51)", "Maximum current measure (51)", "Maximum current measure (51)"));
        lista.add(new AlarmeMsg(65543, "Parada manual em Automático", "Manual stop while in AUTO", "Manual stop while in AUTO"));
        lista.add(new AlarmeMsg(65544, "Falha de condições de operação", "Operating conditions failure", "Operating conditions failure"));
        // Codes in a block are not contiguous. Here 65545 and 65546 are skipped, so a scan for
        // 65545 finds no row, and any caller must handle the no-match case itself.
        lista.add(new AlarmeMsg(65547, "Potência reversa (32)", "Power reverse (32)", "Power reverse (32)"));
        lista.add(new AlarmeMsg(65549, "MCB não fechado", "Mains circuit breaker (MCB) not closed", "Mains circuit breaker (MCB) not closed"));
        lista.add(new AlarmeMsg(65550, "GCB não fechado", "Genset circuit breaker (GCB) not closed", "Genset circuit breaker (GCB) not closed"));
        lista.add(new AlarmeMsg(65551, "Máxima corrente (por contato)", "Maximum current (from contact)", "Maximum current (from contact)"));
        lista.add(new AlarmeMsg(65552, "Curto-circuito no gerador (50)", "Short circuit on the generator (50)", "Short circuit on the generator (50)"));
        lista.add(new AlarmeMsg(65553, "Máxima velocidade (por contato)", "Maximum speed (from contact)", "Maximum speed (from contact)"));
        lista.add(new AlarmeMsg(65554, "Máxima velocidade (12 - pela medição de velocidade)", "Maximum speed (12 - from rotation speed)", "Maximum speed (12 - from rotation speed)"));
        lista.add(new AlarmeMsg(65555, "Máxima velocidade (12 - pela frequencia do gerador)", "Maximum speed (12 - from generator frequency)", "Maximum speed (12 - from generator frequency)"));
        // 65556 has no row; the sequence resumes at 65557. Gaps like this one recur through the
        // table, so a code can never be found by computing its position in the list.
        lista.add(new AlarmeMsg(65557, "Motor não parado", "Engine not stopped", "Engine not stopped"));
        lista.add(new AlarmeMsg(65558, "Falha de partida", "Over crank - engine not started", "Over crank - engine not started"));
        lista.add(new AlarmeMsg(65559, "MCB não aberto", "Mains circuit breaker (MCB) not open", "Mains circuit breaker (MCB) not open"));
        lista.add(new AlarmeMsg(65560, "GCB não aberto", "Genset circuit breaker (GCB) not open", "Genset circuit breaker (GCB) not open"));
        lista.add(new AlarmeMsg(65561, "Mínimo nível do combustível (por contato)", "Minimum fuel level (from contact)", "Minimum fuel level (from contact)"));
        lista.add(new AlarmeMsg(65562, "Mínimo nível do combustível (pelo sensor analógico)", "Minimum fuel level (from analogue sensor)", "Minimum fuel level (from analogue sensor)"));
        lista.add(new AlarmeMsg(65563, "Baixo nível do combustível (por contato)", "Low fuel level (from contact)", "Low fuel level (from contact)"));
        lista.add(new AlarmeMsg(65564, "Baixo nível do combustível (pelo sensor analógico)", "Low fuel level (from analogue sensor)", "Low fuel level (from analogue sensor)"));
        lista.add(new AlarmeMsg(65565, "Alto nível do combustível (por contato)", "High fuel level (from contact)", "High fuel level (from contact)"));
        lista.add(new AlarmeMsg(65566, "Alto nível do combustível (pelo sensor analógico)", "High fuel level (from analogue sensor)", "High fuel level (from analogue sensor)"));
        lista.add(new AlarmeMsg(65567, "Alta temperatura do líquido refrigerante (por contato)", "High coolant temperature (from contact)", "High coolant temperature (from contact)"));
        lista.add(new AlarmeMsg(65568, "Alta temperatura do líquido refrigerante (pelo sensor analógico)", "High coolant temperature (from analogue sensor)", "High coolant temperature (from analogue sensor)"));
        lista.add(new AlarmeMsg(65569, "Máxima temperatura do líquido refrigerante (por contato)", "Maximum coolant temperature (from contact)", "Maximum coolant temperature (from contact)"));
        lista.add(new AlarmeMsg(65570, "Máxima temperatura do líquido refrigerante (pelo sensor analógico)", "Maximum coolant temperature (analogue sensor)", "Maximum coolant temperature (analogue sensor)"));
        lista.add(new AlarmeMsg(65571, "Máxima temperatura do óleo (pelo sensor analógico)", "Maximum oil temperature (analogue sensor)", "Maximum oil temperature (analogue sensor)"));
        lista.add(new AlarmeMsg(65573, "Baixa tensão da bateria", "Low battery voltage", "Low battery voltage"));
        lista.add(new AlarmeMsg(65574, "Alta tensão da bateria", "High battery voltage", "High battery voltage"));
        lista.add(new AlarmeMsg(65575, "Manutenção requerida (primeiro contador)", "Service required (first counter)", "Service required (first counter)"));
        lista.add(new AlarmeMsg(65576, "Manutenção requerida (segundo contador)", "Service required (second counter)", "Service required (second counter)"));
        lista.add(new AlarmeMsg(65577, "Mínima pressão de óleo (por contato)", "Minimum oil pressure (from contact)", "Minimum oil pressure (from contact)"));
        lista.add(new AlarmeMsg(65578, "Mínima pressão de óleo (pelo sensor analógico)", "Minimum oil pressure (from analogue sensor)", "Minimum oil pressure (from analogue sensor)"));
        lista.add(new AlarmeMsg(65579, "Baixa pressão de óleo (por contato)", "Low oil pressure (from contact)", "Low oil pressure (from contact)"));
        lista.add(new AlarmeMsg(65580, "Baixa pressão de óleo (pelo sensor analógico)", "Low oil pressure (from analogue sensor)", "Low oil pressure (from analogue sensor)"));
        lista.add(new AlarmeMsg(65581, "Máxima corrente auxiliar", "Maximum auxiliary/neutral current", "Maximum auxiliary/neutral current"));
        // 65582 and 65583 are absent. A list index is not derived from the code: 65584 sits right
        // after 65581, one position later, not three.
        lista.add(new AlarmeMsg(65584, "Parada de emergência", "Emergency stop", "Emergency stop"));
        lista.add(new AlarmeMsg(65585, "Máxima potência", "Maximum power", "Maximum power"));
        lista.add(new AlarmeMsg(65586, "Manutenção requerida (contador de dias)", "Maintenance required (days counter)", "Maintenance required (days counter)"));
        lista.add(new AlarmeMsg(65587, "Alta temperatura do controlador", "High controller temperature", "High controller temperature"));
        lista.add(new AlarmeMsg(65588, "Assimetria das tensões do gerador (47)", "Generator voltages unbalance", "Generator voltages unbalance"));
        lista.add(new AlarmeMsg(65589, "Assimetria das correntes do gerador", "Generator current unbalance", "Generator current unbalance"));
        lista.add(new AlarmeMsg(65590, "Alta temperatura do óleo (pelo sensor analógico)", "High oil temperature (from analogue sensor)", "High oil temperature (from analogue sensor)"));
        lista.add(new AlarmeMsg(65591, "Sequencia de fases incorreta", "Wrong phases sequence", "Wrong phases sequence"));
        lista.add(new AlarmeMsg(65592, "Baixa tensão do gerador", "Low generator voltage", "Low generator voltage"));
        lista.add(new AlarmeMsg(65593, "Relógio inválido", "Clock not valid", "Clock not valid"));
        lista.add(new AlarmeMsg(65594, "Baixa frequencia do gerador", "Low generator frequency", "Low generator frequency"));
        lista.add(new AlarmeMsg(65595, "Alta tensão do gerador", "High generator voltage", "High generator voltage"));
        lista.add(new AlarmeMsg(65596, "Alta frequencia do gerador", "High generator frequency", "High generator frequency"));
        lista.add(new AlarmeMsg(65597, "Perda de excitação", "Lost excitation", "Lost excitation"));
        lista.add(new AlarmeMsg(65598, "Falha na conexão CAN-BUS com o motor", "Faulty engine CAN-BUS 0 link (BUS-OFF)", "Faulty engine CAN-BUS 0 link (BUS-OFF)"));
        lista.add(new AlarmeMsg(65600, "Falha na bomba de combustível", "Fuel pump failure", "Fuel pump failure"));
        lista.add(new AlarmeMsg(65601, "Baixa temperatura do líquido refrigerante (pelo sensor analógico)", "Low coolant temperature (from analogue sensor)", "Low coolant temperature (from analogue sensor)"));
        // Large jump from 65601 to 65631; none of the codes in between has a row.
        lista.add(new AlarmeMsg(65631, "Falha na bomba do ARLA", "AdBlue pump failure", "AdBlue pump failure"));
        lista.add(new AlarmeMsg(65632, "Falha do sensor pickup magnético", "Magnetic pickup failure", "Magnetic pickup failure"));
        lista.add(new AlarmeMsg(65633, "Falha de comunicação com o AVR", "Communication failure with the AVR", "Communication failure with the AVR"));
        lista.add(new AlarmeMsg(65634, "Máximo tempo sem dados CAN-BUS (motor)", "Maximum time without CAN-BUS (engine)", "Maximum time without CAN-BUS (engine)"));
        lista.add(new AlarmeMsg(65635, "Mínima velocidade para geradores assíncronos (pela medição)", "Minimum speed for asynchronous generators (from measure)", "Minimum speed for asynchronous generators (from measure)"));
        lista.add(new AlarmeMsg(65636, "Máxima corrente diferencial", "Maximum differential current", "Maximum differential current"));
        lista.add(new AlarmeMsg(65641, "Falha do alternador carregador de bateria pela CAN-BUS", "Engine battery charger failure (from CAN-BUS)", "Engine battery charger failure (from CAN-BUS)"));
        lista.add(new AlarmeMsg(65642, "Máxima potência reativa exportada (32Q)", "Maximum exported reactive power (32Q)", "Maximum exported reactive power (32Q)"));
        lista.add(new AlarmeMsg(65654, "Máxima velocidade pela CAN-BUS", "Maximum speed (from CAN-BUS 0)", "Maximum speed (from CAN-BUS 0)"));
        lista.add(new AlarmeMsg(65668, "Alta temperatura do líquido refrigerante pela CAN-BUS", "High coolant temperature from CAN-BUS", "High coolant temperature from CAN-BUS"));
        lista.add(new AlarmeMsg(65670, "Máxima temperatura do líquido refrigerante pela CAN-BUS", "Maximum coolant temperature from CAN-BUS", "Maximum coolant temperature from CAN-BUS"));
        lista.add(new AlarmeMsg(65671, "Mínimo nível do liquido refrigerante pela CAN-BUS", "Minimum coolant level from CAN-BUS", "Minimum coolant level from CAN-BUS"));
        lista.add(new AlarmeMsg(65672, "Baixo nível do líquido refrigerante pela CAN-BUS", "Low coolant level from CAN-BUS", "Low coolant level from CAN-BUS"));
        lista.add(new AlarmeMsg(65673, "Baixa tensão da bateria pela CAN-BUS", "Low battery voltage from CAN-BUS", "Low battery voltage from CAN-BUS"));
        lista.add(new AlarmeMsg(65678, "Mínima pressão de óleo pela CAN-BUS", "Minimum oil pressure from CAN-BUS", "Minimum oil pressure from CAN-BUS"));
        lista.add(new AlarmeMsg(65680, "Baixa pressão de óleo pela CAN-BUS", "Low oil pressure from CAN-BUS", "Low oil pressure from CAN-BUS"));
        lista.add(new AlarmeMsg(65694, "Alta temperatura do óleo pela CAN-BUS", "High oil temperature from CAN-BUS", "High oil temperature from CAN-BUS"));
        lista.add(new AlarmeMsg(65695, "Máxima temperatura do óleo pela CAN-BUS", "Maximum oil temperature from CAN-BUS", "Maximum oil temperature from CAN-BUS"));
        lista.add(new AlarmeMsg(65696, "Água no combustível pela CAN-BUS", "Water in fuel from CAN-BUS", "Water in fuel from CAN-BUS"));
        // Rows from here to 65743 are consecutive codes (65734 through 65743), unlike the sparse
        // stretch just above (65668 to 65696).
        lista.add(new AlarmeMsg(65734, "Aviso cumulativos - Lâmpada amarela pela CAN-BUS", "Warnings from CAN-BUS 0 (cumulative) Yellow lamp", "Warnings from CAN-BUS 0 (cumulative) Yellow lamp"));
        lista.add(new AlarmeMsg(65735, "Alarmes cumulativos - Lâmpada vermelha pela CAN-BUS", "Alarms from CAN-BUS 0 (cumulative) Red lamp", "Alarms from CAN-BUS 0 (cumulative) Red lamp"));
        lista.add(new AlarmeMsg(65736, "Falha na CAN-BUS 1 (PMCB)", "Faulty CAN-BUS 1 (PMCB) connection (BUS-OFF)", "Faulty CAN-BUS 1 (PMCB) connection (BUS-OFF)"));
        lista.add(new AlarmeMsg(65737, "Conflito de endereço na CAN-BUS 1 (PMCB)", "CAN-BUS 1 (PMCB) Addresses conflict", "CAN-BUS 1 (PMCB) Addresses conflict"));
        lista.add(new AlarmeMsg(65738, "Número incorreto de geradores na CAN-BUS 1 (PMCB)", "CAN-BUS 1 (PMCB) Wrong number of controllers", "CAN-BUS 1 (PMCB) Wrong number of controllers"));
        lista.add(new AlarmeMsg(65739, "Sequencia negativa (46)", "Negative sequence (46)", "Negative sequence (46)"));
        lista.add(new AlarmeMsg(65740, "Falha de fechamento do NECB", "Neutral-earth circuit breaker (NECB) not closed", "Neutral-earth circuit breaker (NECB) not closed"));
        lista.add(new AlarmeMsg(65741, "Falha de abertura do NECB", "Neutral-earth circuit breaker (NECB) not open", "Neutral-earth circuit breaker (NECB) not open"));
        lista.add(new AlarmeMsg(65742, "Máximo erro de potência ativa", "Maximum error of active power", "Maximum error of active power"));
        lista.add(new AlarmeMsg(65743, "Máximo tempo em paralelo com a rede", "Maximum time in parallel with the mains", "Maximum time in parallel with the mains"));
        // After 65743 the next code is 65788, so 65744 to 65787 all return no match.
        lista.add(new AlarmeMsg(65788, "Módulos de expansão ausentes na CAN-BUS 2 (EXBUS)", "CAN-BUS 2 (EXBUS) expansion modules missing", "CAN-BUS 2 (EXBUS) expansion modules missing"));
        lista.add(new AlarmeMsg(65789, "Medição ausente na CAN-BUS 2 (EXBUS)", "CAN-BUS 2 (EXBUS) missing measure", "CAN-BUS 2 (EXBUS) missing measure"));
        lista.add(new AlarmeMsg(65790, "Endereço duplicado na CAN-BUS 2 (EXBUS)", "CAN-BUS 2 (EXBUS) duplicate address", "CAN-BUS 2 (EXBUS) duplicate address"));
        lista.add(new AlarmeMsg(65791, "Sensor desconectado na CAN-BUS 2 (EXBUS)", "CAN-BUS 2 (EXBUS) disconnected sensor", "CAN-BUS 2 (EXBUS) disconnected sensor"));
        lista.add(new AlarmeMsg(65807, "Falha na sincronização direta", "Direct synchronization failure", "Direct synchronization failure"));
        lista.add(new AlarmeMsg(65808, "Falha na sincronização reversa", "Reverse synchronization failure", "Reverse synchronization failure"));
        lista.add(new AlarmeMsg(65809, "Parâmetros incoerentes", "Incoherent parameters", "Incoherent parameters"));
        lista.add(new AlarmeMsg(65810, "Linha de autoprodução seccionada", "Production line opened", "Production line opened"));
        lista.add(new AlarmeMsg(65811, "Dispositivo de interface", "Interface device not open", "Interface device not open"));
        lista.add(new AlarmeMsg(65812, "Alarme do controlador mestre CAN-BUS 1 (PMCB)", "CAN-BUS 1 (PMCB) Alarm from master controller", "CAN-BUS 1 (PMCB) Alarm from master controller"));
        lista.add(new AlarmeMsg(65815, "Tensão do barramento incoerente", "Bus bars voltage not coherent", "Bus bars voltage not coherent"));
        // 66436 sits well past the previous code 65815 but is still the last and highest row of
        // this first block, so ascending order holds. The next row jumps to 131077.
        lista.add(new AlarmeMsg(66436, "Parâmetros do CLP incoerentes", "Incoherent PLC Parameters", "Incoherent PLC Parameters"));
        // Second block, with codes from 131077 upward. Several texts here repeat first-block rows
        // under new codes: "Parada manual em Automático" appears at both 65543 and 131079, and
        // "MCB não fechado" at 65549 and 131085. Searching by text therefore returns whichever row
        // comes first in the list, here the first-block code.
        lista.add(new AlarmeMsg(131077, "Permaneceu ao menos um GCB fechado", "At least one GCB not opened", "At least one GCB not opened"));
        lista.add(new AlarmeMsg(131079, "Parada manual em Automático", "Manual stop while in AUTO", "Manual stop while in AUTO"));
        lista.add(new AlarmeMsg(131080, "Potência solicitada não atingida", "Requested power not reached", "Requested power not reached"));
        lista.add(new AlarmeMsg(131085, "MCB não fechado", "Mains circuit breaker (MCB) not closed", "Mains circuit breaker (MCB) not closed"));
        lista.add(new AlarmeMsg(131086, "MGCB não fechado", "MGCB not closed", "MGCB not closed"));
        // These two rows differ only by the word primeiro or segundo in msgPt, so a display that
        // shows just one language still tells the two codes apart.
        lista.add(new AlarmeMsg(131088, "Máxima corrente - primeiro limite", "Maximum current - 1st threshold (from mensure)", "Maximum current - 1st threshold (from mensure)"));
        lista.add(new AlarmeMsg(131089, "Máxima corrente - segundo limite", "Maximum current - 2st threshold (from mensure)", "Maximum current - 2st threshold (from mensure)"));
        lista.add(new AlarmeMsg(131093, "Motor não parado", "Engine not stopped", "Engine not stopped"));
        lista.add(new AlarmeMsg(131094, "Falha de partida", "Over crank - engine not started", "Over crank - engine not started"));
        lista.add(new AlarmeMsg(131095, "MCB não aberto", "Mains circuit breaker (MCB) not open", "Mains circuit breaker (MCB) not open"));
        lista.add(new AlarmeMsg(131096, "MGCB não aberto", "MGCB not open", "MGCB not open"));
        // Here msgEn and msgPt are not word-for-word matches of the first-block row 65573: the
        // English text adds a parenthetical, so the same alarm name can render differently
        // depending on the code received.
        lista.add(new AlarmeMsg(131109, "Baixa tensão da bateria", "Low battery voltage (from mensure)", "Low battery voltage (from mensure)"));
        lista.add(new AlarmeMsg(131110, "Alta tensão da bateria", "High battery voltage (from mensure)", "High battery voltage (from mensure)"));
        lista.add(new AlarmeMsg(131117, "Máxima corrente auxiliar", "Maximum auxiliary/neutral current", "Maximum auxiliary/neutral current"));
        lista.add(new AlarmeMsg(131120, "Parada de emergência", "Emergency stop", "Emergency stop"));
        lista.add(new AlarmeMsg(131129, "Relógio inválido", "Clock not valid", "Clock not valid"));
        lista.add(new AlarmeMsg(131134, "Falha na conexão CAN-BUS com o motor", "Faulty engine CAN-BUS 0 link (BUS-OFF)", "Faulty engine CAN-BUS 0 link (BUS-OFF)"));
        // Codes jump from 131134 to 131272; everything in between has no row.
        lista.add(new AlarmeMsg(131272, "Falha na CAN-BUS 1 (PMCB)", "Faulty CAN-BUS 1 (PMCB) connection (BUS-OFF)", "Faulty CAN-BUS 1 (PMCB) connection (BUS-OFF)"));
        lista.add(new AlarmeMsg(131273, "Conflito de endereço na CAN-BUS 1 (PMCB)", "CAN-BUS 1 (PMCB) Addresses conflict", "CAN-BUS 1 (PMCB) Addresses conflict"));
        lista.add(new AlarmeMsg(131274, "Número incorreto de geradores na CAN-BUS 1 (PMCB)", "CAN-BUS 1 (PMCB) Wrong number of controllers", "CAN-BUS 1 (PMCB) Wrong number of controllers"));
        lista.add(new AlarmeMsg(131279, "Máximo tempo em paralelo com a rede", "Maximum time in parallel with the mains", "Maximum time in parallel with the mains"));
        lista.add(new AlarmeMsg(131324, "Módulos de expansão ausentes na CAN-BUS 2 (EXBUS)", "CAN-BUS 2 (EXBUS) expansion modules missing", "CAN-BUS 2 (EXBUS) expansion modules missing"));
        lista.add(new AlarmeMsg(131325, "Medição ausente na CAN-BUS 2 (EXBUS)", "CAN-BUS 2 (EXBUS) missing measure", "CAN-BUS 2 (EXBUS) missing measure"));
        lista.add(new AlarmeMsg(131326, "Endereço duplicado na CAN-BUS 2 (EXBUS)", "CAN-BUS 2 (EXBUS) duplicate address", "CAN-BUS 2 (EXBUS) duplicate address"));
        lista.add(new AlarmeMsg(131327, "Sensor desconectado na CAN-BUS 2 (EXBUS)", "CAN-BUS 2 (EXBUS) disconnected sensor", "CAN-BUS 2 (EXBUS) disconnected sensor"));
        // 131343 and 131344 carry texts that the first block lacks (it uses different wording at
        // 65807 and 65808), so a text match between the two blocks is not guaranteed even for
        // related rows.
        lista.add(new AlarmeMsg(131343, "Falha de sincronização MCB", "MCB synchronization failure", "MCB synchronization failure"));
        lista.add(new AlarmeMsg(131344, "Falha de sincronização MGCB", "MGCB synchronization failure", "MGCB synchronization failure"));
        lista.add(new AlarmeMsg(131345, "Parâmetros incoerentes", "Incoherent parameters", "Incoherent parameters"));
        lista.add(new AlarmeMsg(131346, "Linha de autoprodução seccionada", "Production line opened", "Production line opened"));
        lista.add(new AlarmeMsg(131347, "Dispositivo de interface", "Interface device not open", "Interface device not open"));
        // 131351 is the highest code of the second block; the next row starts the third block at
        // 196609.
        lista.add(new AlarmeMsg(131351, "Tensão do barramento incoerente", "Bus bars voltage not coherent", "Bus bars voltage not coherent"));
        // Third block, with codes from 196609 upward. From this row to the end of the table, each
        // row passes the same string for all three language fields, so getMsgPt, getMsgEn and
        // getMsgEs return identical text for these codes.
        lista.add(new AlarmeMsg(196609, "Low coolant temperature", "Low coolant temperature", "Low coolant temperature"));
        lista.add(new AlarmeMsg(196610, "High coolant temperature", "High coolant temperature", "High coolant temperature"));
        lista.add(new AlarmeMsg(196611, "Low oil pressure", "Low oil pressure", "Low oil pressure"));
        lista.add(new AlarmeMsg(196612, "Emergency stop", "Emergency stop", "Emergency stop"));
        lista.add(new AlarmeMsg(196613, "Generator Over frequency", "Generator Over frequency", "Generator Over frequency"));
        lista.add(new AlarmeMsg(196614, "Generator Under frequency", "Generator Under frequency", "Generator Under frequency"));
        // The texts here are in the same order as in the later blocks: "Over speed" is six above
        // the block start here (196615), in the 262145 block (262151), in the 327681 block
        // (327687), in the 393217 block (393223) and in the 458753 block (458759).
        lista.add(new AlarmeMsg(196615, "Over speed", "Over speed", "Over speed"));
        lista.add(new AlarmeMsg(196616, "Under speed", "Under speed", "Under speed"));
        lista.add(new AlarmeMsg(196617, "Battery high voltage", "Battery high voltage", "Battery high voltage"));
        lista.add(new AlarmeMsg(196618, "Battery low voltage", "Battery low voltage", "Battery low voltage"));
        lista.add(new AlarmeMsg(196619, "Generator high voltage", "Generator high voltage", "Generator high voltage"));
        lista.add(new AlarmeMsg(196620, "Generator low voltage", "Generator low voltage", "Generator low voltage"));
        lista.add(new AlarmeMsg(196621, "Generator fail to close", "Generator fail to close", "Generator fail to close"));
        lista.add(new AlarmeMsg(196622, "Fail to stop", "Fail to stop", "Fail to stop"));
        lista.add(new AlarmeMsg(196623, "Fail to start", "Fail to start", "Fail to start"));
        lista.add(new AlarmeMsg(196624, "Charge alternator failure", "Charge alternator failure", "Charge alternator failure"));
        lista.add(new AlarmeMsg(196625, "Magnetic pick up open circuit", "Magnetic pick up open circuit", "Magnetic pick up open circuit"));
        lista.add(new AlarmeMsg(196626, "Loss of magnetic pick up", "Loss of magnetic pick up", "Loss of magnetic pick up"));
        lista.add(new AlarmeMsg(196627, "Oil pressure sender fault", "Oil pressure sender fault", "Oil pressure sender fault"));
        lista.add(new AlarmeMsg(196628, "Mains fail to close", "Mains fail to close", "Mains fail to close"));
        lista.add(new AlarmeMsg(196629, "CAN ECU Warning", "CAN ECU Warning", "CAN ECU Warning"));
        lista.add(new AlarmeMsg(196630, "Low fuel level", "Low fuel level", "Low fuel level"));
        lista.add(new AlarmeMsg(196631, "Calibration lost", "Calibration lost", "Calibration lost"));
        lista.add(new AlarmeMsg(196632, "Generator high current", "Generator high current", "Generator high current"));
        lista.add(new AlarmeMsg(196633, "High temperature switch", "High temperature switch", "High temperature switch"));
        lista.add(new AlarmeMsg(196634, "Low oil level switch", "Low oil level switch", "Low oil level switch"));
        lista.add(new AlarmeMsg(196635, "CAN ECU Data fail", "CAN ECU Data fail", "CAN ECU Data fail"));
        lista.add(new AlarmeMsg(196636, "CAN ECU Shutdown", "CAN ECU Shutdown", "CAN ECU Shutdown"));
        // 196637 has no row, so the sequence goes from 196636 straight to 196638. A scan for
        // 196637 finds nothing, even though the matching offset in the next block (262173) has a
        // row.
        lista.add(new AlarmeMsg(196638, "kW overload alarm", "kW overload alarm", "kW overload alarm"));
        lista.add(new AlarmeMsg(196639, "Expansion unit watchdog alarm", "Expansion unit watchdog alarm", "Expansion unit watchdog alarm"));
        lista.add(new AlarmeMsg(196640, "Low fuel level switch", "Low fuel level switch", "Low fuel level switch"));
        lista.add(new AlarmeMsg(196641, "Maintenance alarm", "Maintenance alarm", "Maintenance alarm"));
        // Codes 196642 to 196646 are absent; after 196641 the table resumes at 196647.
        lista.add(new AlarmeMsg(196647, "Loading voltage alarm", "Loading voltage alarm", "Loading voltage alarm"));
        lista.add(new AlarmeMsg(196648, "Loading frequency alarm", "Loading frequency alarm", "Loading frequency alarm"));
        // From here the third block stops following the other blocks row by row: 196653 holds "ECU
        // Malfunction", while the row the same distance into the next block (262189) holds "Short
        // circuit alarm".
        lista.add(new AlarmeMsg(196653, "ECU Malfunction", "ECU Malfunction", "ECU Malfunction"));
        lista.add(new AlarmeMsg(196654, "ECU protect", "ECU protect", "ECU protect"));
        lista.add(new AlarmeMsg(196657, "ECU HEST (was ECU Electrical Trip)", "ECU HEST (was ECU Electrical Trip)", "ECU HEST (was ECU Electrical Trip)"));
        lista.add(new AlarmeMsg(196658, "ECU Warning", "ECU Warning", "ECU Warning"));
        lista.add(new AlarmeMsg(196659, "ECU Shutdown", "ECU Shutdown", "ECU Shutdown"));
        lista.add(new AlarmeMsg(196660, "ECU Information", "ECU Information", "ECU Information"));
        // This row uses the same string for all three fields, so the text shown in every language
        // is exactly this literal. Any edit to the wording must be made in all three arguments to
        // keep them the same.
        lista.add(new AlarmeMsg(196663, "ECU Water In Fue", "ECU Water In Fue", "ECU Water In Fue"));
        lista.add(new AlarmeMsg(196665, "SCR Inducement", "SCR Inducement", "SCR Inducement"));
        lista.add(new AlarmeMsg(196666, "DEF Level Low", "DEF Level Low", "DEF Level Low"));
        // 196667 is the last row of the third block; the fourth block starts at 262145.
        lista.add(new AlarmeMsg(196667, "High fuel level", "High fuel level", "High fuel level"));
        // Fourth block, with codes 262145 through 262224 and no gaps, so here the list position
        // does follow the code: the row for 262145 + n is the nth row after this one, for n from 0
        // to 79. This holds only inside this block; the other blocks have gaps.
        lista.add(new AlarmeMsg(262145, "Low coolant temperature", "Low coolant temperature", "Low coolant temperature"));
        lista.add(new AlarmeMsg(262146, "High coolant temperature", "High coolant temperature", "High coolant temperature"));
        lista.add(new AlarmeMsg(262147, "Low oil pressure", "Low oil pressure", "Low oil pressure"));
        lista.add(new AlarmeMsg(262148, "Emergency stop", "Emergency stop", "Emergency stop"));
        lista.add(new AlarmeMsg(262149, "Generator Over frequency", "Generator Over frequency", "Generator Over frequency"));
        lista.add(new AlarmeMsg(262150, "Generator Under frequency", "Generator Under frequency", "Generator Under frequency"));
        lista.add(new AlarmeMsg(262151, "Over speed", "Over speed", "Over speed"));
        lista.add(new AlarmeMsg(262152, "Under speed", "Under speed", "Under speed"));
        lista.add(new AlarmeMsg(262153, "Battery high voltage", "Battery high voltage", "Battery high voltage"));
        lista.add(new AlarmeMsg(262154, "Battery low voltage", "Battery low voltage", "Battery low voltage"));
        lista.add(new AlarmeMsg(262155, "Generator high voltage", "Generator high voltage", "Generator high voltage"));
        lista.add(new AlarmeMsg(262156, "Generator low voltage", "Generator low voltage", "Generator low voltage"));
        lista.add(new AlarmeMsg(262157, "Generator fail to close", "Generator fail to close", "Generator fail to close"));
        lista.add(new AlarmeMsg(262158, "Fail to stop", "Fail to stop", "Fail to stop"));
        lista.add(new AlarmeMsg(262159, "Fail to start", "Fail to start", "Fail to start"));
        lista.add(new AlarmeMsg(262160, "Charge alternator failure", "Charge alternator failure", "Charge alternator failure"));
        lista.add(new AlarmeMsg(262161, "Magnetic pick up open circuit", "Magnetic pick up open circuit", "Magnetic pick up open circuit"));
        lista.add(new AlarmeMsg(262162, "Loss of magnetic pick up", "Loss of magnetic pick up", "Loss of magnetic pick up"));
        lista.add(new AlarmeMsg(262163, "Oil pressure sender fault", "Oil pressure sender fault", "Oil pressure sender fault"));
        lista.add(new AlarmeMsg(262164, "Mains fail to close", "Mains fail to close", "Mains fail to close"));
        lista.add(new AlarmeMsg(262165, "CAN ECU Warning", "CAN ECU Warning", "CAN ECU Warning"));
        lista.add(new AlarmeMsg(262166, "Low fuel level", "Low fuel level", "Low fuel level"));
        lista.add(new AlarmeMsg(262167, "Calibration lost", "Calibration lost", "Calibration lost"));
        lista.add(new AlarmeMsg(262168, "Generator high current", "Generator high current", "Generator high current"));
        lista.add(new AlarmeMsg(262169, "High temperature switch", "High temperature switch", "High temperature switch"));
        lista.add(new AlarmeMsg(262170, "Low oil level switch", "Low oil level switch", "Low oil level switch"));
        lista.add(new AlarmeMsg(262171, "CAN ECU Data fail", "CAN ECU Data fail", "CAN ECU Data fail"));
        lista.add(new AlarmeMsg(262172, "CAN ECU Shutdown", "CAN ECU Shutdown", "CAN ECU Shutdown"));
        // This row fills the offset that the third block leaves empty: 262173 has text here, while
        // 196637 has none.
        lista.add(new AlarmeMsg(262173, "Negative phase sequence current alarm", "Negative phase sequence current alarm", "Negative phase sequence current alarm"));
        lista.add(new AlarmeMsg(262174, "kW overload alarm", "kW overload alarm", "kW overload alarm"));
        lista.add(new AlarmeMsg(262175, "Expansion unit watchdog alarm", "Expansion unit watchdog alarm", "Expansion unit watchdog alarm"));
        lista.add(new AlarmeMsg(262176, "Low fuel level switch", "Low fuel level switch", "Low fuel level switch"));
        lista.add(new AlarmeMsg(262177, "Maintenance alarm", "Maintenance alarm", "Maintenance alarm"));
        lista.add(new AlarmeMsg(262178, "Auto Voltage Sense Fail", "Auto Voltage Sense Fail", "Auto Voltage Sense Fail"));
        lista.add(new AlarmeMsg(262179, "Generator phase rotation alarm", "Generator phase rotation alarm", "Generator phase rotation alarm"));
        lista.add(new AlarmeMsg(262180, "Earth fault trip alarm", "Earth fault trip alarm", "Earth fault trip alarm"));
        lista.add(new AlarmeMsg(262181, "Fuel usage stopped", "Fuel usage stopped", "Fuel usage stopped"));
        lista.add(new AlarmeMsg(262182, "Fuel usage running", "Fuel usage running", "Fuel usage running"));
        lista.add(new AlarmeMsg(262183, "Loading voltage alarm", "Loading voltage alarm", "Loading voltage alarm"));
        lista.add(new AlarmeMsg(262184, "Loading frequency alarm", "Loading frequency alarm", "Loading frequency alarm"));
        lista.add(new AlarmeMsg(262185, "Mains breaker failed to open", "Mains breaker failed to open", "Mains breaker failed to open"));
        lista.add(new AlarmeMsg(262186, "Generator breaker failed to open", "Generator breaker failed to open", "Generator breaker failed to open"));
        lista.add(new AlarmeMsg(262187, "Protections blocked", "Protections blocked", "Protections blocked"));
        lista.add(new AlarmeMsg(262188, "Protections disabled", "Protections disabled", "Protections disabled"));
        lista.add(new AlarmeMsg(262189, "Short circuit alarm", "Short circuit alarm", "Short circuit alarm"));
        lista.add(new AlarmeMsg(262190, "Generator reverse power alarm", "Generator reverse power alarm", "Generator reverse power alarm"));
        lista.add(new AlarmeMsg(262191, "Bus breaker failed to open", "Bus breaker failed to open", "Bus breaker failed to open"));
        lista.add(new AlarmeMsg(262192, "Bus breaker failed to close", "Bus breaker failed to close", "Bus breaker failed to close"));
        lista.add(new AlarmeMsg(262193, "Bus not live", "Bus not live", "Bus not live"));
        lista.add(new AlarmeMsg(262194, "Bus live", "Bus live", "Bus live"));
        lista.add(new AlarmeMsg(262195, "Failure to sync", "Failure to sync", "Failure to sync"));
        lista.add(new AlarmeMsg(262196, "Air flap closed alarm", "Air flap closed alarm", "Air flap closed alarm"));
        // "Generator Positive VAr" (262197) and "Generator Negative VAr" (262204) are separate
        // codes, and there are two similar reverse-power texts at 262190 and 262198, so texts that
        // look alike still come from distinct codes.
        lista.add(new AlarmeMsg(262197, "Generator Positive VAr", "Generator Positive VAr", "Generator Positive VAr"));
        lista.add(new AlarmeMsg(262198, "Generator Reverse Power", "Generator Reverse Power", "Generator Reverse Power"));
        lista.add(new AlarmeMsg(262199, "ECU Water In Fuel", "ECU Water In Fuel", "ECU Water In Fuel"));
        lista.add(new AlarmeMsg(262200, "ECU After treatment", "ECU After treatment", "ECU After treatment"));
        lista.add(new AlarmeMsg(262201, "DEF Level Low", "DEF Level Low", "DEF Level Low"));
        lista.add(new AlarmeMsg(262202, "LCD Heater High Voltage", "LCD Heater High Voltage", "LCD Heater High Voltage"));
        lista.add(new AlarmeMsg(262203, "LCD Heater Low Voltage", "LCD Heater Low Voltage", "LCD Heater Low Voltage"));
        lista.add(new AlarmeMsg(262204, "Generator Negative VAr", "Generator Negative VAr", "Generator Negative VAr"));
        lista.add(new AlarmeMsg(262205, "MSC failure", "MSC failure", "MSC failure"));
        lista.add(new AlarmeMsg(262206, "MSC ID alarm", "MSC ID alarm", "MSC ID alarm"));
        lista.add(new AlarmeMsg(262207, "MSC Old version", "MSC Old version", "MSC Old version"));
        lista.add(new AlarmeMsg(262208, "SCR Inducement", "SCR Inducement", "SCR Inducement"));
        lista.add(new AlarmeMsg(262209, "Over frequency run away", "Over frequency run away", "Over frequency run away"));
        lista.add(new AlarmeMsg(262210, "Over speed runaway", "Over speed runaway", "Over speed runaway"));
        lista.add(new AlarmeMsg(262211, "Fuel Sender open circuit", "Fuel Sender open circuit", "Fuel Sender open circuit"));
        lista.add(new AlarmeMsg(262212, "MSC priority Error", "MSC priority Error", "MSC priority Error"));
        lista.add(new AlarmeMsg(262213, "Charge air temperature", "Charge air temperature", "Charge air temperature"));
        lista.add(new AlarmeMsg(262214, "Fuel tank bund level", "Fuel tank bund level", "Fuel tank bund level"));
        lista.add(new AlarmeMsg(262215, "Remote display link lost", "Remote display link lost", "Remote display link lost"));
        lista.add(new AlarmeMsg(262216, "Coolant sensor open circuit", "Coolant sensor open circuit", "Coolant sensor open circuit"));
        // This literal contains a non-ASCII dash character, so, as with the Portuguese accents,
        // the source encoding must match the compiler's or the text will render wrongly.
        lista.add(new AlarmeMsg(262217, "Fail to synchronise (v5.0+) – 7x20 only", "Fail to synchronise (v5.0+) – 7x20 only", "Fail to synchronise (v5.0+) – 7x20 only"));
        lista.add(new AlarmeMsg(262218, "Mains breaker failed to open (v5.0+) – 7x20 only", "Mains breaker failed to open (v5.0+) – 7x20 only", "Mains breaker failed to open (v5.0+) – 7x20 only"));
        lista.add(new AlarmeMsg(262219, "Gen breaker failed to open (v5.0+)", "Gen breaker failed to open (v5.0+)", "Gen breaker failed to open (v5.0+)"));
        lista.add(new AlarmeMsg(262220, "Fuel level high", "Fuel level high", "Fuel level high"));
        lista.add(new AlarmeMsg(262221, "Coolant high temp electrical trip (v5.0+)", "Coolant high temp electrical trip (v5.0+)", "Coolant high temp electrical trip (v5.0+)"));
        lista.add(new AlarmeMsg(262222, "Escape Mode (v5.0+)", "Escape Mode (v5.0+)", "Escape Mode (v5.0+)"));
        lista.add(new AlarmeMsg(262223, "AVR DM1 Red Stop Lamp (v5.0+)", "AVR DM1 Red Stop Lamp (v5.0+)", "AVR DM1 Red Stop Lamp (v5.0+)"));
        lista.add(new AlarmeMsg(262224, "AVR Data Fail (v5.0+)", "AVR Data Fail (v5.0+)", "AVR Data Fail (v5.0+)"));
        // Fifth block, with codes from 327681 upward. It follows the same order of texts as the
        // fourth block at the start, but with two gaps below.
        lista.add(new AlarmeMsg(327681, "Low coolant temperature", "Low coolant temperature", "Low coolant temperature"));
        lista.add(new AlarmeMsg(327682, "High coolant temperature", "High coolant temperature", "High coolant temperature"));
        lista.add(new AlarmeMsg(327683, "Low oil pressure", "Low oil pressure", "Low oil pressure"));
        lista.add(new AlarmeMsg(327684, "Emergency stop", "Emergency stop", "Emergency stop"));
        lista.add(new AlarmeMsg(327685, "Generator Over frequency", "Generator Over frequency", "Generator Over frequency"));
        lista.add(new AlarmeMsg(327686, "Generator Under frequency", "Generator Under frequency", "Generator Under frequency"));
        lista.add(new AlarmeMsg(327687, "Over speed", "Over speed", "Over speed"));
        lista.add(new AlarmeMsg(327688, "Under speed", "Under speed", "Under speed"));
        lista.add(new AlarmeMsg(327689, "Battery high voltage", "Battery high voltage", "Battery high voltage"));
        lista.add(new AlarmeMsg(327690, "Battery low voltage", "Battery low voltage", "Battery low voltage"));
        lista.add(new AlarmeMsg(327691, "Generator high voltage", "Generator high voltage", "Generator high voltage"));
        lista.add(new AlarmeMsg(327692, "Generator low voltage", "Generator low voltage", "Generator low voltage"));
        lista.add(new AlarmeMsg(327693, "Generator fail to close", "Generator fail to close", "Generator fail to close"));
        lista.add(new AlarmeMsg(327694, "Fail to stop", "Fail to stop", "Fail to stop"));
        lista.add(new AlarmeMsg(327695, "Fail to start", "Fail to start", "Fail to start"));
        lista.add(new AlarmeMsg(327696, "Charge alternator failure", "Charge alternator failure", "Charge alternator failure"));
        lista.add(new AlarmeMsg(327697, "Magnetic pick up open circuit", "Magnetic pick up open circuit", "Magnetic pick up open circuit"));
        lista.add(new AlarmeMsg(327698, "Loss of magnetic pick up", "Loss of magnetic pick up", "Loss of magnetic pick up"));
        lista.add(new AlarmeMsg(327699, "Oil pressure sender fault", "Oil pressure sender fault", "Oil pressure sender fault"));
        lista.add(new AlarmeMsg(327700, "Mains fail to close", "Mains fail to close", "Mains fail to close"));
        lista.add(new AlarmeMsg(327701, "CAN ECU Warning", "CAN ECU Warning", "CAN ECU Warning"));
        // 327702 has no row. In the third and fourth blocks that offset holds "Low fuel level",
        // which this block instead places at 327719, so the offset between two blocks cannot be
        // used to carry a text across from one block to another.
        lista.add(new AlarmeMsg(327703, "Calibration lost", "Calibration lost", "Calibration lost"));
        lista.add(new AlarmeMsg(327704, "Generator high current", "Generator high current", "Generator high current"));
        lista.add(new AlarmeMsg(327705, "High temperature switch", "High temperature switch", "High temperature switch"));
        lista.add(new AlarmeMsg(327706, "Low oil level switch", "Low oil level switch", "Low oil level switch"));
        lista.add(new AlarmeMsg(327707, "CAN ECU Data fail", "CAN ECU Data fail", "CAN ECU Data fail"));
        lista.add(new AlarmeMsg(327708, "CAN ECU Shutdown", "CAN ECU Shutdown", "CAN ECU Shutdown"));
        lista.add(new AlarmeMsg(327709, "Negative phase sequence current alarm", "Negative phase sequence current alarm", "Negative phase sequence current alarm"));
        lista.add(new AlarmeMsg(327710, "kW overload alarm", "kW overload alarm", "kW overload alarm"));
        lista.add(new AlarmeMsg(327711, "Expansion unit watchdog alarm", "Expansion unit watchdog alarm", "Expansion unit watchdog alarm"));
        lista.add(new AlarmeMsg(327712, "Low fuel level switch", "Low fuel level switch", "Low fuel level switch"));
        // 327713 is absent; "Maintenance alarm" does not appear in this block, while the fourth
        // and sixth blocks have it at the same offset (262177, 393249).
        lista.add(new AlarmeMsg(327714, "Auto Voltage Sense Fail", "Auto Voltage Sense Fail", "Auto Voltage Sense Fail"));
        lista.add(new AlarmeMsg(327715, "Generator phase rotation alarm", "Generator phase rotation alarm", "Generator phase rotation alarm"));
        lista.add(new AlarmeMsg(327716, "Earth fault trip alarm", "Earth fault trip alarm", "Earth fault trip alarm"));
        lista.add(new AlarmeMsg(327717, "Water in Fuel", "Water in Fuel", "Water in Fuel"));
        lista.add(new AlarmeMsg(327718, "High fuel level", "High fuel level", "High fuel level"));
        lista.add(new AlarmeMsg(327719, "Low fuel level", "Low fuel level", "Low fuel level"));
        lista.add(new AlarmeMsg(327720, "Temperature sensor open circuit", "Temperature sensor open circuit", "Temperature sensor open circuit"));
        lista.add(new AlarmeMsg(327721, "DPTC Filter", "DPTC Filter", "DPTC Filter"));
        lista.add(new AlarmeMsg(327722, "Hest Active", "Hest Active", "Hest Active"));
        lista.add(new AlarmeMsg(327723, "SCR Inducement", "SCR Inducement", "SCR Inducement"));
        // 327724 is the highest code of the fifth block; the next row jumps to 393217.
        lista.add(new AlarmeMsg(327724, "DEF Level Low", "DEF Level Low", "DEF Level Low"));
        // Sixth block, with codes from 393217 upward and the longest run of rows. Its first
        // stretch repeats the fourth block's texts at the same offsets (for example, "Bus live" at
        // 262194 and 393266), then continues with further rows of its own from 393269 on.
        lista.add(new AlarmeMsg(393217, "Low coolant temperature", "Low coolant temperature", "Low coolant temperature"));
        lista.add(new AlarmeMsg(393218, "High coolant temperature", "High coolant temperature", "High coolant temperature"));
        lista.add(new AlarmeMsg(393219, "Low oil pressure", "Low oil pressure", "Low oil pressure"));
        lista.add(new AlarmeMsg(393220, "Emergency stop", "Emergency stop", "Emergency stop"));
        lista.add(new AlarmeMsg(393221, "Generator Over frequency", "Generator Over frequency", "Generator Over frequency"));
        lista.add(new AlarmeMsg(393222, "Generator Under frequency", "Generator Under frequency", "Generator Under frequency"));
        lista.add(new AlarmeMsg(393223, "Over speed", "Over speed", "Over speed"));
        lista.add(new AlarmeMsg(393224, "Under speed", "Under speed", "Under speed"));
        lista.add(new AlarmeMsg(393225, "Battery high voltage", "Battery high voltage", "Battery high voltage"));
        lista.add(new AlarmeMsg(393226, "Battery low voltage", "Battery low voltage", "Battery low voltage"));
        lista.add(new AlarmeMsg(393227, "Generator high voltage", "Generator high voltage", "Generator high voltage"));
        lista.add(new AlarmeMsg(393228, "Generator low voltage", "Generator low voltage", "Generator low voltage"));
        lista.add(new AlarmeMsg(393229, "Generator fail to close", "Generator fail to close", "Generator fail to close"));
        lista.add(new AlarmeMsg(393230, "Fail to stop", "Fail to stop", "Fail to stop"));
        lista.add(new AlarmeMsg(393231, "Fail to start", "Fail to start", "Fail to start"));
        lista.add(new AlarmeMsg(393232, "Charge alternator failure", "Charge alternator failure", "Charge alternator failure"));
        lista.add(new AlarmeMsg(393233, "Magnetic pick up open circuit", "Magnetic pick up open circuit", "Magnetic pick up open circuit"));
        lista.add(new AlarmeMsg(393234, "Loss of magnetic pick up", "Loss of magnetic pick up", "Loss of magnetic pick up"));
        lista.add(new AlarmeMsg(393235, "Oil pressure sender fault", "Oil pressure sender fault", "Oil pressure sender fault"));
        lista.add(new AlarmeMsg(393236, "Mains fail to close", "Mains fail to close", "Mains fail to close"));
        lista.add(new AlarmeMsg(393237, "CAN ECU Warning", "CAN ECU Warning", "CAN ECU Warning"));
        lista.add(new AlarmeMsg(393238, "Low fuel level", "Low fuel level", "Low fuel level"));
        lista.add(new AlarmeMsg(393239, "Calibration lost", "Calibration lost", "Calibration lost"));
        lista.add(new AlarmeMsg(393240, "Generator high current", "Generator high current", "Generator high current"));
        lista.add(new AlarmeMsg(393241, "High temperature switch", "High temperature switch", "High temperature switch"));
        lista.add(new AlarmeMsg(393242, "Low oil level switch", "Low oil level switch", "Low oil level switch"));
        lista.add(new AlarmeMsg(393243, "CAN ECU Data fail", "CAN ECU Data fail", "CAN ECU Data fail"));
        lista.add(new AlarmeMsg(393244, "CAN ECU Shutdown", "CAN ECU Shutdown", "CAN ECU Shutdown"));
        lista.add(new AlarmeMsg(393245, "Negative phase sequence current alarm", "Negative phase sequence current alarm", "Negative phase sequence current alarm"));
        lista.add(new AlarmeMsg(393246, "kW overload alarm", "kW overload alarm", "kW overload alarm"));
        lista.add(new AlarmeMsg(393247, "Expansion unit watchdog alarm", "Expansion unit watchdog alarm", "Expansion unit watchdog alarm"));
        lista.add(new AlarmeMsg(393248, "Low fuel level switch", "Low fuel level switch", "Low fuel level switch"));
        lista.add(new AlarmeMsg(393249, "Maintenance alarm", "Maintenance alarm", "Maintenance alarm"));
        lista.add(new AlarmeMsg(393250, "Auto Voltage Sense Fail", "Auto Voltage Sense Fail", "Auto Voltage Sense Fail"));
        lista.add(new AlarmeMsg(393251, "Generator phase rotation alarm", "Generator phase rotation alarm", "Generator phase rotation alarm"));
        lista.add(new AlarmeMsg(393252, "Earth fault trip alarm", "Earth fault trip alarm", "Earth fault trip alarm"));
        lista.add(new AlarmeMsg(393253, "Fuel usage stopped", "Fuel usage stopped", "Fuel usage stopped"));
        lista.add(new AlarmeMsg(393254, "Fuel usage running", "Fuel usage running", "Fuel usage running"));
        lista.add(new AlarmeMsg(393255, "Loading voltage alarm", "Loading voltage alarm", "Loading voltage alarm"));
        lista.add(new AlarmeMsg(393256, "Loading frequency alarm", "Loading frequency alarm", "Loading frequency alarm"));
        lista.add(new AlarmeMsg(393257, "Mains breaker failed to open", "Mains breaker failed to open", "Mains breaker failed to open"));
        lista.add(new AlarmeMsg(393258, "Generator breaker failed to open", "Generator breaker failed to open", "Generator breaker failed to open"));
        lista.add(new AlarmeMsg(393259, "Protections blocked", "Protections blocked", "Protections blocked"));
        lista.add(new AlarmeMsg(393260, "Protections disabled", "Protections disabled", "Protections disabled"));
        lista.add(new AlarmeMsg(393261, "Short circuit alarm", "Short circuit alarm", "Short circuit alarm"));
        lista.add(new AlarmeMsg(393262, "Generator reverse power alarm", "Generator reverse power alarm", "Generator reverse power alarm"));
        lista.add(new AlarmeMsg(393263, "Bus breaker failed to open", "Bus breaker failed to open", "Bus breaker failed to open"));
        lista.add(new AlarmeMsg(393264, "Bus breaker failed to close", "Bus breaker failed to close", "Bus breaker failed to close"));
        lista.add(new AlarmeMsg(393265, "Bus not live", "Bus not live", "Bus not live"));
        lista.add(new AlarmeMsg(393266, "Bus live", "Bus live", "Bus live"));
        lista.add(new AlarmeMsg(393267, "Failure to sync", "Failure to sync", "Failure to sync"));
        lista.add(new AlarmeMsg(393268, "Air flap closed alarm", "Air flap closed alarm", "Air flap closed alarm"));
        lista.add(new AlarmeMsg(393269, "MSC ID error", "MSC ID error", "MSC ID error"));
        lista.add(new AlarmeMsg(393270, "MSC data error", "MSC data error", "MSC data error"));
        lista.add(new AlarmeMsg(393271, "Priority selection error", "Priority selection error", "Priority selection error"));
        lista.add(new AlarmeMsg(393272, "Bus phase rotation", "Bus phase rotation", "Bus phase rotation"));
        lista.add(new AlarmeMsg(393273, "Bus high frequency", "Bus high frequency", "Bus high frequency"));
        lista.add(new AlarmeMsg(393274, "Bus low frequency", "Bus low frequency", "Bus low frequency"));
        lista.add(new AlarmeMsg(393275, "Bus high voltage", "Bus high voltage", "Bus high voltage"));
        lista.add(new AlarmeMsg(393276, "Bus low voltage", "Bus low voltage", "Bus low voltage"));
        lista.add(new AlarmeMsg(393277, "MSC old version units on the bus", "MSC old version units on the bus", "MSC old version units on the bus"));
        lista.add(new AlarmeMsg(393278, "MSC alarms inhibited", "MSC alarms inhibited", "MSC alarms inhibited"));
        lista.add(new AlarmeMsg(393279, "MSC too few sets", "MSC too few sets", "MSC too few sets"));
        lista.add(new AlarmeMsg(393280, "MSC failure", "MSC failure", "MSC failure"));
        lista.add(new AlarmeMsg(393281, "Out of sync", "Out of sync", "Out of sync"));
        lista.add(new AlarmeMsg(393282, "Insufficient capacity", "Insufficient capacity", "Insufficient capacity"));
        lista.add(new AlarmeMsg(393283, "Minimum sets not reached", "Minimum sets not reached", "Minimum sets not reached"));
        lista.add(new AlarmeMsg(393284, "Mains reverse power alarm/mains export alarm", "Mains reverse power alarm/mains export alarm", "Mains reverse power alarm/mains export alarm"));
        lista.add(new AlarmeMsg(393285, "Mains vector shift", "Mains vector shift", "Mains vector shift"));
        lista.add(new AlarmeMsg(393286, "Mains ROCOF", "Mains ROCOF", "Mains ROCOF"));
        lista.add(new AlarmeMsg(393287, "Loss of excitation", "Loss of excitation", "Loss of excitation"));
        lista.add(new AlarmeMsg(393288, "Alternative aux mains fail", "Alternative aux mains fail", "Alternative aux mains fail"));
        lista.add(new AlarmeMsg(393289, "Mains decoupling high voltage stage 1", "Mains decoupling high voltage stage 1", "Mains decoupling high voltage stage 1"));
        lista.add(new AlarmeMsg(393290, "Mains decoupling low voltage stage 1", "Mains decoupling low voltage stage 1", "Mains decoupling low voltage stage 1"));
        lista.add(new AlarmeMsg(393291, "Mains decoupling high frequency stage 1", "Mains decoupling high frequency stage 1", "Mains decoupling high frequency stage 1"));
        lista.add(new AlarmeMsg(393292, "Mains decoupling low frequency stage 1", "Mains decoupling low frequency stage 1", "Mains decoupling low frequency stage 1"));
        lista.add(new AlarmeMsg(393293, "AVR Max Trim Limit alarm", "AVR Max Trim Limit alarm", "AVR Max Trim Limit alarm"));
        lista.add(new AlarmeMsg(393294, "Mains phase rotation alarm identifier", "Mains phase rotation alarm identifier", "Mains phase rotation alarm identifier"));
        lista.add(new AlarmeMsg(393295, "Inlet Temperature", "Inlet Temperature", "Inlet Temperature"));
        lista.add(new AlarmeMsg(393296, "Mains decoupling combined alarm", "Mains decoupling combined alarm", "Mains decoupling combined alarm"));
        lista.add(new AlarmeMsg(393297, "Out of sync Mains", "Out of sync Mains", "Out of sync Mains"));
        lista.add(new AlarmeMsg(393298, "Out of sync Bus", "Out of sync Bus", "Out of sync Bus"));
        lista.add(new AlarmeMsg(393299, "Temperature sender open circuit alarm", "Temperature sender open circuit alarm", "Temperature sender open circuit alarm"));
        lista.add(new AlarmeMsg(393300, "High coolant temperature electrical trip alarm", "High coolant temperature electrical trip alarm", "High coolant temperature electrical trip alarm"));
        lista.add(new AlarmeMsg(393301, "Bus 2 Phase Rotation", "Bus 2 Phase Rotation", "Bus 2 Phase Rotation"));
        lista.add(new AlarmeMsg(393302, "Bus 2 Live", "Bus 2 Live", "Bus 2 Live"));
        lista.add(new AlarmeMsg(393303, "Bus 1 Phase Rotation", "Bus 1 Phase Rotation", "Bus 1 Phase Rotation"));
        lista.add(new AlarmeMsg(393304, "Bus 1 Live", "Bus 1 Live", "Bus 1 Live"));
        // A one-word text; it recurs at 458841, so these two codes read the same in all three
        // getters.
        lista.add(new AlarmeMsg(393305, "Indication", "Indication", "Indication"));
        lista.add(new AlarmeMsg(393306, "ECU Malfunction", "ECU Malfunction", "ECU Malfunction"));
        lista.add(new AlarmeMsg(393307, "ECU Protect", "ECU Protect", "ECU Protect"));
        // 393308 is skipped; "DPTC Filter" follows straight after "ECU Protect" at 393307.
        lista.add(new AlarmeMsg(393309, "DPTC Filter", "DPTC Filter", "DPTC Filter"));
        lista.add(new AlarmeMsg(393310, "HEST Active", "HEST Active", "HEST Active"));
        // 393311 to 393313 are absent, so after 393310 the next row is 393314.
        lista.add(new AlarmeMsg(393314, "ECU Cooler", "ECU Cooler", "ECU Cooler"));
        lista.add(new AlarmeMsg(393315, "ECU Heater", "ECU Heater", "ECU Heater"));
        lista.add(new AlarmeMsg(393316, "Water In Fuel", "Water In Fuel", "Water In Fuel"));
        // Codes 393317 to 393324 are absent. The parenthesized digits in these texts are just part
        // of the literal and are not parsed anywhere in this class.
        lista.add(new AlarmeMsg(393325, "Bus Module Warning (8661)", "Bus Module Warning (8661)", "Bus Module Warning (8661)"));
        lista.add(new AlarmeMsg(393326, "Module Communication Fail (8661)", "Module Communication Fail (8661)", "Module Communication Fail (8661)"));
        // 393327 is absent; 393328 follows 393326.
        lista.add(new AlarmeMsg(393328, "High fuel level", "High fuel level", "High fuel level"));
        lista.add(new AlarmeMsg(393329, "Load Live (8661)", "Load Live (8661)", "Load Live (8661)"));
        lista.add(new AlarmeMsg(393330, "Mains Module Trip (8661)", "Mains Module Trip (8661)", "Mains Module Trip (8661)"));
        lista.add(new AlarmeMsg(393331, "Mains Module Warning (8661)", "Mains Module Warning (8661)", "Mains Module Warning (8661)"));
        lista.add(new AlarmeMsg(393332, "Bus Module Trip (8661)", "Bus Module Trip (8661)", "Bus Module Trip (8661)"));
        lista.add(new AlarmeMsg(393333, "SCR Inducement", "SCR Inducement", "SCR Inducement"));
        lista.add(new AlarmeMsg(393334, "DEF Level Low", "DEF Level Low", "DEF Level Low"));
        lista.add(new AlarmeMsg(393335, "Load Phase Rotation (8661)", "Load Phase Rotation (8661)", "Load Phase Rotation (8661)"));
        lista.add(new AlarmeMsg(393336, "Load Not Live (8661)", "Load Not Live (8661)", "Load Not Live (8661)"));
        lista.add(new AlarmeMsg(393337, "Mains Over Negative Sequence Volts Alarm", "Mains Over Negative Sequence Volts Alarm", "Mains Over Negative Sequence Volts Alarm"));
        lista.add(new AlarmeMsg(393338, "Mains Under Positive Sequence Volts Alarm", "Mains Under Positive Sequence Volts Alarm", "Mains Under Positive Sequence Volts Alarm"));
        lista.add(new AlarmeMsg(393339, "Mains Over Zero Sequence Volts Alarm", "Mains Over Zero Sequence Volts Alarm", "Mains Over Zero Sequence Volts Alarm"));
        lista.add(new AlarmeMsg(393340, "Heater Sensor Failure Alarm", "Heater Sensor Failure Alarm", "Heater Sensor Failure Alarm"));
        lista.add(new AlarmeMsg(393341, "Bus Over Negative Sequence Volts Alarm", "Bus Over Negative Sequence Volts Alarm", "Bus Over Negative Sequence Volts Alarm"));
        lista.add(new AlarmeMsg(393342, "Bus Under Positive Sequence Volts Alarm", "Bus Under Positive Sequence Volts Alarm", "Bus Under Positive Sequence Volts Alarm"));
        lista.add(new AlarmeMsg(393343, "Bus Over Zero Sequence Volts Alarm", "Bus Over Zero Sequence Volts Alarm", "Bus Over Zero Sequence Volts Alarm"));
        lista.add(new AlarmeMsg(393344, "Mains Asymmetry High Alarm", "Mains Asymmetry High Alarm", "Mains Asymmetry High Alarm"));
        lista.add(new AlarmeMsg(393345, "MSC Link 1 Data Error", "MSC Link 1 Data Error", "MSC Link 1 Data Error"));
        lista.add(new AlarmeMsg(393346, "Fuel Tank Bund Level High", "Fuel Tank Bund Level High", "Fuel Tank Bund Level High"));
        lista.add(new AlarmeMsg(393347, "E-Trip Stop Inhibited", "E-Trip Stop Inhibited", "E-Trip Stop Inhibited"));
        lista.add(new AlarmeMsg(393348, "Bus Asymmetry High Alarm", "Bus Asymmetry High Alarm", "Bus Asymmetry High Alarm"));
        lista.add(new AlarmeMsg(393349, "Bus 2 Low Frequency", "Bus 2 Low Frequency", "Bus 2 Low Frequency"));
        lista.add(new AlarmeMsg(393350, "Bus 2 High Voltage", "Bus 2 High Voltage", "Bus 2 High Voltage"));
        lista.add(new AlarmeMsg(393351, "Bus 2 Low Voltage", "Bus 2 Low Voltage", "Bus 2 Low Voltage"));
        lista.add(new AlarmeMsg(393352, "MSC Link 2 Data Error", "MSC Link 2 Data Error", "MSC Link 2 Data Error"));
        lista.add(new AlarmeMsg(393353, "MSC Link 1 Too Few Sets", "MSC Link 1 Too Few Sets", "MSC Link 1 Too Few Sets"));
        lista.add(new AlarmeMsg(393354, "MSC Link 2 Failure", "MSC Link 2 Failure", "MSC Link 2 Failure"));
        lista.add(new AlarmeMsg(393355, "MSC Link 1 Failure", "MSC Link 1 Failure", "MSC Link 1 Failure"));
        lista.add(new AlarmeMsg(393356, "Bus 2 High Frequency", "Bus 2 High Frequency", "Bus 2 High Frequency"));
        lista.add(new AlarmeMsg(393357, "AVR CAN DM1 Red Stop Lamp Fault", "AVR CAN DM1 Red Stop Lamp Fault", "AVR CAN DM1 Red Stop Lamp Fault"));
        lista.add(new AlarmeMsg(393358, "Electrical Trip from 8660", "Electrical Trip from 8660", "Electrical Trip from 8660"));
        lista.add(new AlarmeMsg(393359, "MSC Link 1 and 2 Failure", "MSC Link 1 and 2 Failure", "MSC Link 1 and 2 Failure"));
        // Text is copied as written, without spacing changes: the three fields hold exactly this
        // literal.
        lista.add(new AlarmeMsg(393360, "MSC Link 2Too Few Sets", "MSC Link 2Too Few Sets", "MSC Link 2Too Few Sets"));
        lista.add(new AlarmeMsg(393361, "Gen Asymmetry High Alarm", "Gen Asymmetry High Alarm", "Gen Asymmetry High Alarm"));
        lista.add(new AlarmeMsg(393362, "Gen Over Negative Sequence Volts Alarm", "Gen Over Negative Sequence Volts Alarm", "Gen Over Negative Sequence Volts Alarm"));
        lista.add(new AlarmeMsg(393363, "Gen Under Positive Sequence Volts Alarm", "Gen Under Positive Sequence Volts Alarm", "Gen Under Positive Sequence Volts Alarm"));
        lista.add(new AlarmeMsg(393364, "Gen Over Zero Sequence Volts Alarm", "Gen Over Zero Sequence Volts Alarm", "Gen Over Zero Sequence Volts Alarm"));
        lista.add(new AlarmeMsg(393365, "Mains decoupling high voltage stage 2", "Mains decoupling high voltage stage 2", "Mains decoupling high voltage stage 2"));
        lista.add(new AlarmeMsg(393366, "Mains decoupling low voltage stage 2", "Mains decoupling low voltage stage 2", "Mains decoupling low voltage stage 2"));
        lista.add(new AlarmeMsg(393367, "Mains decoupling high frequency stage 2", "Mains decoupling high frequency stage 2", "Mains decoupling high frequency stage 2"));
        lista.add(new AlarmeMsg(393368, "Mains decoupling low frequency stage 2", "Mains decoupling low frequency stage 2", "Mains decoupling low frequency stage 2"));
        // 393369 has no row; the block ends three rows later at 393372.
        lista.add(new AlarmeMsg(393370, "AVR Red Lamp", "AVR Red Lamp", "AVR Red Lamp"));
        lista.add(new AlarmeMsg(393371, "AVR Data Fail", "AVR Data Fail", "AVR Data Fail"));
        lista.add(new AlarmeMsg(393372, "Fault Ride Through event", "Fault Ride Through event", "Fault Ride Through event"));
        // Seventh and last block, with codes from 458753 to 458860. Its first rows repeat the
        // sixth block's texts at the same offsets (for example, "Emergency stop" at 393220 and
        // 458756), until the two blocks diverge further down.
        lista.add(new AlarmeMsg(458753, "Low coolant temperature", "Low coolant temperature", "Low coolant temperature"));
        lista.add(new AlarmeMsg(458754, "High coolant temperature", "High coolant temperature", "High coolant temperature"));
        lista.add(new AlarmeMsg(458755, "Low oil pressure", "Low oil pressure", "Low oil pressure"));
        lista.add(new AlarmeMsg(458756, "Emergency stop", "Emergency stop", "Emergency stop"));
        lista.add(new AlarmeMsg(458757, "Generator Over frequency", "Generator Over frequency", "Generator Over frequency"));
        lista.add(new AlarmeMsg(458758, "Generator Under frequency", "Generator Under frequency", "Generator Under frequency"));
        lista.add(new AlarmeMsg(458759, "Over speed", "Over speed", "Over speed"));
        lista.add(new AlarmeMsg(458760, "Under speed", "Under speed", "Under speed"));
        lista.add(new AlarmeMsg(458761, "Battery high voltage", "Battery high voltage", "Battery high voltage"));
        lista.add(new AlarmeMsg(458762, "Battery low voltage", "Battery low voltage", "Battery low voltage"));
        lista.add(new AlarmeMsg(458763, "Generator high voltage", "Generator high voltage", "Generator high voltage"));
        lista.add(new AlarmeMsg(458764, "Generator low voltage", "Generator low voltage", "Generator low voltage"));
        lista.add(new AlarmeMsg(458765, "Generator fail to close", "Generator fail to close", "Generator fail to close"));
        lista.add(new AlarmeMsg(458766, "Fail to stop", "Fail to stop", "Fail to stop"));
        lista.add(new AlarmeMsg(458767, "Fail to start", "Fail to start", "Fail to start"));
        lista.add(new AlarmeMsg(458768, "Charge alternator failure", "Charge alternator failure", "Charge alternator failure"));
        lista.add(new AlarmeMsg(458769, "Magnetic pick up open circuit", "Magnetic pick up open circuit", "Magnetic pick up open circuit"));
        lista.add(new AlarmeMsg(458770, "Loss of magnetic pick up", "Loss of magnetic pick up", "Loss of magnetic pick up"));
        lista.add(new AlarmeMsg(458771, "Oil pressure sender fault", "Oil pressure sender fault", "Oil pressure sender fault"));
        lista.add(new AlarmeMsg(458772, "Mains fail to close", "Mains fail to close", "Mains fail to close"));
        lista.add(new AlarmeMsg(458773, "CAN ECU Warning", "CAN ECU Warning", "CAN ECU Warning"));
        lista.add(new AlarmeMsg(458774, "Low fuel level", "Low fuel level", "Low fuel level"));
        lista.add(new AlarmeMsg(458775, "Calibration lost", "Calibration lost", "Calibration lost"));
        lista.add(new AlarmeMsg(458776, "Generator high current", "Generator high current", "Generator high current"));
        lista.add(new AlarmeMsg(458777, "High temperature switch", "High temperature switch", "High temperature switch"));
        lista.add(new AlarmeMsg(458778, "Low oil level switch", "Low oil level switch", "Low oil level switch"));
        lista.add(new AlarmeMsg(458779, "CAN ECU Data fail", "CAN ECU Data fail", "CAN ECU Data fail"));
        lista.add(new AlarmeMsg(458780, "CAN ECU Shutdown", "CAN ECU Shutdown", "CAN ECU Shutdown"));
        lista.add(new AlarmeMsg(458781, "Negative phase sequence current alarm", "Negative phase sequence current alarm", "Negative phase sequence current alarm"));
        lista.add(new AlarmeMsg(458782, "kW overload alarm", "kW overload alarm", "kW overload alarm"));
        lista.add(new AlarmeMsg(458783, "Expansion unit watchdog alarm", "Expansion unit watchdog alarm", "Expansion unit watchdog alarm"));
        lista.add(new AlarmeMsg(458784, "Low fuel level switch", "Low fuel level switch", "Low fuel level switch"));
        lista.add(new AlarmeMsg(458785, "Maintenance alarm", "Maintenance alarm", "Maintenance alarm"));
        lista.add(new AlarmeMsg(458786, "Auto Voltage Sense Fail", "Auto Voltage Sense Fail", "Auto Voltage Sense Fail"));
        lista.add(new AlarmeMsg(458787, "Generator phase rotation alarm", "Generator phase rotation alarm", "Generator phase rotation alarm"));
        lista.add(new AlarmeMsg(458788, "Earth fault trip alarm", "Earth fault trip alarm", "Earth fault trip alarm"));
        lista.add(new AlarmeMsg(458789, "Fuel usage stopped", "Fuel usage stopped", "Fuel usage stopped"));
        lista.add(new AlarmeMsg(458790, "Fuel usage running", "Fuel usage running", "Fuel usage running"));
        lista.add(new AlarmeMsg(458791, "Loading voltage alarm", "Loading voltage alarm", "Loading voltage alarm"));
        lista.add(new AlarmeMsg(458792, "Loading frequency alarm", "Loading frequency alarm", "Loading frequency alarm"));
        lista.add(new AlarmeMsg(458793, "Mains breaker failed to open", "Mains breaker failed to open", "Mains breaker failed to open"));
        lista.add(new AlarmeMsg(458794, "Generator breaker failed to open", "Generator breaker failed to open", "Generator breaker failed to open"));
        lista.add(new AlarmeMsg(458795, "Protections blocked", "Protections blocked", "Protections blocked"));
        lista.add(new AlarmeMsg(458796, "Protections disabled", "Protections disabled", "Protections disabled"));
        lista.add(new AlarmeMsg(458797, "Short circuit alarm", "Short circuit alarm", "Short circuit alarm"));
        lista.add(new AlarmeMsg(458798, "Generator reverse power alarm", "Generator reverse power alarm", "Generator reverse power alarm"));
        lista.add(new AlarmeMsg(458799, "Bus breaker failed to open", "Bus breaker failed to open", "Bus breaker failed to open"));
        lista.add(new AlarmeMsg(458800, "Bus breaker failed to close", "Bus breaker failed to close", "Bus breaker failed to close"));
        lista.add(new AlarmeMsg(458801, "Bus not live", "Bus not live", "Bus not live"));
        lista.add(new AlarmeMsg(458802, "Bus live", "Bus live", "Bus live"));
        lista.add(new AlarmeMsg(458803, "Failure to sync", "Failure to sync", "Failure to sync"));
        lista.add(new AlarmeMsg(458804, "Air flap closed alarm", "Air flap closed alarm", "Air flap closed alarm"));
        lista.add(new AlarmeMsg(458805, "MSC ID error", "MSC ID error", "MSC ID error"));
        lista.add(new AlarmeMsg(458806, "MSC data error", "MSC data error", "MSC data error"));
        lista.add(new AlarmeMsg(458807, "Priority selection error", "Priority selection error", "Priority selection error"));
        lista.add(new AlarmeMsg(458808, "Bus phase rotation", "Bus phase rotation", "Bus phase rotation"));
        lista.add(new AlarmeMsg(458809, "Bus high frequency", "Bus high frequency", "Bus high frequency"));
        lista.add(new AlarmeMsg(458810, "Bus low frequency", "Bus low frequency", "Bus low frequency"));
        lista.add(new AlarmeMsg(458811, "Bus high voltage", "Bus high voltage", "Bus high voltage"));
        lista.add(new AlarmeMsg(458812, "Bus low voltage", "Bus low voltage", "Bus low voltage"));
        lista.add(new AlarmeMsg(458813, "MSC old version units on the bus", "MSC old version units on the bus", "MSC old version units on the bus"));
        lista.add(new AlarmeMsg(458814, "MSC alarms inhibited", "MSC alarms inhibited", "MSC alarms inhibited"));
        lista.add(new AlarmeMsg(458815, "MSC too few sets", "MSC too few sets", "MSC too few sets"));
        lista.add(new AlarmeMsg(458816, "MSC failure", "MSC failure", "MSC failure"));
        lista.add(new AlarmeMsg(458817, "Out of sync", "Out of sync", "Out of sync"));
        lista.add(new AlarmeMsg(458818, "Insufficient capacity", "Insufficient capacity", "Insufficient capacity"));
        lista.add(new AlarmeMsg(458819, "Minimum sets not reached", "Minimum sets not reached", "Minimum sets not reached"));
        lista.add(new AlarmeMsg(458820, "Mains reverse power alarm/mains export alarm", "Mains reverse power alarm/mains export alarm", "Mains reverse power alarm/mains export alarm"));
        lista.add(new AlarmeMsg(458821, "Mains vector shift", "Mains vector shift", "Mains vector shift"));
        lista.add(new AlarmeMsg(458822, "Mains ROCOF", "Mains ROCOF", "Mains ROCOF"));
        lista.add(new AlarmeMsg(458823, "Loss of excitation", "Loss of excitation", "Loss of excitation"));
        lista.add(new AlarmeMsg(458824, "Alternative aux mains fail", "Alternative aux mains fail", "Alternative aux mains fail"));
        // These four rows use the texts without the "stage 1" suffix that the sixth block carries
        // at the same offsets (393289 to 393292), so the same offset in two blocks can produce
        // different wording.
        lista.add(new AlarmeMsg(458825, "Mains decoupling high voltage", "Mains decoupling high voltage", "Mains decoupling high voltage"));
        lista.add(new AlarmeMsg(458826, "Mains decoupling low voltage", "Mains decoupling low voltage", "Mains decoupling low voltage"));
        lista.add(new AlarmeMsg(458827, "Mains decoupling high frequency", "Mains decoupling high frequency", "Mains decoupling high frequency"));
        lista.add(new AlarmeMsg(458828, "Mains decoupling low frequency", "Mains decoupling low frequency", "Mains decoupling low frequency"));
        lista.add(new AlarmeMsg(458829, "AVR Max Trim Limit alarm", "AVR Max Trim Limit alarm", "AVR Max Trim Limit alarm"));
        lista.add(new AlarmeMsg(458830, "Mains phase rotation alarm identifier", "Mains phase rotation alarm identifier", "Mains phase rotation alarm identifier"));
        lista.add(new AlarmeMsg(458831, "Inlet Temperature", "Inlet Temperature", "Inlet Temperature"));
        lista.add(new AlarmeMsg(458832, "Mains decoupling combined alarm", "Mains decoupling combined alarm", "Mains decoupling combined alarm"));
        // 458833 and 458834 are absent; the block skips from 458832 to 458835.
        lista.add(new AlarmeMsg(458835, "Temperature sender open circuit alarm", "Temperature sender open circuit alarm", "Temperature sender open circuit alarm"));
        lista.add(new AlarmeMsg(458836, "High coolant temperature electrical trip alarm", "High coolant temperature electrical trip alarm", "High coolant temperature electrical trip alarm"));
        // 458837 to 458840 are absent, so the next row after 458836 is 458841.
        lista.add(new AlarmeMsg(458841, "Indication", "Indication", "Indication"));
        lista.add(new AlarmeMsg(458842, "ECU Malfunction", "ECU Malfunction", "ECU Malfunction"));
        lista.add(new AlarmeMsg(458843, "ECU Protect", "ECU Protect", "ECU Protect"));
        // 458844 has no row. Rows from here up to 458860 are again consecutive.
        lista.add(new AlarmeMsg(458845, "Aftertreatment Exhaust", "Aftertreatment Exhaust", "Aftertreatment Exhaust"));
        lista.add(new AlarmeMsg(458846, "Electrical Trip", "Electrical Trip", "Electrical Trip"));
        lista.add(new AlarmeMsg(458847, "ECU Amber", "ECU Amber", "ECU Amber"));
        lista.add(new AlarmeMsg(458848, "ECU Red", "ECU Red", "ECU Red"));
        lista.add(new AlarmeMsg(458849, "DC Total Watts Overload", "DC Total Watts Overload", "DC Total Watts Overload"));
        lista.add(new AlarmeMsg(458850, "ECU Cooler", "ECU Cooler", "ECU Cooler"));
        lista.add(new AlarmeMsg(458851, "ECU Heater", "ECU Heater", "ECU Heater"));
        lista.add(new AlarmeMsg(458852, "Water In Fuel", "Water In Fuel", "Water In Fuel"));
        lista.add(new AlarmeMsg(458853, "High Plant Battery Voltage", "High Plant Battery Voltage", "High Plant Battery Voltage"));
        lista.add(new AlarmeMsg(458854, "Low Plant Battery Voltage", "Low Plant Battery Voltage", "Low Plant Battery Voltage"));
        lista.add(new AlarmeMsg(458855, "Low Plant Battery Temperature", "Low Plant Battery Temperature", "Low Plant Battery Temperature"));
        lista.add(new AlarmeMsg(458856, "High Plant Battery Temperature", "High Plant Battery Temperature", "High Plant Battery Temperature"));
        lista.add(new AlarmeMsg(458857, "High Total DC Current", "High Total DC Current", "High Total DC Current"));
        lista.add(new AlarmeMsg(458858, "DC Load Over Current", "DC Load Over Current", "DC Load Over Current"));
        lista.add(new AlarmeMsg(458859, "DC Battery Over Current", "DC Battery Over Current", "DC Battery Over Current"));
        // Highest code in the table. Any value above 458860, or below 65537, falls outside every
        // block and finds no row.
        lista.add(new AlarmeMsg(458860, "Plant Battery Depth Of Discharge", "Plant Battery Depth Of Discharge", "Plant Battery Depth Of Discharge"));
        // Hands back the local list itself, not a copy. The static initializer stores it in lista,
        // and since getLista is private and called only there, the table is built once per class
        // load.
        return lista;
    }

    /**
     * Returns the alarm's key. A reader looks up an alarm by iterating lista and comparing this
     * value: for example, scanning for 65584 stops at the row whose getMsgPt is "Parada de
     * emergência" and whose getMsgEn is "Emergency stop". For a code with no row the scan ends
     * without a match, and what happens then is up to the caller.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the Portuguese-slot text exactly as stored. For rows from 196609 on, this is the
     * same string that getMsgEn returns. Choosing a language, and any fallback, is left to the
     * caller.
     */
    public String getMsgPt() {
        return msgPt;
    }

    /**
     * Returns the English text stored for the row; it is never null for table entries, since every
     * row passes a literal.
     */
    public String getMsgEn() {
        return msgEn;
    }

    /**
     * Returns the Spanish-slot text exactly as stored for the row; no translation or fallback
     * happens here. Like the other getters it returns the field's reference as it is.
     */
    public String getMsgEs() {
        return msgEs;
    }

}
