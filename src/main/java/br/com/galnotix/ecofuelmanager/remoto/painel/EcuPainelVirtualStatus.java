/*
 * Holds one snapshot of a remote panel's readings as plain mutable fields, one private field per
 * value plus a public getter and setter for each. The fields fall into five blocks, headed by the
 * command markers CMD_03, CMD_04, CMD_05, CMD_EFM_06 and CMD_EFM_07: mains and generator
 * electrical readings, clock, runtime and energy counters, engine sensors, ECU values, and
 * speed-control values. No method converts, validates or derives anything, so every value is read
 * back exactly as it was set. Because no field depends on another, setters can be called in any
 * order and any subset can be filled in.
 */
package br.com.galnotix.ecofuelmanager.remoto.painel;

/**
 * Each new instance starts with every reading at 0, except ecuConnected and speedConnected, which
 * start at 32. A 0 read back from most getters therefore looks the same whether the panel reported
 * 0 or the setter was never called.
 */
public class EcuPainelVirtualStatus extends EcuPainelVirtualStatusBase {

    //CMD_03
    private int gensetActualLoadLevelPercentKw      = 0;
    /**
     * Stored apart from the actual load level above; no method here compares the two or limits
     * either to a percentage range, so a value such as 120 or -5 is kept as given.
     */
    private int gensetConfiguredLoadLevelPercentKw  = 0;
    /**
     * Held as an int with no scaling applied here; whatever unit or multiplier the caller uses
     * when it calls setMainsFrequency is what getMainsFrequency returns.
     */
    private int mainsFrequency                      = 0; //MAINS FREQUENCY (Hz)
    private int mainsPowerFactorL1                  = 0; //MAINS POWER FACTOR L1
    private int mainsPowerFactorL2                  = 0; //MAINS POWER FACTOR L2
    private int mainsPowerFactorL3                  = 0; //MAINS POWER FACTOR L3
    /**
     * The total power factor is its own field and is not computed from L1, L2 and L3, so setting
     * the three phases leaves this value unchanged until its own setter is called.
     */
    private int mainsPowerFactorTOTAL               = 0; //MAINS POWER FACTOR TOTAL
    /**
     * Voltages use long while currents and power factors use int; a long can hold readings above
     * 2,147,483,647 that an int would not.
     */
    private long mainsVoltageL1_L2                  = 0; //MAINS VOLTAGE L1_L2 (V)
    private long mainsVoltageL2_L3                  = 0; //MAINS VOLTAGE L2_L3 (V)
    private long mainsVoltageL3_L1                  = 0; //MAINS VOLTAGE L3_L1 (V)
    private long mainsVoltageL1_N                   = 0; //MAINS VOLTAGE L1_N (V)
    private long mainsVoltageL2_N                   = 0; //MAINS VOLTAGE L2_N (V)
    private long mainsVoltageL3_N                   = 0; //MAINS VOLTAGE L3_N (V)
    /**
     * Currents are int, so a caller that holds a long reading must cast it, and a cast keeps only
     * the low 32 bits: (int) 3_000_000_000L becomes -1,294,967,296.
     */
    private int mainsCurrentL1                      = 0; //MAINS CURRENT L1 (A)
    private int mainsCurrentL2                      = 0; //MAINS CURRENT L2 (A)
    private int mainsCurrentL3                      = 0; //MAINS CURRENT L3 (A)
    private long mainsActivePowerL1                 = 0; //MAINS ACTIVE POWER L1 (W)
    private long mainsActivePowerL2                 = 0; //MAINS ACTIVE POWER L2 (W)
    private long mainsActivePowerL3                 = 0; //MAINS ACTIVE POWER L3 (W)
    /**
     * Like every TOTAL field, this is set on its own; if L1 = 1000, L2 = 1000 and L3 = 1000 are
     * set, the total still reads 0 until setMainsActivePowerTOTAL is called.
     */
    private long mainsActivePowerTOTAL              = 0; //MAINS ACTIVE POWER TOTAL (W)
    private long mainsReactivePowerL1               = 0; //MAINS REACTIVE POWER L1 (W)
    private long mainsReactivePowerL2               = 0; //MAINS REACTIVE POWER L2 (W)
    private long mainsReactivePowerL3               = 0; //MAINS REACTIVE POWER L3 (W)
    /**
     * The reactive total is also independent of the per-phase reactive fields; nothing here checks
     * that it matches their sum.
     */
    private long mainsReactivePowerTOTAL            = 0; //MAINS REACTIVE POWER TOTAL (W)
    private long mainsApparentPowerL1               = 0; //MAINS APPARENT POWER L1 (W)
    private long mainsApparentPowerL2               = 0; //MAINS APPARENT POWER L2 (W)
    private long mainsApparentPowerL3               = 0; //MAINS APPARENT POWER L3 (W)
    /**
     * The apparent total is independent too, and nothing ties it to the active or reactive totals.
     */
    private long mainsApparentPowerTOTAL            = 0; //MAINS APPARENT POWER TOTAL (W)

