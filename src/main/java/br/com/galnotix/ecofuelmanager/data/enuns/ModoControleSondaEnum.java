/*
 * Same two constants, STEP and SMART, as the speed PID mode, but a separate type.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum ModoControleSondaEnum {

	STEP,

	SMART;

}
