package com.store.mdp.screen.model;

import java.io.Serializable;

/**
 * The answer envelope of the ws_sp API: errorcode "00" is success, errordesc says why not.
 * Serializable so that the Serializable inner classes of its subclasses can be sent as extras.
 */
public class OutputBase implements Serializable {

	public String errorcode;
	public String errordesc;

}
