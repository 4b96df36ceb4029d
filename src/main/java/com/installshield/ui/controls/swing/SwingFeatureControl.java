package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISFeatureControlDef;
import com.installshield.product.Product;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.ProductTreeIterator;
import com.installshield.product.ProductTreeIteratorFactory;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.product.ProductService;
import com.installshield.ui.controls.ISFeatureControl;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.service.ServiceException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The SwingFeatureControl class is the Swing implementation of the ISFeatureControl class
 * which is used to display, activate, and deactivate features in the product tree.
 */
public class SwingFeatureControl extends DefaultSwingControl implements ISFeatureControl, TreeModel, MouseListener, TreeCellRenderer, KeyListener, PropertyChangeListener {
	private JTree featureTree = null;
	private Vector treeListeners = new Vector();
	private JScrollPane featurePane = null;
	

	private ProductTree productTree = null;
	// the last check box drawn for the feature tree
	private JCheckBox lastCheckBox = null;
	// indicates whether the click started within a check box
	private boolean clickStart = false;
	// a cache so it doesn't need to be re-retrieved for every node
	private SoftwareObject[] cachedInstallSequence = null;
	// a cache so it doesn't need to be re-retrieved for every node
	private Hashtable cachedInstalled = new Hashtable();
	// 1 for install mode, 2 for uninstall mode
	private int sequence;
	private ISDatabaseDef databaseDef;
  /**
* Registers a listener for tree model events.
*/
public void addTreeModelListener(TreeModelListener l) {
    treeListeners.addElement(l);
}
/**
 * creates the base control.
 */
private void createBaseControl() {
    featurePane = new JScrollPane();
    
    
    // The sequence must be set before getProductTree runs. The tree is cached with the property
    // set for that mode (see getRequiredFeatureProperties).
    setSequence(((ISFeatureControlDef)getControlDefinition()).getSequence());
    
    featureTree = new JTree();
    
    // initialize the tree with this instance as the model for the product
    // tree
    	if (getProductTree() != null) {
	    // The control is its own model and renderer. If no product tree is available, the tree is
	    // not configured and is never added to the scroll pane.
	    featureTree.setModel(this);
	
	    // show all the expand/close handles
	    featureTree.setShowsRootHandles(true);
	
	    // display the root ONLY for uninstall mode
	    featureTree.setRootVisible(sequence == 2);
	
	    // set the selected row to 0
	    featureTree.setSelectionRow(0);		
	    featureTree.setCellRenderer(this);
	    featureTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    // add key and mouse listeners that will catch when someone selects/deselects
	    // the active checkbox
	    featureTree.addKeyListener(this);
	    featureTree.addMouseListener(this);
	    
	    // Rows take the check box's preferred height so the check box of each row fits.
	    featureTree.setRowHeight(new JCheckBox().getPreferredSize().height);
	    featureTree.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	
	    // put the tree into the viewport of the scrollpane
	    featurePane.getViewport().add(featureTree);
	    
	    
	    // bind the up and down arrow keys to custom actions that move the
	    // selection by one row
	    featureTree.registerKeyboardAction(new CustomTreeIncrementAction(this, -1, "UP", false, true),
	        "Add Item",
	        KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
	        JComponent.WHEN_FOCUSED);
	
	    featureTree.registerKeyboardAction(new CustomTreeIncrementAction(this, 1, "DOWN", false, true),
	        "Add2 Item",
	        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
	        JComponent.WHEN_FOCUSED);
    	}
	    }

protected void createControl() {
    createBaseControl();
    if (getText().length() > 0)
        featurePane.setColumnHeaderView(new JLabel(getText()));
    // The pane's background, foreground and font are copied onto the tree whenever the pane's
    // properties change.
    featurePane.addPropertyChangeListener(this);
    }


/**
 * Expands the specified node and all of its descendants.
 */
private void expand(ProductBean node) {
    Stack stack = new Stack();

    ProductBean n = node;
    while (n != null) {
        stack.push(n);
        n = productTree.getParent(n);
    }

    Object[] objectArray = new Object[stack.size()];

    for (int i = 0; i < objectArray.length; i++) {
        objectArray[i] = new ProductBeanNode((ProductBean) stack.pop());
    }

    // The array is ordered root first, because the stack pops in reverse push order. The path
    // matches the tree's own paths only through ProductBeanNode equality by bean id.
    TreePath treePath = new TreePath(objectArray);
    featureTree.expandPath(treePath);

    // This recurses over every child in the product tree, not only the visible ones.
    for (int i = 0; i < productTree.getChildCount(node); i++) {
        expand(productTree.getChild(node, i));
    }
}
/**
* Fires a treeNodesChange event indicating the node was just updated.
*/
private void fireTreeNodesChanged(Object source, Object[] path, int[] idx, Object[] nodes) {
    TreeModelEvent ev = new TreeModelEvent(source, path, idx, nodes);

    for (int i = 0; i < treeListeners.size(); i++) {
        ((TreeModelListener) treeListeners.elementAt(i)).treeNodesChanged(ev);
    }
}
/**
** Returns an array with the product bean's visible children, including the 
** product bean's direct and indirect children.
*/
public Object[] getAllVisibleChildren(ProductBean bean) {
    Vector results = new Vector();
    Object[] children = getVisibleChildren(bean);

    for (int i = 0; i < children.length; i++) {
        results.add(children[i]);

        // Children are added in pre-order: each child comes before its own descendants.
        Object[] grandChildren = getAllVisibleChildren((ProductBean) children[i]);

        for (int j = 0; j < grandChildren.length; j++) {
            results.add(grandChildren[j]);
        }
    }

    Object[] objectArray = new Object[results.size()];

    results.copyInto(objectArray);

    return objectArray;
}
public Object getChild(Object parent, int index) {
	return new ProductBeanNode( (ProductBean)getVisibleChildren(((ProductBeanNode)parent).bean)[index]);
}
/** 
* Returns the number of visible children of the given node.
*
*/
public int getChildCount(Object parent) {
	return getVisibleChildren(((ProductBeanNode)parent).bean).length;
}
	public JComponent getFirstFocusableComponent() {
	    return featureTree;
	}
/**
 * Gets the index of this bean ID among its siblings.
 */
public int getIndexOfChild(Object parent, Object child) {
	// The index is the one in the visible child list that getChild reads.
	return Arrays.asList(getVisibleChildren(((ProductBeanNode)parent).bean)).indexOf(((ProductBeanNode)child).bean);
}
/**
	 * This returns the product software install sequence.
	 */
	SoftwareObject[] getInstallSequence() throws ServiceException {

	    if (cachedInstallSequence == null) {
	        ProductService ps = (ProductService) wizardServices.getService("productService");

	        cachedInstallSequence = ps.getCurrentSoftwareObjectInstallSequence("/product.xml");
	    }

	    return cachedInstallSequence;
	}
public JComponent getLastFocusableComponent() {
    return featureTree;
}
public Object getNativeComponent() {
    return featurePane;
}
/**
 * Gets the label that will be used in the panel for this feature.
 */
protected String getNodeCaption(String txt, boolean required) {
    StringBuffer buf = new StringBuffer();

    buf.append(txt);

    // indicate the required
    if (required) {
        // The required label follows the caption after a single space.
        buf.append(" ");
        buf.append(LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "FeaturePanel.requiredLabel"));
    }

