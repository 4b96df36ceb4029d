package com.installshield.product;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.actions.UninstallerJVMResolution;
import com.installshield.product.actions.UninstallerLauncher;
import com.installshield.qjml.QJML;
import com.installshield.util.GenericTreeNode;
import com.installshield.util.OperationRejectedException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * This
 * class defines a product tree.  This is a tree consisting of a hierarchy of product
 * beans.
 * 
 */
public class ProductTree
{
    private ProductBean root;
	private ProductTree uninstallTree = null;

	private UninstallerArchive uninstaller = new UninstallerArchive();
	private UninstallerLauncher uninstallerLauncher = new UninstallerLauncher();
	private UninstallerJVMResolution uninstallerJVMResolution =
		new UninstallerJVMResolution();

	private String logFile = "";
	private String selectedLocales = "";
	/**
	 * Only LOCALE_OPTION_PROMPT is used as a default here. setLocaleOption stores any int without
	 * checking it against these values.
	 */
	public static int LOCALE_OPTION_SYSTEM = 0;
	public static int LOCALE_OPTION_PROMPT = 1;
	public static int LOCALE_OPTION_SYSTEM_THEN_PROMPT = 2;
	public static int LOCALE_OPTION_SYSTEM_THEN_DEFAULT = 3;
	private int localeOption = LOCALE_OPTION_PROMPT;
		

	private Vector productActionListeners = new Vector();

    /**
     * Constructs a product tree that is empty.
     */
    public ProductTree()
    {
        // The uninstaller beans point back to this tree, but they are never added to the node
        // hierarchy. Iteration and getBean therefore never reach them.
        root = null;
		uninstaller.tree = this;
		uninstallerLauncher.tree = this;
		uninstallerJVMResolution.tree = this;
    }
    
	/** 
	 * Constructs a product tree with the specified bean as the root.
	 * 
	 * @param root the root of the tree
	 * @exception OperationRejectedException if the root cannot be set
	 */
	public ProductTree( ProductBean root ) 
		throws OperationRejectedException
	{
		// Chained first so the uninstaller beans are linked before the root is attached.
		this();
		setRoot( root );
	}

    /**
     * Adds a product bean to the specified product tree bean. <i>This method should be
     * used only by the product builder.</i>
     * 
     * @param parent the bean that should be the parent of the specified child
     * @param child the bean to add
     * @exception OperationRejectedException if the specified child cannot be added to the
     * tree
	 * @see #setChild
     */
    public void add( ProductBean parent, ProductBean child ) 
        throws OperationRejectedException
    {
		// Every child added is first checked against the parent-type rules in canAdd.
		if ( !canAdd(parent, child) )
			throw new OperationRejectedException();

		// getNode reuses the child's existing node when it has one. Adding a bean that is already
		// in a tree therefore brings its whole subtree along, and updateTree re-points that
		// subtree at this tree.
		parent.node.addChild( getNode(child) );
    }

	/** 
	 * Adds an action to the specified component.  This method is 
	 * equivalent to {@link #add add}.
	 * 
	 * <p><i>This method should be used only by the product builder</i>.
	 * 
	 * @param component the component to which the action should be added
	 * @param action the action to add
	 * @exception OperationRejectedException if the specified action cannot be added to 
     * the specified component
	 */
	public void addAction( ProductComponent component, ProductAction action )
		throws OperationRejectedException
	{
		add(component, action);
	}

	/** 
	 * Adds a component to the specified product.  This method is 
	 * equivalent to {@link #add add}.
	 * 
	 * <p><i>This method should be used only by the product builder</i>.
	 * 
	 * @param product the product to which the component should be added
	 * @param component the component to add
	 * @exception OperationRejectedException if the specified component cannot be added to 
     * the specified product
	 */
	public void addComponent( Product product, ProductComponent component )
		throws OperationRejectedException
	{
		add(product, component);
	}

	/** 
	 * Adds a component to the specified product.  This method is 
	 * equivalent to {@link #add add}.
	 * 
	 * <p><i>This method should be used only by the product builder</i>.
	 * 
	 * @param product the product to which the component should be added
	 * @param reference the component reference to add
	 * @exception OperationRejectedException if the specified component cannot be added to 
     * the specified product
	 */
	public void addComponent( Product product, ProductComponentReference reference )
		throws OperationRejectedException
	{
		add(product, reference);
	}

