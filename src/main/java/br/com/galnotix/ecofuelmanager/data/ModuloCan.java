/*
 * Lists the CAN modules, each with a numeric id, a display name and a small icon resource path.
 * getById resolves an id to a module, and getImagem loads that module's icon from the classpath.
 */
package br.com.galnotix.ecofuelmanager.data;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum ModuloCan {

    GAS             (92, "EcoFuel ECU",              "/images/produtos/ecofuel_gas_small.png"),
    SPEED           (95, "EcoFuel SPEED",              "/images/produtos/ecofuel_speed_small.png"),
    WIDEBAND42      (56, "Wideband Digital 4.2",         "/images/produtos/wideband_ecofuel_small.png"),
    WIDEBAND49      (57, "Módulo LEAN-BURN",             "/images/produtos/wideband_ecofuel_small.png");
    
    private int id;
    private String nome;
    private String imagem;
    
    ModuloCan(int id, String nome, String imagem) {
    	this.id = id;
    	this.nome = nome;
    	this.imagem = imagem;
    }

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	/**
	 * Each call builds a new ImageIcon, resolving the slash-prefixed path from the classpath root.
	 */
	public Icon getImagem() {
		return new ImageIcon(this.getClass().getResource(imagem));
	}

	/**
	 * Unlike ModeloECU.getByCodigo, there is no masking and no default, so an unknown id such as 0
	 * returns null.
	 */
	public static ModuloCan getById(int id) {
		ModuloCan retorno = null;
		for(ModuloCan modulo : ModuloCan.values()) {
			if (modulo.getId() == id ) {
				retorno = modulo;
				break;
			}
		}
		return retorno;
	}

}
