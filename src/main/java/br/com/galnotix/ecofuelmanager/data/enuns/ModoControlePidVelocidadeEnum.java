/*
 * Two speed PID control modes, STEP and SMART, carrying no data.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum ModoControlePidVelocidadeEnum {
	
	STEP,
	
	SMART;

}
