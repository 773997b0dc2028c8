/*
 * Maps each ECU model to a display name, a large image path, a small image path and a one-byte
 * numeric code. getByCodigo turns a raw integer code into a model by scanning the constants in
 * declaration order. It falls back to a fixed default, so it never returns null.
 */
package br.com.galnotix.ecofuelmanager.data;

public enum ModeloECU {

	ECOFUEL_MONITOR_OLED("EcoFuel Monitor OLED", "/images/ecu/eco_fuel_monitor_oled_lcd.png", "/images/ecu/eco_fuel_monitor_oled_lcd_small.png", 0x5B),
	ECOFUEL_MONITOR_LCD("EcoFuel Monitor LCD", "/images/ecu/eco_fuel_monitor_oled_lcd.png", "/images/ecu/eco_fuel_monitor_oled_lcd_small.png", 0x60),
	ECOFUEL_USB_CAN("EcoFuel USB CAN", "/images/ecu/eco_fuel_usbcan.png", "/images/ecu/eco_fuel_usbcan_small.png", 0x63),
	ECOFUEL_BIOGAS("EcoFuel ECU", "/images/ecu/ecofuel_gas.png", "/images/ecu/eco_fuel_monitor_oled_lcd_small.png", 0x5C), //92
	/**
	 * This constant and the next have an empty large-image path, so any code that loads imagem
	 * must cope with an empty string.
	 */
	ECOFUEL_ETANOL("EcoFuel Etanol", "", "/images/ecu/eco_fuel_monitor_oled_lcd_small.png", 0x5D), //93
	ECOFUEL_GASCONTROL("EcoFuel Gascontrol", "", "/images/ecu/eco_fuel_monitor_oled_lcd_small.png", 0x5E), //94
	ECOFUEL_SPEED("EcoFuel SPEED", "/images/ecu/ecofuel_speed.png", "/images/ecu/eco_fuel_monitor_oled_lcd_small.png", 0x5F), //95
	ECOFUEL_DESENVOLVIMENTO_OLED("Desenvolvimento OLED", "/images/ecu/eco_fuel_monitor_oled_lcd.png", "/images/ecu/eco_fuel_monitor_oled_lcd_small.png", 0x0B), //0B
	ECOFUEL_DESENVOLVIMENTO_TFT("Desenvolvimento TFT", "/images/ecu/eco_fuel_monitor_tft.png", "/images/ecu/eco_fuel_monitor_oled_lcd_small.png", 0x29), //29
	ECOFUEL_IOT("EcoFuel IOT", "/images/ecu/eco_fuel_monitor_oled_lcd.png", "/images/ecu/eco_fuel_monitor_oled_lcd_small.png", 0xFF), // 255
	ECOFUEL_LEANBURN("Módulo LEAN-BURN", "/images/produtos/wideband_ecofuel.png", "/images/produtos/wideband_ecofuel_small.png", 0x39)
	;

	private final String nome;
	private final String imagem;
	private final String imagemSmall;
	private final int codigo;
	
	private ModeloECU(String nome, String imagem, String imagemSmall, int codigo) {
		this.nome = nome;
		this.imagem = imagem;
		this.imagemSmall = imagemSmall;
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}
	
	public String getImagem() {
		return imagem;
	}
	
	public String getImagemSmall() {
		return imagemSmall;
	}
	
	public int getCodigo() {
		return codigo;
	}
	
	public static ModeloECU getByCodigo(int codigo) {
		// Only the low byte is kept, so a sign-extended byte -1 (0xFFFFFFFF) becomes 255 and
		// matches ECOFUEL_IOT.
		codigo = 0xFF & codigo;
		// An unmatched code falls back to this default, so 0x00 yields ECOFUEL_MONITOR_LCD rather
		// than null.
		ModeloECU retorno = ECOFUEL_MONITOR_LCD;
		for(ModeloECU m : ModeloECU.values()) {
			if(m.getCodigo() == codigo) {
				retorno = m;
				break;
			}
		}
		return retorno;
	}

}