	/** 
	 * Adds a component to the specified feature.  This method is 
	 * equivalent to {@link #add add}.
	 * 
	 * <p><i>This method should be used only by the product builder</i>.
	 * 
	 * @param feature the feature to which the component should be added
	 * @param component the component to add
	 * @exception OperationRejectedException if the specified component cannot be added to 
     * the specified feature
	 */
	public void addComponent( ProductFeature feature, ProductComponent component )
		throws OperationRejectedException
	{
		add(feature, component);
	}

	/** 
	 * Adds a component to the specified feature.  This method is 
	 * equivalent to {@link #add add}.
	 * 
	 * <p><i>This method should be used only by the product builder</i>.
	 * 
	 * @param feature the feature to which the component should be added
	 * @param reference the component reference to add
	 * @exception OperationRejectedException if the specified component cannot be added to 
     * the specified feature
	 */
	public void addComponent( ProductFeature feature, 
		ProductComponentReference reference )
		throws OperationRejectedException
	{
		add(feature, reference);
	}

	/** 
	 * Adds a feature to the specified product.  This method is 
	 * equivalent to {@link #add add}.
	 * 
	 * <p><i>This method should be used only by the product builder</i>.
	 * 
	 * @param product the product to which the feature should be added
	 * @param feature the feature to add
	 * @exception OperationRejectedException if the specified feature cannot be added to 
     * the specified product
	 */
	public void addFeature( Product product, ProductFeature feature )
		throws OperationRejectedException
	{
		add(product, feature);
	}

	/** 
	 * Adds a feature to the specified feature.  This method is 
	 * equivalent to {@link #add add}.
	 * 
	 * <p><i>This method should be used only by the product builder</i>.
	 * 
	 * @param feature the feature to which the feature should be added
	 * @param child the feature to add
	 * @exception OperationRejectedException if the specified feature cannot be added to 
     * the specified feature
	 */
	public void addFeature( ProductFeature feature, ProductFeature child )
		throws OperationRejectedException
	{
		add(feature, child);
	}

	public void addProductActionListener( ProductActionListener l )
	{
		// Listeners reach the uninstall tree only if it is set at the time they are added.
		// Listeners added before setUninstallTree are not passed on to it.
		productActionListeners.addElement( l );
		if ( uninstallTree != null )
			uninstallTree.addProductActionListener( l );
	}

    /**
     * Returns whether or not the specified child can be added to parent.
     * 
     * @param parent the parent bean
     * @param child the child to add to the parent
     */
    public boolean canAdd( ProductBean parent, ProductBean child )
    {
    	// The order of these checks matters. A parent that matches several types is judged by the
    	// first branch it meets.
    	if ( parent instanceof DynamicSuite ) {
			return( child instanceof DynamicProductReference );
		}
		else if ( parent instanceof StaticSuite ) {
			// A static suite accepts only beans whose class is exactly Product. Subclasses of
			// Product are refused.
			return( child instanceof StaticProductReference ||
				child.getClass() == Product.class
		 		);
		}
		else if ( parent instanceof Product ) {
			return( child instanceof ProductFeature ||
				child instanceof ProductComponent ||
				child instanceof ProductComponentReference ||
				child instanceof RequiredAssembly
			  );
		}
		else if ( parent instanceof ProductFeature ) {
			return( child instanceof ProductFeature ||
				child instanceof ProductComponent ||
				child instanceof ProductComponentReference ||
				child instanceof RequiredAssembly
			  );
		}
		else if ( parent instanceof ProductComponent ) { 
			// Components take only actions. Any other parent type, including actions, accepts no
			// children.
			return( child instanceof ProductAction );
		}
		else
		    return( false );
    }

	/** 
	 * Determines if a bean can be removed from the tree.  Currently every bean
	 * can be removed.
	 * 
	 * @param bean the bean to check
	 * @return true if the object can be removed from the tree
	 * @see #remove
	 */
	public boolean canRemove(ProductBean bean)
	{
		return true;
	}
    
