/*
 * Empty Serializable root that APIResult and the nested item types extend.
 */
package com.store.mdp.model;

import java.io.Serializable;

public class BaseItem implements Serializable {

}