    /**
     * The generator block has the same fields, in the same order and with the same int and long
     * widths, as the mains block, plus a current average that the mains side lacks.
     */
    private int generatorFrequency                  = 0; //GENERATOR FREQUENCY (Hz)
    private int generatorPowerFactorL1              = 0; //GENERATOR POWER FACTOR L1
    private int generatorPowerFactorL2              = 0; //GENERATOR POWER FACTOR L2
    private int generatorPowerFactorL3              = 0; //GENERATOR POWER FACTOR L3
    private int generatorPowerFactorTOTAL           = 0; //GENERATOR POWER FACTOR TOTAL
    private long generatorVoltageL1_L2              = 0; //GENERATOR VOLTAGE L1_L2 (V)
    private long generatorVoltageL2_L3              = 0; //GENERATOR VOLTAGE L2_L3 (V)
    private long generatorVoltageL3_L1              = 0; //GENERATOR VOLTAGE L3_L1 (V)
    private long generatorVoltageL1_N               = 0; //GENERATOR VOLTAGE L1_N (V)
    private long generatorVoltageL2_N               = 0; //GENERATOR VOLTAGE L2_N (V)
    private long generatorVoltageL3_N               = 0; //GENERATOR VOLTAGE L3_N (V)
    private int generatorCurrentL1                  = 0; //GENERATOR CURRENT L1 (A)
    private int generatorCurrentL2                  = 0; //GENERATOR CURRENT L2 (A)
    private int generatorCurrentL3                  = 0; //GENERATOR CURRENT L3 (A)
    /**
     * The average is a stored value, not worked out from the three phase currents; with L1 = 10,
     * L2 = 20 and L3 = 30 it still reads 0 until setGeneratorCurrentAverage(20) or another value
     * is called.
     */
    private int generatorCurrentAverage             = 0; //GENERATOR CURRENT AVERAGE (A)
    private long generatorActivePowerL1             = 0; //GENERATOR ACTIVE POWER L1 (W)
    private long generatorActivePowerL2             = 0; //GENERATOR ACTIVE POWER L2 (W)
    private long generatorActivePowerL3             = 0; //GENERATOR ACTIVE POWER L3 (W)
    /**
     * The generator active total is set separately from its phases, in the same way as the mains
     * totals.
     */
    private long generatorActivePowerTOTAL          = 0; //GENERATOR ACTIVE POWER TOTAL (W)
    private long generatorReactivePowerL1           = 0; //GENERATOR REACTIVE POWER L1 (W)
    private long generatorReactivePowerL2           = 0; //GENERATOR REACTIVE POWER L2 (W)
    private long generatorReactivePowerL3           = 0; //GENERATOR REACTIVE POWER L3 (W)
    /**
     * No relation between the generator reactive total and its phase values is enforced.
     */
    private long generatorReactivePowerTOTAL        = 0; //GENERATOR REACTIVE POWER TOTAL (W)
    private long generatorApparentPowerL1           = 0; //GENERATOR APPARENT POWER L1 (W)
    private long generatorApparentPowerL2           = 0; //GENERATOR APPARENT POWER L2 (W)
    private long generatorApparentPowerL3           = 0; //GENERATOR APPARENT POWER L3 (W)
    /**
     * The generator apparent total is stored as given, with no link to the other power fields.
     */
    private long generatorApparentPowerTOTAL        = 0; //GENERATOR APPARENT POWER TOTAL (W)

    //CMD_04
    private long panelClockTimestampSeconds         = 0; //PAINEL CLOCK TIMESTAMP (seconds)
    /**
     * A long, so a runtime count in seconds can grow past the int limit of 2,147,483,647 without
     * wrapping.
     */
    private long generatorEngineRuntimeSeconds      = 0; //GENERATOR ENGINE RUNTIME (seconds)

    /**
     * The positive and negative active-energy counters are kept in two fields and no net value is
     * computed here; a caller that needs the difference must subtract the two getter results
     * itself.
     */
    private long generatorActiveEnergyCounter       = 0; //GENERATOR ACTIVE ENERGY COUNTER (W) POSITIVE
    /**
     * Like its positive pair, this is a long and is returned exactly as it was last set.
     */
    private long generatorActiveEnergyCounterNegative= 0; //GENERATOR ACTIVE ENERGY COUNTER (W) NEGATIVE
    /**
     * Only one reactive counter exists, with no positive and negative split like the active
     * counters above.
     */
    private long generatorReactiveEnergyCounter     = 0; //GENERATOR REACTIVE ENERGY COUNTER (W)
    private long generatorApparentEnergyCounter     = 0; //GENERATOR APPARENT ENERGY COUNTER (W)

    /**
     * Kept as a raw int; this class maps no code to any text, so any meaning is applied by whoever
     * reads getPanelMessage.
     */
    private int panelMessage                        = 0; //PANEL MESSAGE
    /**
     * The three reserved fields are carried through as longs with no meaning or use given in this
     * class.
     */
    private long panelReserved1                     = 0; //PANEL RESERVED 1
    private long panelReserved2                     = 0; //PANEL RESERVED 2
    private long panelReserved3                     = 0; //PANEL RESERVED 3


    // CMD_05
    private int engineOilPressure                   = 0; //ENGINE OIL PRESSURE (PSI)
    /**
     * Engine sensor values in this block are plain ints, so a reading with a fraction must be
     * scaled or rounded by the caller before it is stored.
     */
    private int engineOilTemperature                = 0; //ENGINE OIL TEMPERATURE (ºC)
    private int engineOilLevel                      = 0; //ENGINE OIL LEVEL (%)
    /**
     * This engine coolant temperature is separate from ecuCoolantTemperatura in the ECU block; the
     * two are never synchronized, so they can differ.
     */
    private int engineCoolantTemperature            = 0; //ENGINE COOLANT TEMPERATURE (ºC)
    private int engineCoolantLevel                  = 0; //ENGINE COOLANT LEVEL (%)
    private int engineFuelLevel                     = 0; //ENGINE FUEL LEVEL (%)
    private int engineChargeAlternatorVoltage       = 0; //ENGINE CHARGE ALTERNATOR VOLTAGE (V)
    /**
     * Battery voltage appears three times: here, as ecuBatteryVoltage and as speedBatteryVoltage.
     * Each has its own setter, and none copies from another.
     */
    private int engineBatteryVoltage                = 0; //ENGINE BATTERY VOLTAGE (V)
    /**
     * Engine speed is likewise kept three times, in engineSpeedRpm, ecuRpm and speedRpm, with no
     * field derived from another.
     */
    private int engineSpeedRpm                      = 0; //ENGINE SPEED RPM