	/**
     * Returns the elements of the product tree that are the children of 
	 * the specified bean.
     * 
     * @return an enumeration containing the children of the specified bean
	 * @see #getChild
     */
    public Enumeration children( ProductBean bean )
    {
        // Works on a copy, so changes to the tree do not affect an enumeration already handed out.
        // A bean with no node gives an empty enumeration.
        Vector v = new Vector();

		GenericTreeNode node = getNode( bean );
		if ( node != null ) {
			Enumeration enumeration = node.children();
			while ( enumeration.hasMoreElements() )
				v.addElement( ( (GenericTreeNode)enumeration.nextElement() ).getUserObject()  );
		}

        return( v.elements() );
    }

	public static ProductBean copyBean( ProductBean bean ) throws IOException {

		ProductTree container = null;

		// A bean with no tree is wrapped in the smallest tree that canAdd allows, so that the
		// whole tree can be cloned. Attaching it sets the bean's node and tree to this temporary
		// container, and they stay that way afterwards.
		try {
			// use the bean's own tree if it already belongs to one
			if ( bean.getProductTree() != null )
				container = bean.getProductTree();
			else {

				// create a tree that will contain the bean to be copied...
				container = new ProductTree();
	
				// A Product becomes the root itself. Other beans get a root whose type accepts
				// them: a DynamicSuite for dynamic references, a StaticSuite for static
				// references, and a Product otherwise.
				if ( bean instanceof Product )
					container.setRoot( bean );
				else {
					if ( bean instanceof DynamicProductReference )
						container.setRoot( new DynamicSuite() );
					else if ( bean instanceof StaticProductReference )
						container.setRoot( new StaticSuite() );
					else
						container.setRoot( new Product() );
	
					// put the bean at the appropriate location in the tree
					if ( bean instanceof ProductFeature ||
						 bean instanceof ProductComponentReference ||
						 bean instanceof DynamicProductReference ||
						 bean instanceof StaticProductReference ) {
						container.add( container.getRoot(), bean );
					}
					else if ( bean instanceof ProductAction ) {
						// An action can hang only from a component, so a component is placed
						// between the product root and the action.
						ProductComponent component = new ProductComponent();
						container.add( container.getRoot(), component );
						container.add( component, bean );
					}
					else
						throw new IllegalArgumentException( "unknown bean type: " +
							bean.getClass() );
				}
			}


			// clones this tree, and retrieves the cloned bean...
			container = ( ProductTree ) QJML.clone( container, ProductTree.class );
			// The copy is found in the clone by bean ID. If the bean's ID is null, or no bean in
			// the clone matches it, null is returned.
			return( container.getBean( bean.getBeanId() ));
		}
		catch ( OperationRejectedException e ) {
			// The wrapper trees are built to satisfy canAdd, so a rejection here means the tree
			// rules and this method no longer agree.
			throw new Error();
		}
	}

    /**
     * Returns the bean matching the specified ID, or null if none is found.
     */
    private ProductBean findProductBean( ProductBean bean, String id )
    {
        // null ID check
        String beanId = bean.getBeanId() ;
        // A bean with a null ID never matches, even when the ID searched for is null.
        if ( beanId != null && beanId.equals(id) ) 
            return bean;
                    
        Enumeration enumeration = children( bean );
        while ( enumeration.hasMoreElements() ) {
            // Depth-first, parent before children. The first match in child order wins when IDs
            // repeat.
            ProductBean	containedBean = findProductBean( (ProductBean)enumeration.nextElement(), id );
            
            if (containedBean != null) 
                return containedBean;
        }
        
        // not found
        return null;
    }

	public SoftwareObject findSoftwareObject( String uid, String installLocation )
	{
		SoftwareObject result = null;
		StandardProductTreeIterator iter = new StandardProductTreeIterator( this );
		ProductBean bean = iter.getNext( iter.begin() );
		// The search starts after begin() and ends at end(). Only the first object whose UID and
		// install location both match is returned.
		while ( result == null && bean != null && bean != iter.end() ) {

			if ( bean instanceof SoftwareObject ) {

				SoftwareObject sw = (SoftwareObject)bean;
				// The key's UID is dereferenced for every software object, so each one must have a
				// key with a UID.
				if ( sw.getKey().getUID().equals( uid ) &&
				     CoreFileUtils.comparePaths( getInstallLocation( bean ), installLocation ) )
					result = sw;
			}

			bean = iter.getNext( bean );
		}

		return( result );
	}

