/*
 * Carries a snapshot of firmware-update status as seventeen plain int fields, each with a getter
 * and setter that store whatever they get with no range check. Unset fields read as 0. Nothing
 * here links one field to another, so keeping step, error and progress values consistent is left
 * to whoever fills the object. toString renders the whole snapshot as multi-line text for
 * inspection.
 */
package br.com.galnotix.ecofuelmanager.ecu;

public class EcuStatusRedeCanUpdate {

    /**
     * Version numbers are kept as raw ints; this class does no formatting or comparison of them.
     */
    private int versaoSoftware;
    private int pic18AppVersion;
    private int pic18AppVersionWideband;

    private int pic18TryAutoUpdate;
    private int stepProdutoEmBootloader;

    /**
     * These are declared as int rather than boolean, so their setters accept any value, not only 0
     * and 1.
     */
    private int sairAtualizacaoPic18;
    /**
     * The capitalised name is used as-is by the getter, the setter and the toString label; the
     * setter writes it without "this." because its lowercase parameter does not shadow it.
     */
    private int AtualizandoOrdemUsb;
    private int alertandoVersaoSoftware;
    private int stepAtualizaPic18;

    private int bootCodigoProduto;
    private int bootCodigoPlaca;

    /**
     * The serial number arrives as two separate ints, and no method here joins them, so a caller
     * that needs one value has to combine them itself.
     */
    private int bootNumSerieHi;
    private int bootNumSerieLo;

    private int bootVersaoSoftware;
    private int progressBarFirmware;
    private int pic18Erro;
    private int pic18Bootloader;

    public int getVersaoSoftware() {
        return versaoSoftware;
    }

    public void setVersaoSoftware(int versaoSoftware) {
        this.versaoSoftware = versaoSoftware;
    }

    public int getPic18AppVersion() {
        return pic18AppVersion;
    }

    public void setPic18AppVersion(int pic18AppVersion) {
        this.pic18AppVersion = pic18AppVersion;
    }

    public int getPic18AppVersionWideband() {
        return pic18AppVersionWideband;
    }

    public void setPic18AppVersionWideband(int pic18AppVersionWideband) {
        this.pic18AppVersionWideband = pic18AppVersionWideband;
    }

    public int getPic18TryAutoUpdate() {
        return pic18TryAutoUpdate;
    }

    public void setPic18TryAutoUpdate(int pic18TryAutoUpdate) {
        this.pic18TryAutoUpdate = pic18TryAutoUpdate;
    }

    public int getStepProdutoEmBootloader() {
        return stepProdutoEmBootloader;
    }

    public void setStepProdutoEmBootloader(int stepProdutoEmBootloader) {
        this.stepProdutoEmBootloader = stepProdutoEmBootloader;
    }

    public int getSairAtualizacaoPic18() {
        return sairAtualizacaoPic18;
    }

    public void setSairAtualizacaoPic18(int sairAtualizacaoPic18) {
        this.sairAtualizacaoPic18 = sairAtualizacaoPic18;
    }

    public int getAtualizandoOrdemUsb() {
        return AtualizandoOrdemUsb;
    }

    public void setAtualizandoOrdemUsb(int atualizandoOrdemUsb) {
        AtualizandoOrdemUsb = atualizandoOrdemUsb;
    }

    public int getAlertandoVersaoSoftware() {
        return alertandoVersaoSoftware;
    }

    public void setAlertandoVersaoSoftware(int alertandoVersaoSoftware) {
        this.alertandoVersaoSoftware = alertandoVersaoSoftware;
    }

    public int getStepAtualizaPic18() {
        return stepAtualizaPic18;
    }

    public void setStepAtualizaPic18(int stepAtualizaPic18) {
        this.stepAtualizaPic18 = stepAtualizaPic18;
    }

    public int getBootCodigoProduto() {
        return bootCodigoProduto;
    }

    public void setBootCodigoProduto(int bootCodigoProduto) {
        this.bootCodigoProduto = bootCodigoProduto;
    }

    public int getBootCodigoPlaca() {
        return bootCodigoPlaca;
    }

    public void setBootCodigoPlaca(int bootCodigoPlaca) {
        this.bootCodigoPlaca = bootCodigoPlaca;
    }

    public int getBootNumSerieHi() {
        return bootNumSerieHi;
    }

    public void setBootNumSerieHi(int bootNumSerieHi) {
        this.bootNumSerieHi = bootNumSerieHi;
    }

    public int getBootNumSerieLo() {
        return bootNumSerieLo;
    }

    public void setBootNumSerieLo(int bootNumSerieLo) {
        this.bootNumSerieLo = bootNumSerieLo;
    }

    public int getBootVersaoSoftware() {
        return bootVersaoSoftware;
    }

    public void setBootVersaoSoftware(int bootVersaoSoftware) {
        this.bootVersaoSoftware = bootVersaoSoftware;
    }

    public int getProgressBarFirmware() {
        return progressBarFirmware;
    }

    public void setProgressBarFirmware(int progressBarFirmware) {
        this.progressBarFirmware = progressBarFirmware;
    }

    public int getPic18Erro() {
        return pic18Erro;
    }

    public void setPic18Erro(int pic18Erro) {
        this.pic18Erro = pic18Erro;
    }

    public int getPic18Bootloader() {
        return pic18Bootloader;
    }

    public void setPic18Bootloader(int pic18Bootloader) {
        this.pic18Bootloader = pic18Bootloader;
    }

    @Override
    public String toString() {
        // Lists each field on its own line, prefixed with a newline and a space, in declaration
        // order, with the closing brace on a final line; a newly added field is left out of this
        // text unless it is added here too.
        return "EcuStatusRedeCanUpdate{" +
                "\n versaoSoftware=" + versaoSoftware +
                "\n pic18AppVersion=" + pic18AppVersion +
                "\n pic18AppVersionWideband=" + pic18AppVersionWideband +
                "\n pic18TryAutoUpdate=" + pic18TryAutoUpdate +
                "\n stepProdutoEmBootloader=" + stepProdutoEmBootloader +
                "\n sairAtualizacaoPic18=" + sairAtualizacaoPic18 +
                "\n AtualizandoOrdemUsb=" + AtualizandoOrdemUsb +
                "\n alertandoVersaoSoftware=" + alertandoVersaoSoftware +
                "\n stepAtualizaPic18=" + stepAtualizaPic18 +
                "\n bootCodigoProduto=" + bootCodigoProduto +
                "\n bootCodigoPlaca=" + bootCodigoPlaca +
                "\n bootNumSerieHi=" + bootNumSerieHi +
                "\n bootNumSerieLo=" + bootNumSerieLo +
                "\n bootVersaoSoftware=" + bootVersaoSoftware +
                "\n progressBarFirmware=" + progressBarFirmware +
                "\n pic18Erro=" + pic18Erro +
                "\n pic18Bootloader=" + pic18Bootloader +
                "\n}";
    }
}
