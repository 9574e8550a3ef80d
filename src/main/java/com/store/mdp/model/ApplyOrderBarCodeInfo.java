package com.store.mdp.model;

import java.io.Serializable;

/**
 * One entry of ApplyOrderBarCodeResult's infoList; nothing reads its fields yet.
 */
public class ApplyOrderBarCodeInfo implements Serializable {
}