    /** CMD_EFM_06 **/
    private int ecuPacketType                       = 0; //ECU PACKET TYPE
    /**
     * Starts at 32 instead of 0, as does speedConnected in the next block. A fresh instance
     * therefore reports 32 for both connection fields until setEcuConnected or setSpeedConnected
     * replaces that value.
     */
    private int ecuConnected                        = 32; //ECU CONNECTED
    /**
     * Objective and position are stored side by side with no comparison or error value computed
     * from them here.
     */
    private int ecuTrimvalveObjetive                = 0; //ECU TRIMVALVE OBJETIVE
    private int ecuTrimvalvePosition                = 0; //ECU TRIMVALVE POSITION
    private int ecuTrimvalveCurrent                 = 0; //ECU TRIMVALVE CURRENT
    private int ecuLambdaObjetive                   = 0; //ECU LAMBDA OBJETIVE
    private int ecuLambdaPosition                   = 0; //ECU LAMBDA POSITION
    /**
     * Lambda status is a raw int, like panelMessage; this class gives none of its values a
     * meaning.
     */
    private int ecuLambdaStatus                     = 0; //ECU LAMBDA STATUS
    private int ecuEgt                              = 0; //ECU EGT
    private int ecuCoolantTemperatura               = 0; //ECU ENGINE COOLANT TEMPERATURA
    private int ecuCoolantLevel                     = 0; //ECU ENGINE COOLANT LEVEL
    private int ecuIntakeAirTemperatura             = 0; //ECU ENGINE INTAKEAIR TEMPERATURA
    private int ecuManifoldAbsolutePressure         = 0; //ECU MANIFOLD ABSOLUTE PRESSURE
    /**
     * The ECU oil pressure is independent of engineOilPressure in the CMD_05 block, and the two
     * can hold different values.
     */
    private int ecuOilPressure                      = 0; //ECU ENGINE OIL PRESSURE
    private int ecuBatteryVoltage                   = 0; //ECU ENGINE BATTERY VOLTAGE
    /**
     * The ECU's own engine speed is set only through setEcuRpm and is not taken from
     * engineSpeedRpm.
     */
    private int ecuRpm                              = 0; //ECU ENGINE RPM
    private int ecuIgnitionAdvance                  = 0; //ECU IGNITION ADVANCE

    /** CMD_EFM_07 **/
    private int speedConnected                      = 32; //SPEED CONNECTED
    /**
     * As in the ECU block, objective, position and current for the valve are each stored raw and
     * are never checked against each other.
     */
    private int speedSpeedvalveObjetive             = 0; //SPEED SPEEDVALVE OBJETIVE
    private int speedSpeedvalvePosition             = 0; //SPEED SPEEDVALVE POSITION
    private int speedSpeedvalveCurrent              = 0; //SPEED SPEEDVALVE CURRENT
    private int speedRpmAdjust                      = 0; //SPEED RPM ADJUST
    /**
     * The RPM objective and the RPM adjust value above are separate fields; no target speed is
     * combined or computed from them here.
     */
    private int speedRpmObjetive                    = 0; //SPEED RPM OBJETIVE
    private int speedGovernorBias                   = 0; //SPEED GOVERNOR BIAS
    private int speedIdle                           = 0; //SPEED IDLE
    private int speedBatteryVoltage                 = 0; //SPEED BATTERY VOLTAGE
    /**
     * Unlike the fields around it, this one has no unit note; it is an int that starts at 0 and
     * changes only through setSpeedRpm.
     */
    private int speedRpm                            = 0;



    /**
     * Returns the stored percentage directly; if the setter was never called the result is 0, not
     * a marker for a missing value.
     */
    public int getGensetActualLoadLevelPercentKw() {
        return gensetActualLoadLevelPercentKw;
    }

    /**
     * Assigns without checks, so percentages outside 0 to 100 are kept as passed.
     */
    public void setGensetActualLoadLevelPercentKw(int gensetActualLoadLevelPercentKw) {
        this.gensetActualLoadLevelPercentKw = gensetActualLoadLevelPercentKw;
    }

    public int getGensetConfiguredLoadLevelPercentKw() {
        return gensetConfiguredLoadLevelPercentKw;
    }

    public void setGensetConfiguredLoadLevelPercentKw(int gensetConfiguredLoadLevelPercentKw) {
        this.gensetConfiguredLoadLevelPercentKw = gensetConfiguredLoadLevelPercentKw;
    }

    public int getMainsFrequency() {
        return mainsFrequency;
    }

    /**
     * Any int is accepted, including 0 and negatives; setMainsFrequency(-5) makes
     * getMainsFrequency return -5.
     */
    public void setMainsFrequency(int mainsFrequency) {
        this.mainsFrequency = mainsFrequency;
    }