    return buf.toString();
}
/**
 * Gets the options template entries for specifying a custom setup state.
 */
public OptionsTemplateEntry[] getOptionsTemplateEntries(int sequence) {
	
	// Get product tree from a product service, then iterate through all features 
	// adding them to the response vector.  The set of property values returned 
	// are the only ones needed for our purposes. 
	ProductTree tree;
	
	try {
	    ProductService ps = (ProductService) wizardServices.getService("productService");
	
	    String[] props = new String[] {
	        "active",
	        "displayName",
	        "visible"
	    };
	
	    tree = ps.getSoftwareObjectTree("/product.xml", props);
	} catch (ServiceException e) {
	    wizardServices.logEvent(this, "err", e);
	
	    // On a service failure, an empty array is returned instead of a partial one.
	    return new OptionsTemplateEntry[] {};
	}

    Vector vec = new Vector();

    ProductTreeIterator iter = ProductTreeIteratorFactory.createFeatureIterator(tree.getRoot());

    // Starting from getNext(begin()) skips the iterator's first element, so the root is not
    // listed.
    for (ProductBean bean = iter.getNext(iter.begin()); bean != iter.end(); bean = iter.getNext(bean)) {
        ProductFeature f = (ProductFeature) bean;
        String displayName = resolveString("$P(" + f.getBeanId() + ".displayName)");
        String title = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "FeaturePanel.oteTitle", new String[] {
            displayName
        });

        String desc = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "FeaturePanel.oteDoc", new String[] {
            displayName,
            f.getBeanId()
        });

        // For example, with a bean id "f1" the value is "-P f1.active=" followed by the localized
        // placeholder in install mode, or by "true" or "false" otherwise.
        String val = "-P " + f.getBeanId() + ".active=";

        if (sequence == 1) {
            val += LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "WizardBean.valueStr");
        } else {
            val += f.isActive();
        }

        vec.addElement(new OptionsTemplateEntry(title, desc, val));
    }

    OptionsTemplateEntry[] entries = new OptionsTemplateEntry[vec.size()];

    vec.copyInto(entries);

    return entries;
}
/**
 * Gets the product tree filtered by condition, selected locales and platform.
 */