	void fireProductActionEvent( ProductActionEvent e )
	{
		// Indexed rather than enumerated, so a listener added during dispatch is also called in
		// the same pass.
		for ( int i = 0; i < productActionListeners.size(); i++ ) {
			ProductActionListener l = (ProductActionListener)productActionListeners.elementAt(i);
			l.productActionPerformed( e );
		}
	}
    
    /**
     * Returns the bean matching the specified ID, or null if none is found.
     */
    public ProductBean getBean( String id )
    {
		return findProductBean( getRoot(), id );
    }
    
    /**
     * Gets the child of the specified bean at the index specified.
     * 
     * @param bean the bean whose child should be retrieved
     * @param index the index of the child
     * @return the corresponding object
     */
    public ProductBean getChild( ProductBean bean, int index )
    {
		return (ProductBean)bean.node.getChildAt( index ).getUserObject();
    }
    
    /**
     * Gets the count of a bean's children.
     * 
     * @param bean the bean in question
     * @return the bean child count.
     */
    public int getChildCount( ProductBean bean )
    {
		return bean.node.getChildCount();
    }
    
    /**
     * Gets the index of the bean in its parent's list of children.
     * 
     * @param bean the bean use as the criterion
     * @return the corresponding ordinal or -1 if not found (e.g., if the bean has no
     * parent)
     */
    public int getChildIndex( ProductBean bean )
    {
		GenericTreeNode parent = bean.node.getParent();
		int i = 0;
		while ( parent != null && i < parent.getChildCount() ) {
			if ( parent.getChildAt(i).getUserObject().equals( bean) ) 
				return i;
			else
				i++;
		}

		return -1;
    }
    
    /**
     * Gets the first child of the specified bean.
     * 
     * @param bean the bean whose child should be retrieved
     * @return the corresponding object.  If no children exist, return null.
     */
    public ProductBean getFirstChild( ProductBean bean )
    {
		GenericTreeNode firstChild = bean.node.getFirstChild();
		return firstChild != null ? (ProductBean)firstChild.getUserObject() : null;
    }
    
    /**
     * Determines the appropriate install failure option for the specified bean.
     * 
     * <p>Unless the bean's own option is 3, a value other than 1 inherited from
     * its ancestors takes over.
     * 
     * @param bean the bean in question
     * @return the corresponding failure option value
     * @see #getReplaceFailureOption
     */
    public int getInstallFailureOption( ProductBean bean )
    {
		// A null bean yields 1, the value that never overrides. This ends the climb past the root.
		int result = 1;
		if ( bean != null && bean instanceof GenericSoftwareObject )
			result = ( (GenericSoftwareObject)bean ).getInstallFailureOption();

		// A bean's own option of 3 is final. Otherwise, any value other than 1 from an ancestor
		// wins. For example, own 2 with parent 1 gives 2; own 1 with parent 2 gives 2; own 2 with
		// parent 5 gives 5.
		if ( bean != null && result != 3 ) {
			int parentResult = getInstallFailureOption( getParent( bean ) );
			if ( parentResult != 1 )
				result = parentResult;
		}

		return result;
    }
    