    public int getMainsPowerFactorL1() {
        return mainsPowerFactorL1;
    }

    public void setMainsPowerFactorL1(int mainsPowerFactorL1) {
        this.mainsPowerFactorL1 = mainsPowerFactorL1;
    }

    public int getMainsPowerFactorL2() {
        return mainsPowerFactorL2;
    }

    public void setMainsPowerFactorL2(int mainsPowerFactorL2) {
        this.mainsPowerFactorL2 = mainsPowerFactorL2;
    }

    public int getMainsPowerFactorL3() {
        return mainsPowerFactorL3;
    }

    public void setMainsPowerFactorL3(int mainsPowerFactorL3) {
        this.mainsPowerFactorL3 = mainsPowerFactorL3;
    }

    public int getMainsPowerFactorTOTAL() {
        return mainsPowerFactorTOTAL;
    }

    /**
     * Updating this total does not change the per-phase power factors, and setting those phases
     * does not change it.
     */
    public void setMainsPowerFactorTOTAL(int mainsPowerFactorTOTAL) {
        this.mainsPowerFactorTOTAL = mainsPowerFactorTOTAL;
    }

    public long getMainsVoltageL1_L2() {
        return mainsVoltageL1_L2;
    }

    /**
     * Takes a long, so an int argument widens automatically with no loss; only setters that take
     * an int need a cast from a long.
     */
    public void setMainsVoltageL1_L2(long mainsVoltageL1_L2) {
        this.mainsVoltageL1_L2 = mainsVoltageL1_L2;
    }

    public long getMainsVoltageL2_L3() {
        return mainsVoltageL2_L3;
    }

    public void setMainsVoltageL2_L3(long mainsVoltageL2_L3) {
        this.mainsVoltageL2_L3 = mainsVoltageL2_L3;
    }

    public long getMainsVoltageL3_L1() {
        return mainsVoltageL3_L1;
    }

    public void setMainsVoltageL3_L1(long mainsVoltageL3_L1) {
        this.mainsVoltageL3_L1 = mainsVoltageL3_L1;
    }

    public long getMainsVoltageL1_N() {
        return mainsVoltageL1_N;
    }

    public void setMainsVoltageL1_N(long mainsVoltageL1_N) {
        this.mainsVoltageL1_N = mainsVoltageL1_N;
    }

    public long getMainsVoltageL2_N() {
        return mainsVoltageL2_N;
    }

    public void setMainsVoltageL2_N(long mainsVoltageL2_N) {
        this.mainsVoltageL2_N = mainsVoltageL2_N;
    }

    public long getMainsVoltageL3_N() {
        return mainsVoltageL3_N;
    }

    public void setMainsVoltageL3_N(long mainsVoltageL3_N) {
        this.mainsVoltageL3_N = mainsVoltageL3_N;
    }

    public int getMainsCurrentL1() {
        return mainsCurrentL1;
    }

    /**
     * Takes an int; a long reading must be cast by the caller, and the cast wraps instead of
     * failing when the value is above the int range.
     */
    public void setMainsCurrentL1(int mainsCurrentL1) {
        this.mainsCurrentL1 = mainsCurrentL1;
    }

    public int getMainsCurrentL2() {
        return mainsCurrentL2;
    }

    public void setMainsCurrentL2(int mainsCurrentL2) {
        this.mainsCurrentL2 = mainsCurrentL2;
    }

    public int getMainsCurrentL3() {
        return mainsCurrentL3;
    }

    public void setMainsCurrentL3(int mainsCurrentL3) {
        this.mainsCurrentL3 = mainsCurrentL3;
    }

    public long getMainsActivePowerL1() {
        return mainsActivePowerL1;
    }

    public void setMainsActivePowerL1(long mainsActivePowerL1) {
        this.mainsActivePowerL1 = mainsActivePowerL1;
    }

    public long getMainsActivePowerL2() {
        return mainsActivePowerL2;
    }

    public void setMainsActivePowerL2(long mainsActivePowerL2) {
        this.mainsActivePowerL2 = mainsActivePowerL2;
    }

    public long getMainsActivePowerL3() {
        return mainsActivePowerL3;
    }

    public void setMainsActivePowerL3(long mainsActivePowerL3) {
        this.mainsActivePowerL3 = mainsActivePowerL3;
    }

    public long getMainsActivePowerTOTAL() {
        return mainsActivePowerTOTAL;
    }

    /**
     * Overwrites only the total; the three phase fields keep their own values.
     */
    public void setMainsActivePowerTOTAL(long mainsActivePowerTOTAL) {
        this.mainsActivePowerTOTAL = mainsActivePowerTOTAL;
    }

    public long getMainsReactivePowerL1() {
        return mainsReactivePowerL1;
    }

    public void setMainsReactivePowerL1(long mainsReactivePowerL1) {
        this.mainsReactivePowerL1 = mainsReactivePowerL1;
    }

    public long getMainsReactivePowerL2() {
        return mainsReactivePowerL2;
    }

    public void setMainsReactivePowerL2(long mainsReactivePowerL2) {
        this.mainsReactivePowerL2 = mainsReactivePowerL2;
    }

    public long getMainsReactivePowerL3() {
        return mainsReactivePowerL3;
    }

    public void setMainsReactivePowerL3(long mainsReactivePowerL3) {
        this.mainsReactivePowerL3 = mainsReactivePowerL3;
    }

    public long getMainsReactivePowerTOTAL() {
        return mainsReactivePowerTOTAL;
    }

