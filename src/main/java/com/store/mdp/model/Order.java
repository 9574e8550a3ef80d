package com.store.mdp.model;

import java.io.Serializable;

/**
 * The agent API's order ("applyOrder") made from the cart. It goes to the payment screen as the
 * Serializable extra "order"; no field of it is read.
 */
public class Order implements Serializable {
}