    /**
	 * Gets the effective install location of a bean.  A bean without an install
	 * location of its own inherits its parent's; a relative location is resolved
	 * against its parent's.  <i>This method should be used only by the
     * product builder</i>.
     * 
     * @param bean the bean whose install location should be retrieved
	 */
	public String getInstallLocation( ProductBean bean )
	{
		String installLocation = null;
		if ( bean instanceof Locatable )
			installLocation = ( (Locatable)bean ).getInstallLocation();

		// A null or whitespace-only location is inherited whole from the parent.
		if ( installLocation == null || installLocation.trim().length() == 0 ) {
			// if no install location then inherit it from parent
			return( getParentInstallLocation( bean ));
		}
		else {
			// resolve install location
			installLocation = CoreFileUtils.normalizeFileName( installLocation.trim() );
			// The location is normalized before variables are resolved, and trimmed again
			// afterwards, because resolving may add whitespace.
			String resolvedInstallLocation = bean.resolveString( installLocation ).trim();
			if ( CoreFileUtils.isAbsolute( resolvedInstallLocation ) ) {
				return( resolvedInstallLocation );
			}
			else {

				// A relative path is joined to the parent's effective location. For example, a
				// parent at "/opt/app" and a bean with "lib" give "/opt/app/lib".
				if ( getParent( bean ) != null )
					return( CoreFileUtils.createFileName( getParentInstallLocation( bean ),
						resolvedInstallLocation ));
				else if ( bean != root && root instanceof SoftwareObject )
					return( CoreFileUtils.createFileName( getInstallLocation( root ),
						resolvedInstallLocation ));
				else
					return( CoreFileUtils.createFileName( new File("").getAbsolutePath(), 
						resolvedInstallLocation ));
			}
		}
	}
    
    /**
     * Gets the last child of the specified bean.
     * 
     * @param bean the bean whose child should be retrieved
     * @return the corresponding object.  If no children exist, return null.
     */
    public ProductBean getLastChild( ProductBean bean )
    {
		GenericTreeNode lastChild = bean.node.getLastChild();
		return lastChild != null ? (ProductBean)lastChild.getUserObject() : null;
    }

	/** 
	 * Gets the level of the specified bean within the product tree.  A root
	 * bean (the only bean without a parent) has a level of 1.
	 * 
	 * @param bean the bean in question
	 * @return an integer greater than 0 identifying the level of the specified bean
	 */
	public int getLevel( ProductBean bean )
	{
		// Children of the root also get level 1, because the climb stops at the root.
		// Grandchildren of the root are level 2.
		int result = 1;
		ProductBean parent = getParent( bean );
		if ( parent != null && parent != getRoot() )
			result += getLevel( parent );

		return result;
	}

	/** 
	 * Gets the product tree locale option.
	 * 
	 * <p> Possible values for this property are:
	 * 
	 * <ul>
	 * <li>LOCALE_OPTION_SYSTEM
	 * <li>LOCALE_OPTION_SYSTEM_THEN_DEFAULT
	 * <li>LOCALE_OPTION_PROMPT
	 * <li>LOCALE_OPTION_SYSTEM_THEN_PROMPT
	 * </ul>
	 * 
	 * @return the locale option
	 * @see #setLocaleOption
	 */
	public int getLocaleOption() 
	{
		return localeOption;
	}
	
	/**
	 * Gets the file representing the installation log.
	 * 
	 * @return the file representing the installation log
	 * @see #setLogFile
	 */
	public String getLogFile() 
	{
		return logFile;
	}
	
    /**
     * Obtains the next sibling of the specified bean.
     * 
     * @param bean the bean whose sibling should be retrieved
     * @return the corresponding object, or null if no more children exist
     */
    public ProductBean getNextSibling( ProductBean bean )
    {
		GenericTreeNode nextSibling = bean.node.getNextSibling();
		return nextSibling != null ? (ProductBean)nextSibling.getUserObject() : null;
    }
    
	private GenericTreeNode getNode( ProductBean bean ) 
	{
		// Reusing the existing node keeps the bean's children attached. A new node is made only
		// for a bean never placed in a tree.
		GenericTreeNode node = bean.node;

		if ( node == null )
			node = new GenericTreeNode();

		updateBean( bean, node );
		return node;
	}
    
    /**
     * Obtains the parent of the specified bean.
     * 
     * @param bean the bean whose parent should be retrieved
     * @return the parent object, or null if the bean has no parent
     */
    public ProductBean getParent( ProductBean bean )
    {
		// A bean with no parent, or outside the node hierarchy (the uninstaller beans), yields null.
		if ( bean.node == null )
			return null;
		GenericTreeNode parent = bean.node.getParent();
		return parent != null ? (ProductBean)parent.getUserObject() : null;
    }

	private String getParentInstallLocation( ProductBean bean )
	{
		ProductBean parent = getParent( bean );
		if ( parent != null )
			return getInstallLocation( parent );

		// A bean with no parent resolves against the current working directory.
		return( new File("").getAbsolutePath().trim() );
	}
    