    public void setMainsReactivePowerTOTAL(long mainsReactivePowerTOTAL) {
        this.mainsReactivePowerTOTAL = mainsReactivePowerTOTAL;
    }

    public long getMainsApparentPowerL1() {
        return mainsApparentPowerL1;
    }

    public void setMainsApparentPowerL1(long mainsApparentPowerL1) {
        this.mainsApparentPowerL1 = mainsApparentPowerL1;
    }

    public long getMainsApparentPowerL2() {
        return mainsApparentPowerL2;
    }

    public void setMainsApparentPowerL2(long mainsApparentPowerL2) {
        this.mainsApparentPowerL2 = mainsApparentPowerL2;
    }

    public long getMainsApparentPowerL3() {
        return mainsApparentPowerL3;
    }

    public void setMainsApparentPowerL3(long mainsApparentPowerL3) {
        this.mainsApparentPowerL3 = mainsApparentPowerL3;
    }

    public long getMainsApparentPowerTOTAL() {
        return mainsApparentPowerTOTAL;
    }

    public void setMainsApparentPowerTOTAL(long mainsApparentPowerTOTAL) {
        this.mainsApparentPowerTOTAL = mainsApparentPowerTOTAL;
    }

    /**
     * Reads the generator frequency field, which is separate from mainsFrequency; the two are
     * never compared here.
     */
    public int getGeneratorFrequency() {
        return generatorFrequency;
    }

    public void setGeneratorFrequency(int generatorFrequency) {
        this.generatorFrequency = generatorFrequency;
    }

    public int getGeneratorPowerFactorL1() {
        return generatorPowerFactorL1;
    }

    public void setGeneratorPowerFactorL1(int generatorPowerFactorL1) {
        this.generatorPowerFactorL1 = generatorPowerFactorL1;
    }

    public int getGeneratorPowerFactorL2() {
        return generatorPowerFactorL2;
    }

    public void setGeneratorPowerFactorL2(int generatorPowerFactorL2) {
        this.generatorPowerFactorL2 = generatorPowerFactorL2;
    }

    public int getGeneratorPowerFactorL3() {
        return generatorPowerFactorL3;
    }

    public void setGeneratorPowerFactorL3(int generatorPowerFactorL3) {
        this.generatorPowerFactorL3 = generatorPowerFactorL3;
    }

    public int getGeneratorPowerFactorTOTAL() {
        return generatorPowerFactorTOTAL;
    }

    public void setGeneratorPowerFactorTOTAL(int generatorPowerFactorTOTAL) {
        this.generatorPowerFactorTOTAL = generatorPowerFactorTOTAL;
    }

    public long getGeneratorVoltageL1_L2() {
        return generatorVoltageL1_L2;
    }

    public void setGeneratorVoltageL1_L2(long generatorVoltageL1_L2) {
        this.generatorVoltageL1_L2 = generatorVoltageL1_L2;
    }

    public long getGeneratorVoltageL2_L3() {
        return generatorVoltageL2_L3;
    }

    public void setGeneratorVoltageL2_L3(long generatorVoltageL2_L3) {
        this.generatorVoltageL2_L3 = generatorVoltageL2_L3;
    }

    public long getGeneratorVoltageL3_L1() {
        return generatorVoltageL3_L1;
    }

    public void setGeneratorVoltageL3_L1(long generatorVoltageL3_L1) {
        this.generatorVoltageL3_L1 = generatorVoltageL3_L1;
    }

    public long getGeneratorVoltageL1_N() {
        return generatorVoltageL1_N;
    }

    public void setGeneratorVoltageL1_N(long generatorVoltageL1_N) {
        this.generatorVoltageL1_N = generatorVoltageL1_N;
    }

    public long getGeneratorVoltageL2_N() {
        return generatorVoltageL2_N;
    }

    public void setGeneratorVoltageL2_N(long generatorVoltageL2_N) {
        this.generatorVoltageL2_N = generatorVoltageL2_N;
    }

    public long getGeneratorVoltageL3_N() {
        return generatorVoltageL3_N;
    }

    public void setGeneratorVoltageL3_N(long generatorVoltageL3_N) {
        this.generatorVoltageL3_N = generatorVoltageL3_N;
    }

    public int getGeneratorCurrentL1() {
        return generatorCurrentL1;
    }

    public void setGeneratorCurrentL1(int generatorCurrentL1) {
        this.generatorCurrentL1 = generatorCurrentL1;
    }

    public int getGeneratorCurrentL2() {
        return generatorCurrentL2;
    }

    public void setGeneratorCurrentL2(int generatorCurrentL2) {
        this.generatorCurrentL2 = generatorCurrentL2;
    }

    public int getGeneratorCurrentL3() {
        return generatorCurrentL3;
    }

    public void setGeneratorCurrentL3(int generatorCurrentL3) {
        this.generatorCurrentL3 = generatorCurrentL3;
    }

    /**
     * Returns the last value passed to setGeneratorCurrentAverage, or 0, and never the mean of the
     * three phase currents.
     */
    public int getGeneratorCurrentAverage() {
        return generatorCurrentAverage;
    }

    /**
     * Must be called separately after the phase currents are set if a caller wants the average to
     * match them.
     */
    public void setGeneratorCurrentAverage(int generatorCurrentAverage) {
        this.generatorCurrentAverage = generatorCurrentAverage;
    }

    public long getGeneratorActivePowerL1() {
        return generatorActivePowerL1;
    }

