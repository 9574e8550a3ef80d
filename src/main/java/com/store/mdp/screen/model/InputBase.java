package com.store.mdp.screen.model;

/**
 * Base of the ws_sp request models (the screens build their request JSON by hand).
 */
public class InputBase {

}
