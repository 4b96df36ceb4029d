package com.installshield.product;

import com.installshield.util.MSIConditionSet;

import java.util.Enumeration;

/**
 * 
 * This class represents a product to be installed.
 * 
 */
public class Product extends GenericSoftwareObject implements ProductBuilder
{
    /**
     * Kept equal to DEFAULT_PRECEDENCE, so a product that never sets a precedence counts as "no
     * user-defined precedence".
     */
    public static final int PRECEDENCE_SYSTEM_DEFINED = -1;
	public static final int DEFAULT_PRECEDENCE = -1;
    
    /**
     * Shared by every Product instance. Each constructor call uses up one number, so default names
     * run "product1", "product2" and so on for the life of the class.
     */
    private static int				nextId = 1;

	private boolean					patch = false;
    private boolean					visible = true;
    private int						installPrecedence = DEFAULT_PRECEDENCE;
    private int						uninstallPrecedence = DEFAULT_PRECEDENCE;
    
	/**
	 * Null means no method or event is set for that install, replace or uninstall stage.
	 */
	private String onInstallingMethod = null, onInstalledMethod = null,
				   onReplacingMethod = null, onReplacedMethod = null,
   				   onUninstallingMethod = null, onUninstalledMethod = null,
   				   onInstallingEventName = null, onInstalledEventName = null,
				   onReplacingEventName = null, onReplacedEventName = null,
				   onUninstallingEventName = null, onUninstalledEventName = null;

	private String msiProductCodeOverride = null;
	private String msiVersionOverride = null;
	
	private String msiUpgradeCode = null;
	private String msiReadMe = null;
	private String msiInstallLocationOverride = null;
	
	/**
	 * Each product owns its own set. setMSIInstallConditionSet ignores its argument, so conditions
	 * change only through putMSIInstallCondition and removeMSIInstallCondition.
	 */
	private MSIConditionSet installConditionSet = new MSIConditionSet();

	private int allowedInstances = -1;
    
    public Product()
    {
		super();
        // The name comes from the shared counter, so a later setName is needed for a name that
        // stays the same between runs.
        setName( nextProductName() );
        // Under ProductTree.getInstallFailureOption, a value of 1 lets descendants keep their own
        // option. Any other value set here would override every descendant that does not itself
        // use 3.
        setInstallFailureOption( 1 );
    }

	// ProductBuilder -----------------------------------------------------------------

    /**
     * Builds an instance of the product.
     * 
     * @param support provides support for logging events and verifying prerequisites
     */
    public void build( ProductBuilderSupport support )
    {
        // check for blank MSI install condition
        Enumeration enumeration = msiInstallConditionNames();
        // Only the first blank condition is reported. The break gives one error entry however many
        // conditions are blank.
        while ( enumeration.hasMoreElements() ) {
            String name = enumeration.nextElement().toString();
            // The condition text is trimmed, so a condition made only of whitespace counts as
            // blank.
            if ( getMSIInstallCondition( name ).getCondition().trim().equals( "" )) {
                support.logEvent( this, "err", "MSI Install Condition can not be blank" );
                break;
            }
        }
    }
    
    /** 
     * Gets the product's install precedence value.
     * 
     * @return the value indicating install precedence
     * @see #setInstallPrecedence
     */
    public int getInstallPrecedence()
    {
        return installPrecedence;
    }
    
    /**
     * No longer supported.
     */
    public int getLocaleOption()
    {
        // Always returns -1. The locale option now lives on ProductTree.
        return -1;
    }
    
    public MSIInstallCondition getMSIInstallCondition( String name )
    {
        return( (MSIInstallCondition)installConditionSet.get( name ));
    }

    public MSIConditionSet getMSIInstallConditionSet()
    {
        return( installConditionSet );
    }
    
	/**
	 * Gets the MSI install location override value.
	 * 
	 * @return the MSI install location override value
	 */
	public String getMSIInstallLocationOverride() 
	{
		return msiInstallLocationOverride;
	}
    