protected ProductTree getProductTree() {
	Properties p = new Properties();
	p.put("filter.condition","true");
	p.put("filter.selectedLocales","true");
	p.put("filter.platform","true");
    return getProductTree(p);
}
/**
 * Gets the product tree.
 */
protected ProductTree getProductTree(Properties filterProps) {
    // Once a tree is cached, later filterProps are ignored until resetCachedValues clears it. On a
    // ServiceException the method returns null and tries again on the next call. The error is
    // logged only when the is.debug system property is set.
    if (productTree == null) {
        try {
            ProductService ps = (ProductService) wizardServices.getService("productService");

            productTree = ps.getSoftwareObjectTree("/product.xml", getRequiredFeatureProperties(), filterProps);
        } catch (ServiceException e) {
            if (System.getProperty("is.debug")  != null) {
                wizardServices.logEvent(this, "err", e);
            }
        }
    }

    return productTree;
}
/**
 * Gets the properties which are required by the feature control for the
 * product tree. These properties vary depending on whether the control is
 * operating in install or uninstall mode.
 */
protected String[] getRequiredFeatureProperties() {
    String[] props;

    // Install mode (1) reads active and visible. Uninstall mode (2) reads activeForUninstall and
    // no visible property, because visibility then comes from the installed state.
    if (sequence == 1) {
	props =
	    new String[] { "active", "displayName", "visible", "enabled" };
    } else {
	props =
	    new String[] { "activeForUninstall", "displayName", "enabled" };
    }

    return props;
}
public Object getRoot() {
	    // set the root to be the root of the entire product tree
		if (getProductTree().getRoot() == null) {
		    return null;
		}
	    // The root's label is resolved through resolveString, and no required marker is added to
	    // it.
	    return new ProductBeanNode(getProductTree().getRoot(), "Product Installation");
	}
	/**
	 * indicates whether installation or uninstallation. values can be
	 * 1 for install or 2 for uninstall.
	 */
	public int getSequence() {
	    return sequence;
	}
	
  /**
* Returns the component that renders the node's checkbox and text.
*/
public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // A new panel is built on every paint, so the required state and the active state are always
    // read fresh.
    ProductBeanNode node = (ProductBeanNode) value;
    boolean required = isBeanRequired(node.bean.getBeanId());

    return new AccessibleCheckBoxPanel(this, node,
				       value.toString(),
				       required,
				       selected);
}
/**
 * A bean is listed when it is a visible feature or a visible nested product. The tree's own root
 * product is never listed as its own child. This filtered list drives getChild, getChildCount and
 * isLeaf.
 */
private Object[] getVisibleChildren(ProductBean bean) {
    Vector results = new Vector();

    for (int i = 0; i < getProductTree().getChildCount(bean); i++) {
        ProductBean child = getProductTree().getChild(bean, i);

        if (
            ((child instanceof ProductFeature) && (isBeanVisible(child.getBeanId()))) ||
            ((child instanceof Product) && (child != getProductTree().getRoot()) && (isBeanVisible(child.getBeanId())))) {
            results.addElement(child);
        }
    }

    Object[] children = new Object[results.size()];

    results.copyInto(children);

    return children;
}
/**
	 * indicates if this node is the parent of a deactivated node.
	 */
	private boolean hasDeactivatedChildren(ProductBeanNode node) {

	    if (isLeaf(node)) {
	        return false;
	    } else {

	        // getALLVisibleChildren
	        Object[] results = getAllVisibleChildren(node.bean);

	        for (int i = 0; i < results.length; i++) {
	            String beanId = ((ProductBean) results[i]).getBeanId();

	            // Required beans are shown as checked, so they do not count as deactivated here.
	            if (!isBeanActive(beanId) && !isBeanRequired(beanId)) {
	                return true;
	            }
	        }

	        return false;
	    }
	}
protected void initControl() {
	super.initControl();
	databaseDef=getISDatabaseDef();
	// refresh based on the properties defined on the control def
	refreshFromControlDefinition();

	
	// Every node is expanded once at start-up, so all features are shown.
	if (productTree != null && productTree.getRoot() != null) {
	    expand(productTree.getRoot());
	}
}
/**
 * Indicates whether the specified bean is active or not.
 */
