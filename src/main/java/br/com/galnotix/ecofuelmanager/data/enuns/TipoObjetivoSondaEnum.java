/*
 * Target types with ids 0, 10 and 20; findById maps 0 and 20 exactly and any other id, such as 5
 * or 99, to MAP.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum TipoObjetivoSondaEnum {

	UNICO(0), MAP(10), RPM(20);

	private int id;

	private TipoObjetivoSondaEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static TipoObjetivoSondaEnum findById(int id) {
		if (id == 0) {
			return UNICO;
		} else if (id == 20) {
			return RPM;
		}
		return MAP;
	}

}