	/**
	 * Gets the MSI product code override value.
	 * 
	 * @return the MSI product code override value
	 */
	public String getMSIProductCodeOverride() 
	{
		return msiProductCodeOverride;
	}
    
	/**
	 * Gets the MSI readme value.
	 * 
	 * @return the MSI readme value
	 */
	public String getMSIReadMe() 
	{
		return msiReadMe;
	}

	/**
	 * Gets the MSI upgrade code value.
	 * 
	 * @return the MSI upgrade code value
	 */
	public String getMSIUpgradeCode() 
	{
		return msiUpgradeCode;
	}
    
	/**
	 * Gets the MSI version override value.
	 * 
	 * @return the MSI version override value
	 */
	public String getMSIVersionOverride() 
	{
		return msiVersionOverride;
	}
    
	/**
	 * Gets the event name specification for the event fired when the product 
	 * has been installed.
	 * 
	 * @return the event name
	 * @see #setOnInstalledEventName
	 */
	public String getOnInstalledEventName() 
	{
		return onInstalledEventName;
	}
	public String getOnInstalledMethod() 
	{
		return onInstalledMethod;
	}
	public String getOnInstallingEventName() 
	{
		return onInstallingEventName;
	}
	
	/**
	 * Gets the invocation specification for the method called when the 
	 * product is being installed. 
	 * 
	 * @return the string representing the method to invoke
	 * @see #setOnInstallingMethod
	 */
	public String getOnInstallingMethod() 
	{
		return onInstallingMethod;
	}
	public String getOnReplacedEventName() 
	{
		return onReplacedEventName;
	}
	public String getOnReplacedMethod() 
	{
		return onReplacedMethod;
	}
	public String getOnReplacingEventName() 
	{
		return onReplacingEventName;
	}
	public String getOnReplacingMethod() 
	{
		return onReplacingMethod;
	}
	public String getOnUninstalledEventName() 
	{
		return onUninstalledEventName;
	}
	public String getOnUninstalledMethod() 
	{
		return onUninstalledMethod;
	}
	public String getOnUninstallingEventName() 
	{
		return onUninstallingEventName;
	}
	public String getOnUninstallingMethod() 
	{
		return onUninstallingMethod;
	}
	/**
	 * No longer supported.
	 */
	public String getSelectedLocales()
	{
		// Always returns an empty string. The selected locales now live on ProductTree.
		return( "" );
	}
    
 	/**
	 * Gets the uninstall precedence value.
	 * 
	 * @return the value indicating precedence to be used during uninstall.
	 * @see #setUninstallPrecedence
	 */
	public int getUninstallPrecedence()
	{
		return uninstallPrecedence;
	}

	/**
	 * Determines if the product is a patch.
	 * 
	 * @return true if the product is a patch
	 * @see #setPatch
	 */
	public boolean isPatch() 
	{
		return patch;
	}

    /**
     * Determines if the product is visible to users.
     * 
     * @return true if the product is visible, false otherwise
     */
    public boolean isVisible()
    {
        return( visible );
    }
    
    public Enumeration msiInstallConditionNames()
    {
        return( installConditionSet.names() );
    }

    private static String nextProductName()
    {
        // With nextId at 3, this returns "product3" and leaves nextId at 4.
        return( "product" + nextId++ );
    }

    public void putMSIInstallCondition( String name, MSIInstallCondition condition )
    {
        // A name that is already present gets its condition replaced, so the set holds at most one
        // condition per name.
        installConditionSet.put( name, condition );
    }

    public void removeMSIInstallCondition( String name )
    {
        installConditionSet.remove( name );
    }

    /**
     * Sets the install precendence value. A value of -1
     * (PRECEDENCE_SYSTEM_DEFINED) means no user-defined precedence.
     * 
     * @param installPrecedence a value indicating install precedence
     * @see #getInstallPrecedence
     */
    public void setInstallPrecedence( int installPrecedence )
    {
        // No range check is made. Negative values other than -1 are stored as given.
        this.installPrecedence = installPrecedence;
    }
    