protected boolean isBeanActive(String beanId) {
    boolean active = false;

    ProductBean bean = getProductTree().getBean(beanId);

    if (sequence == 1) {
        active = (bean != null) ? bean.isActive() : false;
    } else {
        // In uninstall mode, only a SoftwareObject can be active, and a missing bean is inactive.
        active = (bean instanceof SoftwareObject) ? ((SoftwareObject) bean).isActiveForUninstall() : false;
    }

    return active;
}
/**
 * Indicates whether the specified feature bean is enabled.
 */
protected boolean isBeanEnabled(String beanId) {
    // Products and beans that are not found count as enabled. Only features carry an enabled flag.
    boolean enabled = true;

    ProductBean bean = getProductTree().getBean(beanId);

    if (bean instanceof ProductFeature) {
        enabled = ((ProductFeature) bean).isEnabled();
    }

    return enabled;
}
/**
	 * indicates whether the specified bean is installed or not.
	 */
	protected boolean isBeanInstalled(String beanId) {
	    // The answer is cached per bean id until resetCachedValues. A failed lookup is cached as
	    // not installed.
	    Boolean installed = (Boolean) cachedInstalled.get(beanId);
	
	    if (installed == null) {
	        try {
	            ProductService ps = (ProductService) wizardServices.getService("productService");
	            installed = (Boolean) ps.getProductBeanProperty("/product.xml", beanId, "installed");
	        } catch (ServiceException e) {
	            wizardServices.logEvent(this, "err", e);
	            wizardServices.logEvent(this, "wrn", "could not determine installed state for bean " + beanId + " - assuming not installed");
	            installed = Boolean.FALSE;
	        }
	
	        cachedInstalled.put(beanId, installed);
	    }
	
	    return installed.booleanValue();
	}
/**
	 * Indicates whether a particular software object is required for
	 * installation.
	 */
	protected boolean isBeanRequired(String beanId) {
	    try {
	        // if the object is active then it's not required
	        ProductBean bean = getProductTree().getBean(beanId);
	
	        // A missing bean or an active bean is never reported as required.
	        if ((bean == null) || bean.isActive()) {
	            return false;
	        }
	
	        SoftwareObject[] seq = getInstallSequence();
	
	        // if it's in the install sequence but not selected then it's
		// required
	        for (int eachObject = 0; eachObject < seq.length; eachObject++) {
	            if (((ProductBean)seq[eachObject]).getBeanId().equals(beanId)) {
	                return true;
	            }
	        }
	
	        // it's not in the install sequence so it's not required
	        return false;
	    } catch (ServiceException se) {
	        return false;
	    }
	}
/**
 * Indicates whether a feature or product bean is visible in the feature tree.
 * In uninstall mode, software objects are visible if they are installed.
 */
protected boolean isBeanVisible(String beanId) {
    boolean visible = false;

    if (sequence == 1) {
        ProductBean bean = getProductTree().getBean(beanId);

        if (bean instanceof Product) {
            visible = (bean != getProductTree().getRoot()) && ((Product) bean).isVisible();
        }

        if (bean instanceof ProductFeature) {
            visible = ((ProductFeature) bean).isVisible();
        }
    } else {
        // In uninstall mode, visibility depends only on the installed state, not on the visible
        // property.
        visible = isBeanInstalled(beanId);
    }

    return visible;
}
	public boolean isFocusable() {
	    return true;
	}
public boolean isLeaf(Object node) {
	return getVisibleChildren(((ProductBeanNode)node).bean).length == 0;
}
/**
 * indicates whether the root node can be selected.
 */
