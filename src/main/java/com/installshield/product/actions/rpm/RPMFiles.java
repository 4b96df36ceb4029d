package com.installshield.product.actions.rpm;

import com.installshield.product.ProductComponent;
import com.installshield.product.ProductTree;
import com.installshield.product.actions.Files;

/**
 * A Files product action for use with a ProductTree
 * that is using the RPMOrFiles product action.
 */

public class RPMFiles extends Files {

	/**
	 * Both references start null and are only filled by their setters; nothing here checks them
	 * before use.
	 */
	ProductTree tree = null;
	ProductComponent component = null;
	
	/**
	 * Gets the parent ProductComponent of this action.
	 */
	public ProductComponent getParentComponent() {
		return component;
	}

	/**
	 * Gets the parent ProductTree of this action.
	 */
	public ProductTree getProductTree() {
		return tree;
	}

	/**
	 * Sets the parent ProductComponent of this action.
	 */
	public void setParentComponent( ProductComponent comp ) {
		component = comp;
	}

	/**
	 * Sets the parent ProductTree of this action.
	 */
	public void setProductTree( ProductTree tree ) {
		this.tree = tree;
	}

}
