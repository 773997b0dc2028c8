/*
 * Keeps an ECU map as a flat byte array plus a table of named items, each with a type, byte
 * offset, size and converter, so callers read and write fields by enum key instead of by offset.
 * Call the add methods in the order the fields appear in the byte layout, because each one records
 * the running offset pos and then advances it by the item's width. get and set look up an item's
 * description and pass decoding or encoding to its converter, or to a raw converter when
 * unconverted values are asked for. set notifies listeners only when the value changes. debug
 * writes every item's raw and converted value to a temp file and returns the same data as a list.
 */
package br.com.galnotix.ecofuelmanager.data;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.data.converter.Converter;
import br.com.galnotix.ecofuelmanager.data.converter.FlagConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Int16Converter;
import br.com.galnotix.ecofuelmanager.data.converter.Int8Converter;
import br.com.galnotix.ecofuelmanager.data.converter.IntFlagConverter;
import br.com.galnotix.ecofuelmanager.data.converter.RawBaseConverter;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.util.debugmapa.DebugMapa;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MotorMapa {

	/**
	 * Raw map bytes, sized by the constructor and replaced by a copy in setMapa.
	 */
	private byte[] mapa;
	private String nomeMapa;
	private ModeloECU modeloECU;
	private HashMap<MapaEnum, DescricaoItemMapa> descricoes;
	
	private List<ChangeEventMotorMapa> listenersGlobais;
	private CheckValoresOperacionais eventoCheckValoresOperacionais;
	
	/**
	 * Next free byte offset while the layout is being built; once all items are added it is the
	 * layout size reported by getSizeMapa.
	 */
	private int pos;

	/**
	 * Default converters shared by every item added without an explicit converter.
	 */
	private Int8Converter int8ConverterInstance;
	private Int16Converter int16ConverterInstance;
	private FlagConverter flagConverterInstance;
	private IntFlagConverter intFlagConverterInstance;
	
	/**
	 * Used in place of the item's converter whenever formatoConvertido is false.
	 */
	private RawBaseConverter rawBaseConverter;
	
	public MotorMapa(int tamanho){
		nomeMapa = "";
		modeloECU = ModeloECU.ECOFUEL_BIOGAS;
		descricoes = new HashMap<MapaEnum, DescricaoItemMapa>();
		listenersGlobais = new ArrayList<ChangeEventMotorMapa>();
		
		int8ConverterInstance = new Int8Converter();
		int16ConverterInstance = new Int16Converter();
		flagConverterInstance = new FlagConverter();
		intFlagConverterInstance = new IntFlagConverter();
		
		rawBaseConverter = new RawBaseConverter();
		
		// The array size comes only from tamanho; the add calls advance pos but never grow the
		// array.
		mapa = new byte[tamanho];
	}
	
	public void addInt8(MapaEnum item, Converter converter) {
		add(item, TipoItemMotorMapaEnum.INT8, 1, converter, null);
	}

	public void addInt8(MapaEnum item) {
		add(item, TipoItemMotorMapaEnum.INT8, 1, int8ConverterInstance, null);
	}
	
	public void addInt16(MapaEnum item, Converter converter) {
		add(item, TipoItemMotorMapaEnum.INT16, 1, converter, null);
	}

	public void addInt16(MapaEnum item) {
		add(item, TipoItemMotorMapaEnum.INT16, 1, int16ConverterInstance, null);
	}
	
	/**
	 * tamanho counts bits, and the offset advances by tamanho / 8 bytes, so a 16-bit region takes
	 * 2 bytes and a 12-bit one only 1.
	 */
	public void addFlagRegion(MapaEnum item, int tamanho) {
		add(item, TipoItemMotorMapaEnum.FLAG_REGION, tamanho, null, null);
	}

	/**
	 * Here pos is the bit index inside the region and does not move the layout offset; add the
	 * region first, otherwise the HashMap lookup finds nothing and the flag gets a null region.
	 */
	public void addFlag(MapaEnum item, MapaEnum flagRegion, int pos) {
		add(item, TipoItemMotorMapaEnum.FLAG, pos, flagConverterInstance, flagRegion);
	}

	public void addFlagInt(MapaEnum item, MapaEnum flagRegion, int pos) {
		add(item, TipoItemMotorMapaEnum.FLAG, pos, intFlagConverterInstance, flagRegion);
	}
	
	public void addMatriz8(MapaEnum item, int tamanho) {
		add(item, TipoItemMotorMapaEnum.MATRIZ8, tamanho, int8ConverterInstance, null);
	}
	
	public void addMatriz8(MapaEnum item, int tamanho, Converter converter) {
		add(item, TipoItemMotorMapaEnum.MATRIZ8, tamanho, converter, null);
	}
	
	public void addMatriz16(MapaEnum item, int tamanho) {
		add(item, TipoItemMotorMapaEnum.MATRIZ16, tamanho, int16ConverterInstance, null);
	}
	
	public void addMatriz16(MapaEnum item, int tamanho, Converter converter) {
		add(item, TipoItemMotorMapaEnum.MATRIZ16, tamanho, converter, null);
	}
	
	/**
	 * tamOuPos is the size for regions and matrices but the bit index for flags.
	 */
	private void add(MapaEnum item, TipoItemMotorMapaEnum tipo, int tamOuPos, Converter converter, MapaEnum flagRegion){
		
		// VAZIO registers nothing yet still advances pos below, so it works as padding:
		// addInt16(VAZIO) skips two bytes before the next item.
		if (item != MapaEnum.VAZIO) {
			DescricaoItemMapa desc = new DescricaoItemMapa();
			desc.setTipo(tipo);
			desc.setConverter(converter);
			
			if (tipo == TipoItemMotorMapaEnum.FLAG) {
				desc.setPosicao(tamOuPos);
				desc.setTamanho(1);
			}
			else {
				desc.setPosicao(pos);
				desc.setTamanho(tamOuPos);
			}
				
			if (flagRegion != null){
				DescricaoItemMapa descFlagRegion = descricoes.get(flagRegion);

				desc.setFlagRegion(descFlagRegion);
			}
		
			descricoes.put(item, desc);
		}

		// Example: with pos at 10, addMatriz16(X, 4) records offset 10 and size 4, then moves pos
		// to 18.
		switch (tipo) {
		case INT8:
			pos += 1;
			break;
		case INT16:
			pos += 2;
			break;
		case MATRIZ8:
			pos += tamOuPos;
			break;
		case MATRIZ16:
			pos += tamOuPos * 2;
			break;
		case FLAG_REGION:
			pos += tamOuPos / 8;
			break;
		default:
			break;
		}
	}	
	
	/**
	 * The item must already be registered; these per-item listeners fire only on converted writes
	 * through set.
	 */
	public void addListener(MapaEnum item, ChangeEventMotorMapa listener){
		DescricaoItemMapa desc = descricoes.get(item);
		desc.getListeners().add(listener);
	}
	
	public Object get(MapaEnum item){
		return get(item, 0);
	}
	
	public Object get(MapaEnum item, int index){
		return get(item, index, true);
	}
	
	public Object get(MapaEnum item, boolean formatoConvertido){
		return get(item, 0, formatoConvertido);
	}
	
	/**
	 * index picks the element of a matrix and is 0 for scalar items.
	 */
	public Object get(MapaEnum item, int index, boolean formatoConvertido){
		
		Converter converter;
		
		DescricaoItemMapa desc = descricoes.get(item);
		
		if (formatoConvertido)
			converter = desc.getConverter();
		else
			converter = rawBaseConverter;
		
		return converter.get(mapa, desc, index);
	}
	
	public void set(MapaEnum item, Object valor){
		set(item, valor, 0);
	}

	public void set(MapaEnum item, Object valor, int index){
		set(item, valor, index, true);
	}
	
	public void set(MapaEnum item, Object valor, boolean formatoConvertido){
		set(item, valor, 0, formatoConvertido);
	}
	
	public void set(MapaEnum item, Object valor, int index, boolean formatoConvertido){

		Converter converter;
		
		DescricaoItemMapa desc = descricoes.get(item);
	
		// The old value is read in the same format as the new one, so the comparison and the value
		// handed to listeners match.
		Object valorAtual = get(item, index, formatoConvertido);

		if (formatoConvertido)
			converter = desc.getConverter();
		else
			converter = rawBaseConverter;
			
		// Writing an equal value changes nothing and fires no listener.
		if (!converter.equals(valorAtual, valor)) {

			converter.set(mapa, desc, valor, index);
			
			// A listener returning false stops the rest of its loop; one that throws is printed
			// and the loop goes on with the previous result.
			boolean atualizar = true;
			
			for (ChangeEventMotorMapa event : listenersGlobais) {
				try {
					atualizar = event.changeEvent(item, valorAtual, valor, index);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				if (atualizar == false)
					break;
			}
			
			// Raw writes notify only the global listeners, never the item's own.
			if (formatoConvertido) {
				
				for (ChangeEventMotorMapa event : desc.getListeners()) {
					try {
						atualizar = event.changeEvent(item, valorAtual, valor, index);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					if (atualizar == false)
						break;
				}
				
			}

		}
	}
	
	/**
	 * The live array is returned, so writes through it skip converters and listeners.
	 */
	public byte[] getMapa() {
		return mapa;
	}
	
	/**
	 * A copy is stored, then the operational-value check runs against the new bytes; its failures
	 * are logged and do not reach the caller.
	 */
	public void setMapa(byte[] mapa){
		this.mapa = mapa.clone();
		
		if (eventoCheckValoresOperacionais != null) {
			try {
				eventoCheckValoresOperacionais.executar(this);
			} catch (Exception ex) {
				ex.printStackTrace();
				TrataErro.gravarLog(ex);
			}
		}
	}
	
	public String getNomeMapa() {
		return nomeMapa;
	}
	
	public void setNomeMapa(String nomeMapa){
		this.nomeMapa = nomeMapa;
	}
	
	public ModeloECU getModeloECU() {
		return modeloECU;
	}
	
	public void setModeloECU(ModeloECU modeloECU){
		this.modeloECU = modeloECU;
	}
	
	public void setCheckValoresOperacionais(CheckValoresOperacionais evento) {
		this.eventoCheckValoresOperacionais = evento;
	}

	public List<ChangeEventMotorMapa> getListenersGlobais() {
		return listenersGlobais;
	}
	
	public void setConverter(MapaEnum campo, Converter converter){
		DescricaoItemMapa descricao = descricoes.get(campo); 
		if (descricao != null) {
			descricao.setConverter(converter);
		}
	}
	
	public HashMap<MapaEnum, DescricaoItemMapa> getDescricoes() {
		return descricoes;
	}

	public void setDescricoes(HashMap<MapaEnum, DescricaoItemMapa> descricoes) {
		this.descricoes = descricoes;
	}

	/**
	 * Lets a caller set where the next added item will start.
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getSizeMapa() {
		return pos;
	}

	/**
	 * Keys are sorted in enum declaration order, and each call appends a block to debug.txt in the
	 * configured temp folder.
	 */
	public List<DebugMapa> debug() throws IOException {
		MapaEnum[] campos = descricoes.keySet().toArray(new MapaEnum[0]);

		Arrays.sort(campos);
		
		File dir = GerenciadorConfiguracao.getCurrentInstance().getLocalTemp();
		File arq = new File(dir, "debug.txt");
		
		List<DebugMapa> lista = new ArrayList<DebugMapa>();

		try (FileWriter writer = new FileWriter(arq, true)) {
			writer.write(String.format("%s%s%n%n%n",
					new String(new char[80]).replace("\0", "-"),
					getNomeMapa()
					));

			for (MapaEnum campo : campos) {
				if (campo != MapaEnum.VAZIO) {
					boolean matriz;
					int incremento;
					int tamanho;
					DescricaoItemMapa desc = descricoes.get(campo);
					int posicao = desc.getPosicao();
					
					switch (desc.getTipo()) {
					case MATRIZ8:
					case MATRIZ16:
						matriz = true;
						tamanho = desc.getTamanho();
						// Matrix elements sit 2 bytes apart for MATRIZ16 and 1 byte apart for
						// MATRIZ8.
						incremento = (desc.getTipo() == TipoItemMotorMapaEnum.MATRIZ16) ? 2 : 1;
						break;
					default:
						matriz = false;
						tamanho = 1;
						incremento = 1;
					}

					for (int i = 0; i < tamanho; i++) {
						DebugMapa item = new DebugMapa(); 
						
						if (!matriz) {
							item.setNome(campo.name());
							writer.write(String.format("%60s: ", campo.name()));
						}
						else {
							item.setNome(String.format("%s[%02d]: ", campo.name(), i));
							writer.write(String.format("%56s[%02d]: ", campo.name(), i));
						}
						
						int valor = (int) get(campo, i, false);
						// Values 32 to 127 print as a quoted character, so 65 shows as 'A', and
						// others as hex, so 7 shows as 0x07.
						String chr = (valor >= 32 && valor <= 127) ? String.format("'%c'", valor) : String.format("0x%02X", valor);
						// Items with no converter, such as flag regions, repeat the raw value here
						// instead of calling the converted get.
						Object convertido = (desc.getConverter() != null) ? get(campo, i, true) : valor;
						
						item.setValorRaw(valor);
						item.setValorConvertido(convertido.toString());
						item.setChr(chr);
						// For flags this is the stored bit index rather than a byte offset.
						item.setPosicao(posicao + i * incremento);
						
						lista.add(item);
						
						writer.write(String.format("%5d %8s  %-10s  Pos: %d%n", valor, convertido, chr, posicao + i * incremento));
					}
				}
			}

		}
		
		return lista;
	}
	
	
}