private boolean isRootSelectable() {
    return (sequence == 2);
}
public void keyPressed(KeyEvent e) {
    // Space or Enter toggles the selected node. Consuming the event keeps JTree's own bindings for
    // these keys from also acting.
    if ((e.getKeyChar() == ' ') || (e.getKeyChar() == '\n')) {
        TreePath path = featureTree.getSelectionPath();

        if (path != null) {
            if (
                ((ProductBeanNode) path.getLastPathComponent()).root &&
                !isRootSelectable()) {
                // the root cannot be toggled
            } else {
                ProductBeanNode node = (ProductBeanNode) path.getLastPathComponent();
                toggleBeanActiveState(node.bean);
            }
        }

        e.consume();
    }
}
public void keyReleased(KeyEvent e) {
}
public void keyTyped(KeyEvent e) {
}
public void mouseClicked(MouseEvent e) {
}
public void mouseEntered(MouseEvent e) {
}
public void mouseExited(MouseEvent e) {
}
public void mousePressed(MouseEvent e) {
	// A click counts only if it lands inside the check box of a row. Clicks on a disabled control,
	// off any row, or on the root in install mode clear the flag.
	TreePath path = featureTree.getPathForLocation(e.getX(), e.getY());

	if (!super.isEnabled() || (path == null) || (((ProductBeanNode)path.getLastPathComponent()).root && !isRootSelectable())) {
	    clickStart = false;
	} else {
		Rectangle pathRect = featureTree.getPathBounds(path);

	    // craft a "reference" bounds rectangle so we can use it to check the
	    // x,y positions clicked by the user
		Insets ins = lastCheckBox.getInsets();
	    Dimension cBoxSize = lastCheckBox.getPreferredSize();
	    
	    int x= ins.left;
		// The box is vertically centred in the row. For example, with a row height of 20, a box
		// height of 16 and a top inset of 2, y is 2 + (20 - 16) / 2 = 4.
		int y=ins.top + (pathRect.height - cBoxSize.height)/2;
		int w= cBoxSize.width-ins.left-ins.right;
		int h= cBoxSize.height-ins.top-ins.bottom;
	    Rectangle baseRect = new Rectangle( x, y, w, h);
	    
	    // see whether the click was originated from within the check box
		clickStart = baseRect.contains(e.getX() - pathRect.x, e.getY() - pathRect.y);
	}
}
public void mouseReleased(MouseEvent e) {
    if (super.isEnabled() && clickStart) {
        // This uses the selection path, which JTree has already moved to the pressed row. The
        // toggle happens only when the release falls inside that row as well.
        TreePath path = featureTree.getSelectionPath();

        if (path != null) {
            Rectangle pathRect = featureTree.getPathBounds(path);

            if (pathRect.contains(e.getX(), e.getY())) {
                ProductBeanNode node = (ProductBeanNode) path.getLastPathComponent();
                toggleBeanActiveState(node.bean);
            }
        }
    }

    // reset the clickstarted since the user has let go with the button
    clickStart = false;
}
//
  // PropertyChangeListener
  //

  public void propertyChange(PropertyChangeEvent e) {
    if (e.getSource() == featurePane) {
      featureTree.setBackground(featurePane.getBackground());
      featureTree.setForeground(featurePane.getForeground());

      featureTree.setFont(featurePane.getFont());
    }
}
public void refreshExtendedProperties() {
  	super.refreshExtendedProperties();
    // refresh based on the properties defined on the control def
    refreshFromControlDefinition();

    featurePane.validate();
  }
/**
 * Hook for refreshing from the control definition; currently does nothing.
 */
private void refreshFromControlDefinition() {
}
/**
	 * refreshes the display by firing a tree model event
	 */
	private void refreshNodes(TreePath parent) {
	    // A changed event with empty index arrays is fired for this node, and then recursively for
	    // every visible descendant, so all check boxes and captions are redrawn.
	    fireTreeNodesChanged(this, parent.getPath(), new int[0], new Object[0]);
	
	    // fire events for each of the childrens of the passed in node
		int childCount = getChildCount(parent.getLastPathComponent());
	
	    for (int i = 0; i < childCount; i++) {
	        // get the parent and create a new path with the child
			Object[] currentPathNodes = parent.getPath();
	        Object[] nodes = new Object[currentPathNodes.length + 1];
	
	        System.arraycopy(currentPathNodes, 0, nodes, 0, currentPathNodes.length);
	        nodes[nodes.length - 1] = getChild(parent.getLastPathComponent(), i);
	
	        //refresh from that node
			refreshNodes(new TreePath(nodes));
	    }
	}
public void removeTreeModelListener(TreeModelListener l) {
    treeListeners.removeElement(l);
}
/**
* Resets the product tree so it can be re-requested after properties
* have changed.
*/
public void resetCachedValues() {
	    productTree = null;
	    cachedInstallSequence = null;
	    cachedInstalled.clear();
	}
/**
* Sets a feature bean to be active, then calls resetCachedValues.
*/
protected void setBeanActive(String beanId, boolean active) {
    // If the service fails, nothing is logged and the caches stay as they were.
    try {
        ProductService ps = (ProductService) wizardServices.getService("productService");

        if (sequence == 1) {
            ps.setProductBeanProperty("/product.xml", beanId, "active", new Boolean(active));
        } else {
            ps.setProductBeanProperty("/product.xml", beanId, "activeForUninstall", new Boolean(active));
        }

        resetCachedValues();
    } catch (ServiceException e) {
    }
}
/**
 * indicates whether installation or uninstallation. values can be
 * 1 for install or 2 for uninstall.
 */
public void setSequence(int sequence) {
    this.sequence = sequence;
}
/**
 * Toggles the active state for a feature bean, and in the process updates
 * the feature display.
 */