    /**
     * Obtains the previous sibling of the specified bean.
     * 
     * @param bean the bean whose sibling should be retrieved
     * @return the corresponding object, or null if no more children exist
     */
    public ProductBean getPreviousSibling( ProductBean bean )
    {
		GenericTreeNode prevSibling = bean.node.getPreviousSibling();
		return prevSibling != null ? (ProductBean)prevSibling.getUserObject() : null;
    }

	/**
	 * Determines the appropriate remove option for the specified bean.
	 * 
	 * <p>This method gets the remove option associated with the specified bean, 
	 * traversing up the tree while the value is 0.  If no ancestor sets a value,
	 * the result is 4.
	 * 
	 * @param bean the bean in question
	 * @return the corresponding remove option value
	 */
	public int getRemoveOption( ProductBean bean )
	{
		// 0 means "not set". The climb goes up until an ancestor sets a value, and 4 is used if
		// none does. For example, own 0, parent 0, grandparent 2 gives 2; all 0 gives 4.
		int result = 0;
		if ( bean != null && bean instanceof GenericSoftwareObject )
			result = ( (GenericSoftwareObject)bean ).getRemoveOption();

		if ( bean != null && result == 0 ) {
			int parentResult = getRemoveOption( getParent( bean ) );
			if ( parentResult != 0 )
				result = parentResult;
		}

		if ( result == 0 )
			result = 4;

		return result;
	}
    
    /**
     * Determines the appropriate replace failure option for the specified bean.
     * 
     * <p>Unless the bean's own option is 3, a value other than 1 inherited from
     * its ancestors takes over.
     * 
     * @param bean the bean in question
     * @return the corresponding failure option value
     * @see #getInstallFailureOption
     */
    public int getReplaceFailureOption( ProductBean bean )
    {
		// Same rule as getInstallFailureOption: own 3 is final, and otherwise an ancestor value
		// other than 1 wins.
		int result = 1;
		if ( bean != null && bean instanceof GenericSoftwareObject )
			result = ( (GenericSoftwareObject)bean ).getReplaceFailureOption();

		if ( bean != null && result != 3 ) {
			int parentResult = getReplaceFailureOption( getParent( bean ) );
			if ( parentResult != 1 )
				result = parentResult;
		}

		return result;
    }        

	/**
	 * Determines the appropriate replace option for the specified bean.
	 * 
	 * <p>This method gets the replace option associated with the specified bean, 
	 * traversing up the tree while the value is 0.  If no ancestor sets a value,
	 * the result is 4.
	 * 
	 * @param bean the bean in question
	 * @return the corresponding replace option value
     * @see #getRemoveOption
	 */
	public int getReplaceOption( ProductBean bean )
	{
		// Same rule as getRemoveOption: 0 climbs to the ancestors, and 4 is the value when nothing
		// is set.
		int result = 0;
		if ( bean != null && bean instanceof GenericSoftwareObject )
			result = ( (GenericSoftwareObject)bean ).getReplaceOption();

		if ( bean != null && result == 0 ) {
			int parentResult = getReplaceOption( getParent( bean ) );
			if ( parentResult != 0 )
				result = parentResult;
		}

		if ( result == 0 )
			result = 4;

		return result;
	}
    
    /**
     * Obtains the root of the tree.
     * 
     * @return the root of the tree
     */
    public ProductBean getRoot()
    {
        return root;
    }
    
    /** 
     * Gets a string identifying all locales to be included in the installation.
     * 
     * @return the string representing the list of locales to include in the
     * installation
     * @see #setSelectedLocales
     */
    public String getSelectedLocales()
    {
        return selectedLocales;
    }
    
	/** 
	 * Gets the tree to be used during uninstallation.
	 * 
     * @return the tree to be used during uninstallation
     * @see #setUninstallTree
	 */
	public ProductTree getUninstallTree()
	{
		return uninstallTree;
	}
    
	/**
	 * Gets the uninstaller archive component.
	 * 
	 * @return the uninstaller archive component
	 * @see #setUninstallerArchive
	 */
	public UninstallerArchive getUninstallerArchive()
	{
		return uninstaller;
	}