    public void setGeneratorActivePowerL1(long generatorActivePowerL1) {
        this.generatorActivePowerL1 = generatorActivePowerL1;
    }

    public long getGeneratorActivePowerL2() {
        return generatorActivePowerL2;
    }

    public void setGeneratorActivePowerL2(long generatorActivePowerL2) {
        this.generatorActivePowerL2 = generatorActivePowerL2;
    }

    public long getGeneratorActivePowerL3() {
        return generatorActivePowerL3;
    }

    public void setGeneratorActivePowerL3(long generatorActivePowerL3) {
        this.generatorActivePowerL3 = generatorActivePowerL3;
    }

    public long getGeneratorActivePowerTOTAL() {
        return generatorActivePowerTOTAL;
    }

    /**
     * Overwrites only the generator active total; the generator phase fields are left as they
     * were.
     */
    public void setGeneratorActivePowerTOTAL(long generatorActivePowerTOTAL) {
        this.generatorActivePowerTOTAL = generatorActivePowerTOTAL;
    }

    public long getGeneratorReactivePowerL1() {
        return generatorReactivePowerL1;
    }

    public void setGeneratorReactivePowerL1(long generatorReactivePowerL1) {
        this.generatorReactivePowerL1 = generatorReactivePowerL1;
    }

    public long getGeneratorReactivePowerL2() {
        return generatorReactivePowerL2;
    }

    public void setGeneratorReactivePowerL2(long generatorReactivePowerL2) {
        this.generatorReactivePowerL2 = generatorReactivePowerL2;
    }

    public long getGeneratorReactivePowerL3() {
        return generatorReactivePowerL3;
    }

    public void setGeneratorReactivePowerL3(long generatorReactivePowerL3) {
        this.generatorReactivePowerL3 = generatorReactivePowerL3;
    }

    public long getGeneratorReactivePowerTOTAL() {
        return generatorReactivePowerTOTAL;
    }

    public void setGeneratorReactivePowerTOTAL(long generatorReactivePowerTOTAL) {
        this.generatorReactivePowerTOTAL = generatorReactivePowerTOTAL;
    }

    public long getGeneratorApparentPowerL1() {
        return generatorApparentPowerL1;
    }

    public void setGeneratorApparentPowerL1(long generatorApparentPowerL1) {
        this.generatorApparentPowerL1 = generatorApparentPowerL1;
    }

    public long getGeneratorApparentPowerL2() {
        return generatorApparentPowerL2;
    }

    public void setGeneratorApparentPowerL2(long generatorApparentPowerL2) {
        this.generatorApparentPowerL2 = generatorApparentPowerL2;
    }

    public long getGeneratorApparentPowerL3() {
        return generatorApparentPowerL3;
    }

    public void setGeneratorApparentPowerL3(long generatorApparentPowerL3) {
        this.generatorApparentPowerL3 = generatorApparentPowerL3;
    }

    public long getGeneratorApparentPowerTOTAL() {
        return generatorApparentPowerTOTAL;
    }

    public void setGeneratorApparentPowerTOTAL(long generatorApparentPowerTOTAL) {
        this.generatorApparentPowerTOTAL = generatorApparentPowerTOTAL;
    }

    /**
     * Returns the stored seconds count as a long without turning it into a date or time object.
     */
    public long getPanelClockTimestampSeconds() {
        return panelClockTimestampSeconds;
    }

    /**
     * Any long is stored, including 0 and negative values; nothing here checks that the clock
     * moves forward between calls.
     */
    public void setPanelClockTimestampSeconds(long panelClockTimestampSeconds) {
        this.panelClockTimestampSeconds = panelClockTimestampSeconds;
    }

    public long getGeneratorEngineRuntimeSeconds() {
        return generatorEngineRuntimeSeconds;
    }

    /**
     * Replaces the runtime outright; a new value lower than the old one is kept, because nothing
     * here accumulates or compares values.
     */
    public void setGeneratorEngineRuntimeSeconds(long generatorEngineRuntimeSeconds) {
        this.generatorEngineRuntimeSeconds = generatorEngineRuntimeSeconds;
    }

    public long getGeneratorActiveEnergyCounter() {
        return generatorActiveEnergyCounter;
    }

    /**
     * Replaces the positive counter in full instead of adding to it, so a caller must pass the
     * running total and not a delta.
     */
    public void setGeneratorActiveEnergyCounter(long generatorActiveEnergyCounter) {
        this.generatorActiveEnergyCounter = generatorActiveEnergyCounter;
    }

    public long getGeneratorActiveEnergyCounterNegative() {
        return generatorActiveEnergyCounterNegative;
    }

    /**
     * Sets only the negative counter; the positive counter is unaffected.
     */
    public void setGeneratorActiveEnergyCounterNegative(long generatorActiveEnergyCounterNegative) {
        this.generatorActiveEnergyCounterNegative = generatorActiveEnergyCounterNegative;
    }

    public long getGeneratorReactiveEnergyCounter() {
        return generatorReactiveEnergyCounter;
    }

    public void setGeneratorReactiveEnergyCounter(long generatorReactiveEnergyCounter) {
        this.generatorReactiveEnergyCounter = generatorReactiveEnergyCounter;
    }

    public long getGeneratorApparentEnergyCounter() {
        return generatorApparentEnergyCounter;
    }

    public void setGeneratorApparentEnergyCounter(long generatorApparentEnergyCounter) {
        this.generatorApparentEnergyCounter = generatorApparentEnergyCounter;
    }