    /**
     * No longer supported.
     */
    public void setLocaleOption( int newValue )
    {
    }
    
    /**
     * No longer supported.
     */
    public void setMSIInstallConditionSet( MSIConditionSet set )
    {
    }
    
	public void setMSIInstallLocationOverride( String msiInstallLocationOverride) 
	{
		this.msiInstallLocationOverride = msiInstallLocationOverride;
	}
    
	public void setMSIProductCodeOverride( String msiProductCodeOverride ) 
	{
		this.msiProductCodeOverride = msiProductCodeOverride;
	}
    
 	public void setMSIReadMe( String msiReadMe ) 
	{
		this.msiReadMe = msiReadMe;
	}    
    
	public void setMSIUpgradeCode( String msiUpgradeCode ) 
	{
		this.msiUpgradeCode = msiUpgradeCode;
	}    
    
	public void setMSIVersionOverride( String msiVersionOverride ) 
	{
		this.msiVersionOverride = msiVersionOverride;
	}
    
	public void setOnInstalledEventName(String onInstalledEventName) 
	{
		this.onInstalledEventName = onInstalledEventName;
	}

	public void setOnInstalledMethod(String onInstalledMethod) 
	{
		this.onInstalledMethod = onInstalledMethod;
	}
	
	public void setOnInstallingEventName(String onInstallingEventName) 
	{
		this.onInstallingEventName = onInstallingEventName;
	}
	
	/**
	 * Sets the method invoked when this product is being installed.
	 * 
	 * @param onInstallingMethod a string representing the Java method to invoke
	 * @see #getOnInstallingMethod
	 */
	public void setOnInstallingMethod(String onInstallingMethod) 
	{
		this.onInstallingMethod = onInstallingMethod;
	}

	public void setOnReplacedEventName(String onReplacedEventName) 
	{
		this.onReplacedEventName = onReplacedEventName;
	}
	
	public void setOnReplacedMethod(String onReplacedMethod) 
	{
		this.onReplacedMethod = onReplacedMethod;
	}
	
	public void setOnReplacingEventName(String onReplacingEventName) 
	{
		this.onReplacingEventName = onReplacingEventName;
	}
	
	public void setOnReplacingMethod(String onReplacingMethod) 
	{
		this.onReplacingMethod = onReplacingMethod;
	}

	public void setOnUninstalledEventName(String onUninstalledEventName) 
	{
		this.onUninstalledEventName = onUninstalledEventName;
	}
	
	public void setOnUninstalledMethod(String onUninstalledMethod) 
	{
		this.onUninstalledMethod = onUninstalledMethod;
	}
	
	public void setOnUninstallingEventName(String onUninstallingEventName) 
	{
		this.onUninstallingEventName = onUninstallingEventName;
	}
	
	public void setOnUninstallingMethod(String onUninstallingMethod) 
	{
		this.onUninstallingMethod = onUninstallingMethod;
	}
    
	/**
	 * Sets whether the product is a patch.
	 * 
	 * @param patch true if the product is a patch
	 * @see #isPatch
	 */
	public void setPatch(boolean patch) 
	{
		this.patch = patch;
	}
	
	/**
	 * No longer supported.
	 */
	public void setSelectedLocales( String selectedLocales )
	{
	}

	/**
	 * Sets the uninstall precendence value.
     * 
	 * @param uninstallPrecedence a value indicating uninstall precedence
     * @see #getUninstallPrecedence
     * @see #setInstallPrecedence
	 */
	public void setUninstallPrecedence( int uninstallPrecedence )
	{
		// No range check is made, as with setInstallPrecedence.
		this.uninstallPrecedence = uninstallPrecedence;
	}

    /**
     * Sets whether the product is visible to users.
     * 
     * @param visible the visibility of the product
     */
    public void setVisible( boolean visible )
    {
        this.visible = visible;
    }
}