protected void toggleBeanActiveState(ProductBean bean) {
    // if the bean is disabled or required then it can't be toggled
    if (!isBeanRequired(bean.getBeanId()) && isBeanEnabled(bean.getBeanId())) {
        // setBeanActive clears the caches, so the refresh and the later checks read the updated
        // state.
        setBeanActive(bean.getBeanId(), !isBeanActive(bean.getBeanId()));
        refreshNodes(new TreePath(new Object[] {
            getRoot()
        }));

        TreePath selection = featureTree.getSelectionPath();

        // Clearing and then restoring the same selection makes the tree handle the selection
        // again, so the selected row is drawn anew.
        featureTree.removeSelectionPath(selection);
        featureTree.setSelectionPath(selection);
        
    }
    

    
    // The tree is fetched again because setBeanActive may have cleared the cached one.
    productTree = getProductTree();

    String beanbool="false";
    String beanId = bean.getBeanId();
    // This runs even when the toggle was refused. The bean and all of its visible descendants are
    // written to the database as true when they are required or active.
    if (isBeanRequired(beanId)) {
    	beanbool="true";
    } else if (isBeanActive(beanId)) {
    	beanbool="true";
    } 
    databaseDef.updateFeaturesForInstallType(beanId,beanbool.equalsIgnoreCase("true") );
    updateFeature(bean);
}
private void updateFeature(ProductBean node) {
		Object[] res = getVisibleChildren(node);
		// Only visible descendants are written. Hidden beans and their subtrees are skipped.
		for (int s=0;s<res.length;s++) {
			String beanbool="false";
		    String beanId = ((ProductBean)res[s]).getBeanId();
		    if (isBeanRequired(beanId)) {
		    	beanbool="true";
		    } else if (isBeanActive(beanId)) {
		    	beanbool="true";
		    } 
		    databaseDef.updateFeaturesForInstallType(beanId,beanbool.equalsIgnoreCase("true") );
		    
		    if (getVisibleChildren((ProductBean)res[s]).length>0) {
		    	updateFeature((ProductBean)res[s]);
		    }
		     
		}
}
/**
* This method will not be called because the model does not implement
* a method to handle user editing.
*/
public void valueForPathChanged(TreePath path, Object newValue) {
}
/**
 * This custom panel contains the check box and the label for a tree selection AND has
 * an AccessibleContext that can be called upon to get the right name
 *
 */ 
private static class AccessibleCheckBoxPanel extends JPanel {
    private final SwingFeatureControl owner;
    
    private static final String CHECKED_GRAY = "/com/installshield/product/check_gray.gif";
    private static final String CHECKED = "/com/installshield/product/Check-Box.gif";
    private static final String UNCHECKED = "/com/installshield/product/CheckBoxUnchecked.gif";
    
    JCheckBox cb; //check box
    JLabel l;
    
    public AccessibleCheckBoxPanel(SwingFeatureControl owner, ProductBeanNode node, String value, boolean required, boolean selected) {
	super(new GridBagLayout());
	

	this.owner = owner;

		// make sure the panel itself is transparent
	setOpaque(false);
	
	// cb is still null here, so the panel's own accessible context receives the name.
	this.getAccessibleContext().setAccessibleName(value);

	// Selection highlighting is shown only while the tree has focus.
	if (!owner.featureTree.hasFocus()) {
		selected = false;
	}
	
	// if it is a root node, don't draw the checkbox for the first one
	if ((!node.root) || (owner.isRootSelectable())) {
	    
		cb = new JCheckBox();
		
		this.add(cb, constrain(0));
		
	    cb.setOpaque(false);
	    //set the border
	    cb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
	    
	    // make sure the check box accessible name is the same label as the feature caption
	    cb.getAccessibleContext().setAccessibleName(value);    

            cb.setEnabled(!required && owner.isBeanEnabled(node.bean.getBeanId())); 
	    // A required bean is drawn checked even when it is inactive.
	    cb.setSelected(required || owner.isBeanActive(node.bean.getBeanId()));
		int iconSize= owner.featurePane.getFontMetrics(owner.featurePane.getFont()).getHeight();
		
		String chkBoxImage=UNCHECKED;
			
			// When the bean is checked but a visible descendant is deactivated, the gray check
			// image is used.
			if (cb.isSelected()) {
				if (owner.hasDeactivatedChildren(node)) {
					chkBoxImage=CHECKED_GRAY;
				} else {
					chkBoxImage=CHECKED;
				}
			}
		
		ImageIcon img = new ImageIcon(getClass().getResource(chkBoxImage));
		// The image is scaled to a square the size of the pane font's line height. For example, a
		// height of 16 gives a 16x16 icon.
		img.setImage(img.getImage().getScaledInstance(iconSize, iconSize,java.awt.Image.SCALE_DEFAULT));
		
		
		cb.setIcon(img);
		// The same icon is used for both states, so the state shows only through the chosen image.
		cb.setSelectedIcon(img);
		

	    // mousePressed reads this check box when it hit-tests a click.
	    owner.lastCheckBox = cb;
	   

	}


	l = new JLabel(value);
	
	
	
	
	l.setBackground(owner.featurePane.getBackground());
	l.setForeground(owner.featurePane.getForeground());
	
	l.setFont(owner.featurePane.getFont());
	this.add(l, constrain(1));
	
	
	
	l.setIcon(null);
	l.setEnabled(!required && owner.isBeanEnabled(node.bean.getBeanId()));


		if (selected) {
		Color color = (Color) UIManager.getDefaults().get("Tree.selectionBackground");
			if (color != null) {
			   l.setBackground(color);
			}
			color = (Color) UIManager.getDefaults().get("Tree.selectionForeground");
			if (color != null) {
			  l.setForeground(color);
			}
			l.setOpaque(true);
		}
}
/**
 * The argument is the grid column: 0 holds the check box and 1 holds the label.
 */
private GridBagConstraints constrain(int column) {
	GridBagConstraints gc = new GridBagConstraints();
	gc.gridx = column;
	return gc;
}
/**
 * Once a check box exists, assistive technology sees the check box with the caption as its name.
 */
public AccessibleContext getAccessibleContext() {
	if (cb != null)
		return cb.getAccessibleContext();
	else
		return super.getAccessibleContext();
}
}
/**
 * Moves the tree selection up or down by one row.
 */