    /**
     * Returns the raw message code as stored, 0 if it was never set.
     */
    public int getPanelMessage() {
        return panelMessage;
    }

    public void setPanelMessage(int panelMessage) {
        this.panelMessage = panelMessage;
    }

    public long getPanelReserved1() {
        return panelReserved1;
    }

    /**
     * Reserved values are stored like every other field, with no effect on any other field.
     */
    public void setPanelReserved1(long panelReserved1) {
        this.panelReserved1 = panelReserved1;
    }

    public long getPanelReserved2() {
        return panelReserved2;
    }

    public void setPanelReserved2(long panelReserved2) {
        this.panelReserved2 = panelReserved2;
    }

    public long getPanelReserved3() {
        return panelReserved3;
    }

    public void setPanelReserved3(long panelReserved3) {
        this.panelReserved3 = panelReserved3;
    }

    /**
     * Returns the CMD_05 oil pressure, not the ECU copy held in ecuOilPressure.
     */
    public int getEngineOilPressure() {
        return engineOilPressure;
    }

    public void setEngineOilPressure(int engineOilPressure) {
        this.engineOilPressure = engineOilPressure;
    }

    public int getEngineOilTemperature() {
        return engineOilTemperature;
    }

    public void setEngineOilTemperature(int engineOilTemperature) {
        this.engineOilTemperature = engineOilTemperature;
    }

    public int getEngineOilLevel() {
        return engineOilLevel;
    }

    public void setEngineOilLevel(int engineOilLevel) {
        this.engineOilLevel = engineOilLevel;
    }

    public int getEngineCoolantTemperature() {
        return engineCoolantTemperature;
    }

    public void setEngineCoolantTemperature(int engineCoolantTemperature) {
        this.engineCoolantTemperature = engineCoolantTemperature;
    }

    public int getEngineCoolantLevel() {
        return engineCoolantLevel;
    }

    public void setEngineCoolantLevel(int engineCoolantLevel) {
        this.engineCoolantLevel = engineCoolantLevel;
    }

    public int getEngineFuelLevel() {
        return engineFuelLevel;
    }

    public void setEngineFuelLevel(int engineFuelLevel) {
        this.engineFuelLevel = engineFuelLevel;
    }

    public int getEngineChargeAlternatorVoltage() {
        return engineChargeAlternatorVoltage;
    }

    public void setEngineChargeAlternatorVoltage(int engineChargeAlternatorVoltage) {
        this.engineChargeAlternatorVoltage = engineChargeAlternatorVoltage;
    }

    /**
     * Returns only the CMD_05 battery voltage; getEcuBatteryVoltage and getSpeedBatteryVoltage
     * read their own fields.
     */
    public int getEngineBatteryVoltage() {
        return engineBatteryVoltage;
    }

    public void setEngineBatteryVoltage(int engineBatteryVoltage) {
        this.engineBatteryVoltage = engineBatteryVoltage;
    }

    public int getEngineSpeedRpm() {
        return engineSpeedRpm;
    }

    /**
     * Setting this speed leaves ecuRpm and speedRpm unchanged.
     */
    public void setEngineSpeedRpm(int engineSpeedRpm) {
        this.engineSpeedRpm = engineSpeedRpm;
    }

    public int getEcuPacketType() {
        return ecuPacketType;
    }

    /**
     * The packet type is stored as a plain int, and its value changes how no other field is stored
     * or read.
     */
    public void setEcuPacketType(int ecuPacketType) {
        this.ecuPacketType = ecuPacketType;
    }

    /**
     * Returns 32 on a fresh instance because of the field's starting value, not 0 as most other
     * getters do.
     */
    public int getEcuConnected() {
        return ecuConnected;
    }

    /**
     * Replaces the starting 32 with any int given, and no range or set of allowed values is
     * checked.
     */
    public void setEcuConnected(int ecuConnected) {
        this.ecuConnected = ecuConnected;
    }

    public int getEcuTrimvalveObjetive() {
        return ecuTrimvalveObjetive;
    }

    /**
     * Objective and position are set by separate calls, so between the two calls a reader may see
     * a new objective next to an old position.
     */
    public void setEcuTrimvalveObjetive(int ecuTrimvalveObjetive) {
        this.ecuTrimvalveObjetive = ecuTrimvalveObjetive;
    }

    public int getEcuTrimvalvePosition() {
        return ecuTrimvalvePosition;
    }

    public void setEcuTrimvalvePosition(int ecuTrimvalvePosition) {
        this.ecuTrimvalvePosition = ecuTrimvalvePosition;
    }

    public int getEcuTrimvalveCurrent() {
        return ecuTrimvalveCurrent;
    }

    public void setEcuTrimvalveCurrent(int ecuTrimvalveCurrent) {
        this.ecuTrimvalveCurrent = ecuTrimvalveCurrent;
    }

    public int getEcuLambdaObjetive() {
        return ecuLambdaObjetive;
    }

    public void setEcuLambdaObjetive(int ecuLambdaObjetive) {
        this.ecuLambdaObjetive = ecuLambdaObjetive;
    }

    public int getEcuLambdaPosition() {
        return ecuLambdaPosition;
    }

    public void setEcuLambdaPosition(int ecuLambdaPosition) {
        this.ecuLambdaPosition = ecuLambdaPosition;
    }

    public int getEcuLambdaStatus() {
        return ecuLambdaStatus;
    }

    public void setEcuLambdaStatus(int ecuLambdaStatus) {
        this.ecuLambdaStatus = ecuLambdaStatus;
    }

