package br.com.galnotix.ecofuelmanager.gui.manuais;

/**
 * Manuals offered by the update host. The constant name is the code of the manual in the host's
 * list (manuais.txt), and arquivo is the PDF name both on the host and in the manuais folder.
 */
public enum ManuaisEnum {

    ECOFUEL_ECU("EcoFuel ECU", "manual_ecofuel_ecu.pdf"),
    ECOFUEL_SPEED("EcoFuel SPEED", "manual_ecofuel_speed.pdf"),
    LEAN_BURN("Módulo LEAN-BURN", "manual_lean_burn.pdf"),
    ECOFUEL_MANAGER("EcoFuel Manager", "manual_ecofuel_manager.pdf");

    private String nome;
    private String arquivo;

    ManuaisEnum(String nome, String arquivo) {
        this.nome = nome;
        this.arquivo = arquivo;
    }

    public String getNome() {
        return nome;
    }

    public String getArquivo() {
        return arquivo;
    }

}