	public UninstallerJVMResolution getUninstallerJVMResolution() 
	{
		return uninstallerJVMResolution;
	}

	/**
	 * Gets the uninstaller launch component.
	 * 
	 * @return the uninstaller launch component
	 * @see #setUninstallerLauncher
	 */
	public UninstallerLauncher getUninstallerLauncher()
	{
		return uninstallerLauncher;
	}

    /**
     * Inserts the bean as a child of the specified parent at the specified index.
     * 
     * @param parent the future parent of the item
     * @param ordinal the desired index of the newly-inserted bean
     * @param child the child to insert
     * @exception OperationRejectedException if the specified child cannot be added to the
     * tree
	 * @see #setChild
	 * @see #add
     */
    public void insert( ProductBean parent, int ordinal, ProductBean child ) 
        throws OperationRejectedException
    {
		if ( !canAdd(parent, child) )
			throw new OperationRejectedException();

		parent.node.insertChild( getNode(child), ordinal );
    }
    
	public boolean isDescendant( ProductBean ancestor, ProductBean bean )
	{
		// Strict test. A bean is not its own descendant, and only the ancestor's subtree is
		// searched.
		return isDescendant( ancestor.node, bean.node );
	}

	private boolean isDescendant( GenericTreeNode ancestor, GenericTreeNode descendant )
	{
		boolean result = false;
		Enumeration enumeration = ancestor.children();
		while ( enumeration.hasMoreElements() && !result ) {
			GenericTreeNode node = (GenericTreeNode)enumeration.nextElement();
			if ( node == descendant )
				result = true;
			else
				result = isDescendant( node, descendant );
		}

		return result;
	}

	public static boolean isReplaceInstall( ProductBean bean )
	{
		return isReplaceInstall( bean.getProductTree() );
	}

	public static boolean isReplaceInstall( ProductTree beanTree )
	{
		// An uninstall tree is present only for a replace install. The bean form needs the bean to
		// belong to a tree.
		return beanTree.getUninstallTree() != null;
	}

    /**
     * Removes a product bean from the tree. <i>This method should be used only by the
     * product builder.</i>
     * 
     * @param bean the bean to remove
     * @exception OperationRejectedException if the specified bean cannot be removed from
     * the tree
     */
    public void remove( ProductBean bean ) 
        throws OperationRejectedException
    {
		if ( !canRemove(bean) )
			throw new OperationRejectedException();
        
		// The bean must have a parent. The root has none, so it cannot be removed this way.
		GenericTreeNode parent = bean.node.getParent();
		parent.removeChild( bean.node );
    }
    
    /**
     * Removes all children from the specified bean. <i>This method should be used only by
     * the product builder.</i>
     * 
     * @param bean the bean whose children should be removed
     * @exception OperationRejectedException if the bean has no tree node
     * @see #remove
     */
    public void removeAllChildren( ProductBean bean ) 
        throws OperationRejectedException
	{
		GenericTreeNode node = bean.node;
		if ( node == null )
			throw new OperationRejectedException();

		// Only the links are cut. The removed children keep their nodes and their tree reference.
		node.removeAllChildren();
	}
        
	public void removeProductActionListener( ProductActionListener l )
	{
		productActionListeners.removeElement( l );
		if ( uninstallTree != null )
			uninstallTree.removeProductActionListener( l );
	}
    
    /**
     * Returns the first <i>software object</i> bean (e.g., files, feature, components,
     * products, etc.) of the product tree matching the specified <i>software object
     * key</i>.
     * 
     * <p><i>This method should be used only by the product builder.</i>
     * 
     * @param key the key to match.
     * @return the software object matching the specified key, or null if none is
     * found
     */
    public SoftwareObject resolveKey( SoftwareObjectKey key )
    {
		StandardProductTreeIterator iter = new StandardProductTreeIterator( this );
		ProductBean b = iter.getNext( iter.begin() );
		// Iteration stops at end(). The first software object whose key equals the given key is
		// returned.
		while ( b != iter.end() ) {
			if ( b instanceof SoftwareObject ) {
				SoftwareObject so = (SoftwareObject)b;
				if ( so.getKey().equals( key ) ) 
					return so;
			}
			b = iter.getNext( b );
		}
		return null;
    }
	