    public int getEcuEgt() {
        return ecuEgt;
    }

    /**
     * Stores the value as an int with no scaling in this class.
     */
    public void setEcuEgt(int ecuEgt) {
        this.ecuEgt = ecuEgt;
    }

    public int getEcuCoolantTemperatura() {
        return ecuCoolantTemperatura;
    }

    /**
     * Sets the ECU coolant temperature only; engineCoolantTemperature keeps its own value.
     */
    public void setEcuCoolantTemperatura(int ecuCoolantTemperatura) {
        this.ecuCoolantTemperatura = ecuCoolantTemperatura;
    }

    public int getEcuCoolantLevel() {
        return ecuCoolantLevel;
    }

    public void setEcuCoolantLevel(int ecuCoolantLevel) {
        this.ecuCoolantLevel = ecuCoolantLevel;
    }

    public int getEcuIntakeAirTemperatura() {
        return ecuIntakeAirTemperatura;
    }

    public void setEcuIntakeAirTemperatura(int ecuIntakeAirTemperatura) {
        this.ecuIntakeAirTemperatura = ecuIntakeAirTemperatura;
    }

    public int getEcuManifoldAbsolutePressure() {
        return ecuManifoldAbsolutePressure;
    }

    public void setEcuManifoldAbsolutePressure(int ecuManifoldAbsolutePressure) {
        this.ecuManifoldAbsolutePressure = ecuManifoldAbsolutePressure;
    }

    public int getEcuOilPressure() {
        return ecuOilPressure;
    }

    /**
     * Changes only the ECU oil pressure; engineOilPressure is untouched.
     */
    public void setEcuOilPressure(int ecuOilPressure) {
        this.ecuOilPressure = ecuOilPressure;
    }

    public int getEcuBatteryVoltage() {
        return ecuBatteryVoltage;
    }

    public void setEcuBatteryVoltage(int ecuBatteryVoltage) {
        this.ecuBatteryVoltage = ecuBatteryVoltage;
    }

    public int getEcuRpm() {
        return ecuRpm;
    }

    /**
     * Sets ecuRpm alone; nothing copies it to engineSpeedRpm or speedRpm.
     */
    public void setEcuRpm(int ecuRpm) {
        this.ecuRpm = ecuRpm;
    }

    public int getEcuIgnitionAdvance() {
        return ecuIgnitionAdvance;
    }

    public void setEcuIgnitionAdvance(int ecuIgnitionAdvance) {
        this.ecuIgnitionAdvance = ecuIgnitionAdvance;
    }

    /**
     * Returns 32 until setSpeedConnected is called, because the field starts at 32 rather than 0.
     */
    public int getSpeedConnected() {
        return speedConnected;
    }

    /**
     * Overwrites the starting value of 32 with any int, and no check is made.
     */
    public void setSpeedConnected(int speedConnected) {
        this.speedConnected = speedConnected;
    }

    public int getSpeedSpeedvalveObjetive() {
        return speedSpeedvalveObjetive;
    }

    public void setSpeedSpeedvalveObjetive(int speedSpeedvalveObjetive) {
        this.speedSpeedvalveObjetive = speedSpeedvalveObjetive;
    }

    public int getSpeedSpeedvalvePosition() {
        return speedSpeedvalvePosition;
    }

    public void setSpeedSpeedvalvePosition(int speedSpeedvalvePosition) {
        this.speedSpeedvalvePosition = speedSpeedvalvePosition;
    }

    public int getSpeedSpeedvalveCurrent() {
        return speedSpeedvalveCurrent;
    }

    public void setSpeedSpeedvalveCurrent(int speedSpeedvalveCurrent) {
        this.speedSpeedvalveCurrent = speedSpeedvalveCurrent;
    }

    public int getSpeedRpmAdjust() {
        return speedRpmAdjust;
    }

    /**
     * The adjust value is stored as given, including negatives; it does not change
     * speedRpmObjetive.
     */
    public void setSpeedRpmAdjust(int speedRpmAdjust) {
        this.speedRpmAdjust = speedRpmAdjust;
    }

    public int getSpeedRpmObjetive() {
        return speedRpmObjetive;
    }

    public void setSpeedRpmObjetive(int speedRpmObjetive) {
        this.speedRpmObjetive = speedRpmObjetive;
    }

    public int getSpeedGovernorBias() {
        return speedGovernorBias;
    }

    /**
     * Stores the bias as a raw int with no limits applied here.
     */
    public void setSpeedGovernorBias(int speedGovernorBias) {
        this.speedGovernorBias = speedGovernorBias;
    }

    public int getSpeedIdle() {
        return speedIdle;
    }

    public void setSpeedIdle(int speedIdle) {
        this.speedIdle = speedIdle;
    }

    public int getSpeedBatteryVoltage() {
        return speedBatteryVoltage;
    }

    /**
     * Sets only the speed block's battery voltage; the engine and ECU battery readings stay as
     * they were.
     */
    public void setSpeedBatteryVoltage(int speedBatteryVoltage) {
        this.speedBatteryVoltage = speedBatteryVoltage;
    }

    /**
     * Returns the speed block's RPM, which starts at 0 and is independent of the other two RPM
     * fields.
     */
    public int getSpeedRpm() {
        return speedRpm;
    }

    /**
     * Last setter in the class; like every setter here it assigns the argument directly, with no
     * validation and no effect on any other field.
     */
    public void setSpeedRpm(int speedRpm) {
        this.speedRpm = speedRpm;
    }






}