private static class CustomTreeIncrementAction extends AbstractAction {

    private final SwingFeatureControl owner;
    // The direction to increment the selection by, will typically be
    // 1 or -1.
    protected int direction;
    // Marks whether this action should add the new path to the existing
    // path, or reset the selection
    private boolean addToSelection;
    // Marks whether the selection should be changed at all
    private boolean changeSelection;
    // The lead path last set by setLeadPath
    private TreePath leadPath;
    // A row in tree.
    int leadRow;

    /**
     * Constructor for creating instances of CustomTreeIncrementAction. When used,
     * a cell is traversed based on the given direction.
     * @param dir, an integer.
     * @param key, the name of the bound key.
     * @param addToSelection, True if the paths should added to the current selection. 
     * @param changeSelection, to indicate whether the selection should be changed.
     */

    private CustomTreeIncrementAction(SwingFeatureControl owner_, int dir,String key, boolean addToSelection,boolean changeSelection) {
    	
		    owner = owner_;
		    this.direction = dir;
		    this.addToSelection = addToSelection;
		    this.changeSelection = changeSelection;
    }
    /**
     * Moves the lead selection row in the configured direction.
     */
    public void actionPerformed(ActionEvent ae) {
    	
		    int sRow, maxRow;
		
		    if(owner.featureTree != null && owner.featureTree.getSelectionModel() != null) {
				 maxRow = owner.featureTree.getRowCount();
				 if(maxRow > 0) {
					if( (sRow = owner.featureTree.getLeadSelectionRow()) == -1) {
					    // With no lead row, DOWN starts at the first row and UP starts at the
					    // last.
					    if(direction == 1)
						sRow = 0;
					    else 
						sRow = maxRow - 1;
				    } else {
				    	// The new row is clamped to the valid rows. For example, UP on row 0 stays
				    	// at row 0.
				    	sRow = Math.min(maxRow - 1, Math.max(0, sRow + direction));
				    }
				    if(addToSelection)
					extendSelection(owner.featureTree.getPathForRow(sRow));
				    else if(changeSelection) {
				    	// The control creates this action with addToSelection false and
				    	// changeSelection true, so this branch selects the single new row.
				    	owner.featureTree.setSelectionInterval(sRow, sRow);
				    } else { 
					setLeadPath(owner.featureTree.getPathForRow(sRow), true);
				    }
				    ensureRowsAreVisible(sRow, sRow);
				}
		    }
   
	}
	
	
	/**
	 * Ensures that the rows identified by <I>beginRow</I> and <I>endRow</I> are visible
	 * within the tree panel.
	 * @param beginRow an integer.
	 * @param endRow an integer.
	 */