    /**
     * Sets a child of the specified parent at the specified index.
     * 
     * @param parent the parent of the item
     * @param ordinal the index of the child
     * @param child the child to set
     * @exception OperationRejectedException if the specified child cannot be set
	 * @see #insert
     */
    public void setChild( ProductBean parent, int ordinal, ProductBean child ) 
        throws OperationRejectedException
    {
		// The child takes over the existing node at this index, together with that node's
		// children. canAdd is not consulted here.
		updateBean( child, parent.node.getChildAt( ordinal ) );
    }
	
	/**
	 * Sets the locale option of the product, used to determine how the installation
	 * chooses its locale.
	 * 
	 * <p>The default value is LOCALE_OPTION_PROMPT.
	 * 
	 * @param newValue an integer specifying the locale option
	 * @see #getLocaleOption
	 */
	public void setLocaleOption( int newValue ) 
	{
		localeOption = newValue;
	}
	
	/**
	 * Sets the file representing the installation's log.
	 * 
	 * @param newFile  the file representing the installation's log
	 * @see #getLogFile
	 */
	public void setLogFile( String newFile ) 
	{
		logFile = newFile;
	}
    
    /**
     * Set the root of the tree.
     * 
     * @param root a product bean
     * @exception OperationRejectedException if the root cannot be set
     */
    public void setRoot( ProductBean root ) 
        throws OperationRejectedException
    {
        // The root is stored before its node is updated, so updateTree sees the new root. A null
        // root leaves the tree empty.
        this.root = root;
		if ( this.root != null )
			updateBean( this.root, getNode( root ) );
    }
    
    /** 
     * Sets a string identifying all locales to be included in the installation.
     * 
     * @param newLocales a string representing the list of locales
     * @see #getSelectedLocales
     */
    public void setSelectedLocales( String newLocales )
    {
        selectedLocales = newLocales;
    }
    
	/** 
	 * Sets the tree to be used during uninstallation.
     * 
	 * @param tree the tree for uninstallation
     * @see #getUninstallTree
	 */
	public void setUninstallTree( ProductTree tree )
	{
		uninstallTree = tree;
	}
    
	/**
	 * Sets the uninstaller archive action component.
	 * 
	 * @param newUninstaller the uninstaller archive action component
	 * @see #getUninstallerArchive
	 */
	public void setUninstallerArchive( UninstallerArchive newUninstaller )
	{
		uninstaller = newUninstaller;
		// Null is accepted. A non-null uninstaller gets its tree pointed at this tree.
		if ( uninstaller != null )
			uninstaller.tree = this;
	}

	public void 
	setUninstallerJVMResolution( UninstallerJVMResolution newUninstallerJVMResolution ) 
	{
		uninstallerJVMResolution = newUninstallerJVMResolution;
		// Same as setUninstallerArchive: only a non-null bean gets its tree reference set.
		if ( uninstallerJVMResolution != null )
			uninstallerJVMResolution.tree = this;
	}
    
	/**
	 * Sets the uninstaller launcher component.
	 * 
	 * @param newUninstallerLauncher the uninstaller launcher component
	 * @see #getUninstallerLauncher
	 */
	public void setUninstallerLauncher( UninstallerLauncher newUninstallerLauncher )
	{
		uninstallerLauncher = newUninstallerLauncher;
		// Same as setUninstallerArchive: only a non-null bean gets its tree reference set.
		if ( uninstallerLauncher != null )
			uninstallerLauncher.tree = this;
	}
    
    
	private void updateBean( ProductBean bean, GenericTreeNode node )
	{
		node.setUserObject( bean );
		// The node must be linked before updateTree runs, because getFirstChild reads the bean's
		// node.
		bean.node = node;

		updateTree( bean );
	}

	private void updateTree( ProductBean bean )
	{
		// Points the bean and every descendant at this tree, so beans moved in from another tree
		// report their new owner.
		ProductBean child = getFirstChild( bean );
		while ( child != null ) {
			updateTree( child );
			child = getNextSibling( child );
		}

		bean.tree = this;
	}
}
