package com.installshield.product.actions.rpm;

import com.installshield.product.ProductComponent;
import com.installshield.product.actions.CreateDirectory;

/**
 * A CreateDirectory product action for use with a ProductTree
 * that is using the RPMOrFiles product action.
 */

public class RPMCreateDirectory extends CreateDirectory {

	/**
	 * Starts null and stays null until setParentComponent is called; getParentComponent returns
	 * whatever was last set.
	 */
	ProductComponent component = null;


	/**
	 * Gets the parent ProductComponent of this action.
	 */
	public ProductComponent getParentComponent() {
		return component;
	}

	/**
	 * Sets the parent ProductComponent of this action.
	 */
	public void setParentComponent( ProductComponent comp ) {
		component = comp;
	}

}