	private void ensureRowsAreVisible(int beginRow, int endRow) {
	    if(owner.featureTree != null && beginRow >= 0 &&
	       endRow < owner.featureTree.getRowCount()) {
		if(beginRow != endRow) {	
		    Rectangle           newRect;
		
		    // Scroll the maximum amount.
		    newRect = owner.featureTree.getPathBounds(owner.featureTree.getPathForRow(beginRow));
		    Rectangle           visRect = owner.featureTree.getVisibleRect();
		    int                 start = newRect.y;
		    int                 end = start + visRect.height;
		    
		    for(int counter = beginRow + 1; counter <= endRow; counter++) {
			newRect = owner.featureTree.getPathBounds(owner.featureTree.getPathForRow(counter));
			// Scrolling stops once a row would extend past one screen height from the first row.
			if((newRect.y + newRect.height) > end) {
			    // Only want to scroll to a particular location,
			    // break
			    counter = endRow;
			}
		    }
		    owner.featureTree.scrollRectToVisible(new Rectangle(visRect.x, start, 1,
				      (newRect.y + newRect.height) - start));
		} else {
		    Rectangle          dirtyRect = owner.featureTree.getPathBounds(owner.featureTree.getPathForRow(beginRow));
		
		    if(dirtyRect != null) {
			// The width is widened by x and x is set to 0, so scrolling also shows the left edge.
			// For example, x = 40 and width = 100 become x = 0 and width = 140.
			dirtyRect.width += dirtyRect.x;
			dirtyRect.x = 0;
			owner.featureTree.scrollRectToVisible(dirtyRect);
		    }
		}
	    }
	}
	
	/**
	 * Extends the selection based on the passed in new active path. If the
	 * passed in path is selected, it becomes the first selected path.
	 */

	private void extendSelection(TreePath newActivePath) {
    	
		    // Get the current anchor
		    TreePath          anchorPath = owner.featureTree.getSelectionPath();
		    int               anchorIndex = (anchorPath == null) ? -1 :
						    owner.featureTree.getRowForPath(anchorPath);
		    int               newPathIndex = owner.featureTree.getRowForPath
						    (newActivePath);
	
		    if(anchorIndex == -1)
			owner.featureTree.setSelectionRow(newPathIndex);
		    else {
			if (anchorIndex < newPathIndex)
			    owner.featureTree.setSelectionInterval(anchorIndex, newPathIndex);
			else // (anchorIndex > newPathIndex)
			    owner.featureTree.setSelectionInterval(newPathIndex, anchorIndex);
	
			// Reset the anchor point so it is used as the main path
			// again.
			owner.featureTree.setSelectionPath(anchorPath);
	
			// Set the new index to be lead.
			setLeadPath(newActivePath);
		    }
	}
	
	private void setLeadPath(TreePath newPath) {
	    setLeadPath(newPath, false);
	}
	
	private void setLeadPath(TreePath newPath, boolean doRepaint) {
	    // The old lead bounds are taken before leadPath changes, so both the old area and the new
	    // area are repainted.
	    Rectangle          lastRect = (doRepaint) ? owner.featureTree.getPathBounds(leadPath) : null;
	    
		leadPath = newPath;
		
		leadRow = owner.featureTree.getRowForPath(leadPath);
		
	
	    if (doRepaint) {
			if (lastRect != null)
		   	 owner.featureTree.repaint(lastRect);
				
			Rectangle rect = owner.featureTree.getPathBounds(leadPath);
			
			if (rect != null) {
			    owner.featureTree.repaint(rect);
	    	}
		}
	}
	
	    
}

/**
 * Tree node wrapping a product bean.
 */
private class ProductBeanNode {
    private boolean root;
    private ProductBean bean;
    // for root node displays
    private String rootDisplayName;

    private ProductBeanNode(ProductBean node) {
        if (node == null) {
            throw new NullPointerException();
        }
        bean = node;
        rootDisplayName = null;
        root = false;
    }

    private ProductBeanNode(ProductBean node, String displayName) {
        if (node == null) {
            throw new NullPointerException();
        }
        bean = node;
        rootDisplayName = resolveString(displayName);
        root = true;
    }

    /**
     * Equality and hash use only the bean id. getRoot and getChild build a new wrapper on every
     * call, so JTree can only match expanded and selected paths across calls because of this.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ProductBeanNode) {
            return ((ProductBeanNode) obj).bean.getBeanId().equals(bean.getBeanId());
        } else {
            return false;
        }
    }

    public int hashCode() {
        return bean.getBeanId().hashCode();
    }

    public String toString() {
        if (root) {
            return rootDisplayName;
        } else {
            // This text is the label and the accessible name. Required beans get the localized
            // required suffix.
            return getNodeCaption(resolveString(bean.getDisplayName()), isBeanRequired(bean.getBeanId()));
        }
    }
}



}
