/*
 * Builds a Swing panel that lists each product of a suite installer with a checkbox and, where the
 * product defines installation types, a combo box of those types. Product references and each
 * product's installation-type panel are loaded once, on first use, by verifyData into two arrays
 * that share an index. Ticking a checkbox writes the product's active flag to the suite's product
 * service and to the product's own wizard. Choosing a type stores it in that product's database,
 * switches its feature flags, and rebuilds a wizard sequence of references to the matching
 * setup-type sequences. Three hashtables map each widget back to its product so the event handler
 * can find it.
 */
package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISInstallationTypeDef;
import com.installshield.database.designtime.ISProductControlDef;
import com.installshield.product.DynamicProductReference;
import com.installshield.product.Product;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductFeature;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.product.ProductServiceUtils;
import com.installshield.product.wizardbeans.ProductPanelSelectionReference;
import com.installshield.product.wizardbeans.SetupTypePanel;
import com.installshield.product.wizardbeans.SetupTypeSequence;
import com.installshield.ui.controls.ISProductControl;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.util.OperationRejectedException;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanReference;
import com.installshield.wizard.WizardException;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.WizardTreeIterator;
import com.installshield.wizard.WizardTreeIteratorFactory;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizardx.panels.CustomDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Product control.
 *
 */
public class SwingProductControl extends DefaultSwingControl implements ISProductControl, ItemListener, PropertyChangeListener
{
	/**
	 * The native component handed to the wizard; it is also the only source whose property changes
	 * propertyChange reacts to.
	 */
	private JScrollPane scroll = null;
	/**
	 * Grid of the rows: row 0 holds the two headers, and row i+1 holds product i, with its
	 * checkbox in column 0 and its combo box in column 1.
	 */
	private JPanel productView = null;
	/**
	 * Maps a checkbox to its combo box, only for products that have at least one installation
	 * type, so a lookup here can return null.
	 */
	private Hashtable choicesPerCheckbox = new Hashtable();
	/**
	 * Maps every product checkbox to its product reference.
	 */
	private Hashtable productsPerCheckbox = new Hashtable();
	private Hashtable productsPerChoice = new Hashtable();
	/**
	 * Set once by verifyData and not reset in this class, so the products and panels are read only
	 * once per instance.
	 */
	private boolean dataInitialized = false;
	/**
	 * Empty until verifyData runs; element i matches element i of installationTypePanels.
	 */
	private DynamicProductReference[] products = new DynamicProductReference[0];
	/**
	 * Element i is the installation-type panel of products[i], or null if none was found; the
	 * array itself stays null until verifyData runs.
	 */
	private Object[] installationTypePanels = null;
	/**
	 * Panel id that readInstallationTypes looks for on CustomDialog beans.
	 */
	private static final String INSTALLTYPE_INTERNAL_NAME = "InstallType";

	/**
	 * Gathers the feature beans below parentId, depth first. The children of nested products are
	 * included but the products themselves are not, and each feature comes before its own
	 * children. For example, a product P holding F1 beside a feature F2 holding F3 gives [F1, F2,
	 * F3]. With no children the result is an empty array.
	 */
	private Properties[] collectFeatureProperties( String parentId, ProductService service ) throws ServiceException {
		
		Vector finalPropList = new Vector();
		Properties[] props = service.getProductBeanChildren( 
			"/product.xml",
			parentId,
			new String[] { "beanId" },
			getProductFilter()
		);
		
		for ( int i = 0; i < props.length; ++i ) {
			Properties[] more = collectFeatureProperties( 
				props[i].getProperty( "beanId" ), 
				service 
			);
			for ( int j = 0; j < more.length; ++j ) {
				finalPropList.addElement( more[j] );
			}
		}
		
		// Second pass over the same parent, this time for features only.
		props = service.getProductBeanChildren( 
			"/product.xml",
			parentId, 
			new String[] { "beanId" },
			getFeatureFilter()
		);
		
		for ( int i = 0; i < props.length; ++i ) {
			finalPropList.addElement( props[i] );
			Properties[] more = collectFeatureProperties( 
				props[i].getProperty( "beanId" ), 
				service 
			);
			for ( int j = 0; j < more.length; ++j ) {
				finalPropList.addElement( more[j] );
			}
		}

		Properties[] finalList = new Properties[finalPropList.size()];
		for ( int i = 0; i < finalPropList.size(); ++i ) {
			finalList[i] = (Properties)finalPropList.elementAt( i );
		}
		
		return finalList;
	}
	
	/**
	 * The arguments are (row, column) and map to gridy and gridx; weightx 1.0 lets both columns
	 * share any extra width.
	 */
	private GridBagConstraints constrain(int row, int col) {
		GridBagConstraints newConstraints = new GridBagConstraints();
		newConstraints.gridx = col;
		newConstraints.gridy= row;
		newConstraints.anchor= GridBagConstraints.WEST;
		newConstraints.fill= GridBagConstraints.HORIZONTAL;
		newConstraints.weightx= 1.0;
		return newConstraints;
	}
	
	/**
	 * Clears the three maps first so a rebuild keeps no entries for old widgets.
	 */
	private void createBaseControl() {
		choicesPerCheckbox.clear();
		productsPerCheckbox.clear();
		productsPerChoice.clear();
		scroll = new JScrollPane();
		JPanel jp = new JPanel();
		jp.setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );
		scroll.add( jp );
		scroll.setViewportView( jp );
		
		// Placing the grid at NORTH of a BorderLayout keeps the rows at the top instead of
		// stretching them over the viewport.
		jp.setLayout( new BorderLayout() );
		productView = new JPanel(new GridBagLayout());
		jp.add( productView, BorderLayout.NORTH );
		productView.add(new JLabel(LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "ProductPanel.product")), constrain(0, 0) );
		productView.add(new JLabel(LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "ProductPanel.setupType")), constrain(0, 1) );
			
		// Loads products and panels before they are read below.
		verifyData();
		DynamicProductReference[] pb = getProducts();
		for (int i = 0; i < pb.length; i++) {
			wizardServices.logEvent( this, "dbg", "product: " + resolveString( pb[i].getDisplayName() ) );
			JCheckBox checkbox = new JCheckBox(resolveString(pb[i].getDisplayName()));
			checkbox.getAccessibleContext().setAccessibleName(resolveString(pb[i].getDisplayName()));
			productView.add(checkbox, constrain((i + 1), 0));
			// The state is set before the listener is added, so building the rows does not fire
			// itemStateChanged or write anything back.
			checkbox.setSelected(pb[i].isActive());
			checkbox.addItemListener(this);
			productsPerCheckbox.put(checkbox, pb[i]);
			ISInstallationTypeDef[] itdArray = getInstallationTypes(pb[i].getBeanId());
			// A null result (lookup failed) or an empty one means no combo box and no map entry,
			// which itemStateChanged allows for.
			if (itdArray != null) {
				if (itdArray.length > 0) {
					JComboBox choice = new JComboBox();
					choice.getAccessibleContext().setAccessibleName(LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources", "ProductPanelSwingImpl.choice" ));
					productView.add(choice, constrain((i+1), 1));
					String selectedId = getSelectedInstallationTypeId(pb[i].getBeanId());
					// Items are added in the same order as itdArray, so a combo index is also an
					// itdArray index. Adding to an empty JComboBox selects the first item, so when
					// selectedId is null or matches nothing, index 0 is shown without anything
					// being written.
					for (int j = 0; j < itdArray.length; j++) {
						choice.addItem(MnemonicString.stripMn(resolveString(itdArray[j].getDisplayName())));
						if (selectedId != null && selectedId.equals(itdArray[j].getName())) {
							choice.setSelectedIndex(j);
						}
					}
					choice.setEnabled(checkbox.isSelected());
					choice.addItemListener(this);
					
					choicesPerCheckbox.put(checkbox, choice);
					productsPerChoice.put(choice, pb[i]);
				}
			}
		}
	}

	/**
	 * The header label is added only for non-empty text; the scroll pane listener lets colours and
	 * font set on it reach the rows.
	 */
	protected void createControl() {
		createBaseControl();
		if ( getText().length() > 0 )
			scroll.setColumnHeaderView( new JLabel( getText() ) );
		scroll.addPropertyChangeListener( this );
	}
	
	/**
	 * Removes the sequence whose id the control definition holds and inserts a new empty sequence
	 * right after the selection reference, then stores its id. For each active product that has an
	 * installation-type panel, it adds a reference to every active SetupTypeSequence in that
	 * product's wizard whose setup-type panel id equals the panel's bean id. A wizard id "w1" and
	 * a sequence "seq2" give the reference id "__ref_to_w1_seq2".
	 */
	public void createSetupTypeRefSequence() {
		try {
			String oldSequenceId = getCurrentSequenceId();
			if (oldSequenceId != null && oldSequenceId.trim().length() > 0) {
				WizardTree oldtree = wizard.getWizardTree();
				WizardBean oldSequence = oldtree.getBean(oldSequenceId);
				if (oldSequence != null) {
					wizard.getWizardTree().remove(oldSequence);
				}
			}
			WizardSequence ws = new WizardSequence();
			WizardBean wb = findProductPanelSelectionReference();
			if (wb == null) System.out.println("Selectionref is null");
			WizardSequence parent = wizard.getWizardTree().getParent(wb);
			int childIndex = wizard.getWizardTree().getChildIndex(wb);
			wizard.getWizardTree().insert(parent, childIndex + 1, ws);
			setCurrentSequenceId(ws.getBeanId());
			for (int i = 0; i < products.length; i++) {
				if (products[i].isActive() && installationTypePanels[i] != null) { 
					try {
						// A WizardException skips only this product; an OperationRejectedException
						// ends the whole rebuild.
						Wizard w = wizard.getExternalWizard(products[i].getInstaller());
						WizardTreeIterator wti = WizardTreeIteratorFactory.createClassTypeIterator(
										w.getWizardTree(),
										SetupTypeSequence.class);
						WizardBean bean;
						for (bean = wti.getNext(wti.begin()); bean != wti.end(); bean = wti.getNext(bean)) {
							SetupTypeSequence sequence = (SetupTypeSequence)bean;
							if (sequence.getSetupTypePanel().equals(((WizardBean)installationTypePanels[i]).getBeanId()) && sequence.isActive()) {
								WizardBeanReference reference = new WizardBeanReference();
								wizard.getWizardTree().add(ws, reference);
								reference.setBeanId("__ref_to_" + w.getId() + "_" + sequence.getBeanId());
								reference.setWizardReference(products[i].getInstaller());
								reference.setBeanIdReference(sequence.getBeanId());
							}
						}
					}
					catch (WizardException e) {
						wizardServices.logEvent(this, "err", e);
					}
				}
			}
		}
		catch (OperationRejectedException e) {
			wizardServices.logEvent(this, "err", e);
		}
	}
	
	/**
	 * Logs only when the system property is.debug is set, whatever its value.
	 */
	private void debug(Exception e) {
		if (System.getProperty("is.debug") != null) {
			wizardServices.logEvent(this, "err", e);
		}
	}

	/**
	 * Returns the first selection reference whose product dialog is blank or equals this control's
	 * container name, or null if none matches.
	 */
	private WizardBean findProductPanelSelectionReference() {
		WizardTreeIterator wti = WizardTreeIteratorFactory.createClassTypeIterator(wizard. getWizardTree(),
            ProductPanelSelectionReference.class);
		
		WizardBean wb;
		for (wb = wti.getNext(wti.begin()); wb != wti.end(); wb = wti.getNext(wb)) {
			ProductPanelSelectionReference reference = (ProductPanelSelectionReference)wb;
			if (reference.getProductDialog().trim().length() == 0 ||
					reference.getProductDialog().equals(getContainer().getName())) return wb;
		}
		return null;
	}
	
	/**
	 * The sequence id is kept in the control definition so the next rebuild can find and remove
	 * the previous sequence.
	 */
	private String getCurrentSequenceId() {
		return((ISProductControlDef)getControlDefinition()).getSequenceId();
	}
	
	/**
	 * The filter.class entry limits getProductBeanChildren to ProductFeature beans.
	 */
	private Properties getFeatureFilter() {
		Properties filterProps = new Properties();
		filterProps.put("filter.class", ProductFeature.class.getName());
		return filterProps;
	}

	/**
	 * Uses the shared index of products and installationTypePanels; it does not call verifyData,
	 * so before the first load it returns null.
	 */
	private Object getInstallationTypePanel(String beanId) {
		for (int i = 0; i < products.length; i++) {
			if (products[i].getBeanId().equals(beanId)) {
				return installationTypePanels[i];
			}
		}
		return null;
	}
	
	/**
	 * Returns the internal array itself, which is null before the first verifyData.
	 */
	public Object[] getInstallationTypePanels() {
		return installationTypePanels;
	}
	
/**
 * Return all the installation types defined for the specified product.
 */
	public ISInstallationTypeDef[] getInstallationTypes(String beanId) {
		verifyData();
		// Stays null when the product id is unknown or the database lookup throws; the exception
		// is logged.
		ISInstallationTypeDef[] typeDef = null;
		DynamicProductReference product = getProduct(beanId);
		if (product != null) {
			try {
				String installer = product.getInstaller();
				typeDef = wizard.getExternalWizard(installer).getServices().getISDatabase().getDatabaseDef().getInstallationTypes();
			}
			catch (Exception e) {
				wizardServices.logEvent(this, "err", e);
			}
		}
		return typeDef;
	}

	/**
	 * Null until createControl has run.
	 */
	public Object getNativeComponent() {
		return scroll;
	}

	/**
	 * Linear search; the first match wins, and null is returned for an unknown id.
	 */
	private DynamicProductReference getProduct(String productId) {
		for (int i = 0; i < products.length; i++) {
			if (products[i].getBeanId().equals(productId)) {
				return products[i];
			}
		}
		return null;
	}
	
	/**
	 * Limits the children query to Product beans.
	 */
	private Properties getProductFilter() {
		Properties filterProps = new Properties();
		filterProps.put( "filter.class", Product.class.getName() );
		return filterProps;
	}
	
	/**
	 * Triggers the one-time load and returns the internal array.
	 */
	public DynamicProductReference[] getProducts() {
		verifyData();
		return products;
	}
	
	/**
	 * The value is an installation type name, compared with getName in createBaseControl. It
	 * returns null on an unknown product or a failed lookup.
	 */
	protected String getSelectedInstallationTypeId(String productId) {
		verifyData();
		String selectedId = null;
		DynamicProductReference product = getProduct(productId);
		if (product != null) {
			try {
				String installer = product.getInstaller();
				selectedId = wizard.getExternalWizard(installer).getServices().getISDatabase().getDatabaseDef().getSelectedInstallationType();
			}
			catch (Exception e) {
				wizardServices.logEvent(this, "err", e);
			}
		}
		return selectedId;
	}
	
	protected void initControl() {
		super.initControl();
	}
	
	/**
	 * Checkbox events enable or disable the paired combo box and push the new active state. Combo
	 * box events map the selected index back to a type name through a fresh getInstallationTypes
	 * call, or store "" when nothing is selected (index -1).
	 */
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() instanceof JCheckBox) {
			JCheckBox jcb = (JCheckBox)event.getSource();
			JComboBox jc = (JComboBox)choicesPerCheckbox.get(jcb);
			if (jc != null) {
				jc.setEnabled(jcb.isSelected());
			}
			
			DynamicProductReference pb = (DynamicProductReference)productsPerCheckbox.get(jcb);
			// Every checkbox has an entry in productsPerCheckbox, since createBaseControl adds it
			// for each row.
			setProductActive(pb.getBeanId(), jcb.isSelected());
			// the suite installs the products its tree marks active
			updateProductActiveStates();
		}
		else if (event.getSource() instanceof JComboBox) {
			JComboBox jc = (JComboBox)event.getSource();
			ProductBean pb = (DynamicProductReference)productsPerChoice.get(jc);
			if (jc.getSelectedIndex() != - 1) {
				ISInstallationTypeDef[] itdefs = getInstallationTypes(pb.getBeanId());	
				setSelectedInstallationTypeId(pb.getBeanId(), itdefs[jc.getSelectedIndex()].getName());
			}
			else {
				setSelectedInstallationTypeId(pb.getBeanId(), "");
			}
			// each product installs the features of its setup type, chosen on the panels that follow
			updateProductFeatureStates();
			createSetupTypeRefSequence();
		}
	}
	
	/**
	 * On any property change of the scroll pane, copies its colours and font to each direct child
	 * of the grid: the headers, checkboxes and combo boxes.
	 */
	public void propertyChange( PropertyChangeEvent event ) {
		
		if ( event.getSource() == scroll ) {
			Component[] comps = productView.getComponents();
			for ( int i = 0; i < comps.length; ++i ) {
				comps[i].setBackground( scroll.getBackground() );
				comps[i].setForeground( scroll.getForeground() );
				comps[i].setFont( scroll.getFont() );
			}
		}
		else {
			return;
		}
	}
	
	/**
	 * Walks the whole tree of each product's wizard. A CustomDialog with the InstallType panel id,
	 * or any SetupTypePanel, is recorded, and later matches overwrite earlier ones, so the last in
	 * iteration order wins. A wizard that cannot be opened leaves null and logs two warnings.
	 */
	private Object[] readInstallationTypes( DynamicProductReference[] refs ) {

		Object[] installTypePanels = new Object[refs.length];
		String targetWizardFile = null;
		for (int i = 0; i < refs.length; i++) {
			targetWizardFile = refs[i].getInstaller();
			try {
				Wizard targetWizard = wizard.getExternalWizard(targetWizardFile);
				WizardTreeIterator wti = WizardTreeIteratorFactory.createStandardIterator(targetWizard.getWizardTree());
				WizardBean wb;
				for (wb = wti.getNext(wti.begin()); wb != wti.end(); wb = wti.getNext(wb)) {
					if (wb instanceof CustomDialog) {
						CustomDialog cd = (CustomDialog)wb;
						if (cd.getPanelId().equals(INSTALLTYPE_INTERNAL_NAME)) {
							installTypePanels[i] = cd;
						}
					}
					else if (wb instanceof SetupTypePanel) {
						installTypePanels[i] = wb;
					}
				}
			}
			catch (WizardException e) {
				wizardServices.logEvent(this, "wrn", "cannot open " + targetWizardFile);
				wizardServices.logEvent(this, "wrn", e);
			}
		}
		return installTypePanels;
	}

	/**
	 * Keeps only the first SetupTypePanel of each product's wizard; the entry is null when there
	 * is none or the wizard fails to open.
	 */
	private SetupTypePanel[] readSetupTypePanels(DynamicProductReference[] refs) {
		SetupTypePanel[] installTypePanels = new SetupTypePanel[refs.length];
		String targetWizardFile = null;
		for (int i = 0; i < refs.length; i++) {
			targetWizardFile = refs[i].getInstaller();
			try {
				Wizard targetWizard = wizard.getExternalWizard(targetWizardFile);
				WizardTreeIterator wti = WizardTreeIteratorFactory.createClassTypeIterator(targetWizard.getWizardTree(),
						SetupTypePanel.class);
				WizardBean wb = wti.getNext(wti.begin());
				if (wb != wti.end()) {
					installTypePanels[i] = (SetupTypePanel)wb;
				}
			}
			catch (WizardException e) {
				wizardServices.logEvent(this, "wrn", "cannot open " + targetWizardFile);
				wizardServices.logEvent(this, "wrn", e);
			}
		}
		return installTypePanels;
	}
	
	private void setCurrentSequenceId(String id) {
		((ISProductControlDef)getControlDefinition()).setSequenceId(id);
	}
	
	/**
	 * Does nothing for an unknown bean id.
	 */
	private void setProductActive(String beanId, boolean active) {
		verifyData();
		DynamicProductReference p = getProduct(beanId);
		if (p != null) {
			p.setActive(active);
		}
	}
	
	/**
	 * Writes the type name into the product's database definition, with "" meaning none. Any
	 * failure, including an unknown product id, is logged rather than thrown.
	 */
	protected void setSelectedInstallationTypeId(String productId, String installTypeId) {
		verifyData();
		DynamicProductReference product = getProduct(productId);
		try {
			String installer = product.getInstaller();
			wizard.getExternalWizard(installer).getServices().getISDatabase().getDatabaseDef().setSelectedInstallationType(installTypeId);
		}
		catch (Exception e) {
			wizardServices.logEvent(this, "err", e);
		}
	}
	
	/**
	 * Makes two writes per product: the reference bean in the suite's product.xml, and the root
	 * bean (null id) of the product's own product.xml. The separate try blocks let one failed
	 * write leave the other and the later products untouched. Only failing to get the suite's
	 * service stops every write.
	 */
	public void updateProductActiveStates() {
		try {
			ProductService ps = (ProductService)wizardServices.getService("productService");
			for (int i = 0; i < products.length; i++) {
				try {
					ps.setProductBeanProperty("/product.xml", products[i].getBeanId(), "active", new Boolean(products[i].isActive()));
				}
				catch (ServiceException e){
					wizardServices.logEvent(this, "err", e);
					wizardServices.logEvent(this, "err", "cannot update active state for product reference " + products[i].getBeanId());
				}
				try {
					String installer = products[i].getInstaller();
					WizardServices externalServices = wizardServices.getWizardServices(installer);
					ProductService ps2 = (ProductService)externalServices.getService("productService");
					ps2.setProductBeanProperty("/product.xml", null, "active", new Boolean(products[i].isActive()));
				}
				catch (ServiceException e) {
					wizardServices.logEvent(this, "err", e);
					wizardServices.logEvent(this, "err", "cannot update active state for product reference " + products[i].getBeanId());
				}
			}
		}
		catch (ServiceException e) {
			wizardServices.logEvent(this, "err", e);
			wizardServices.logEvent(this, "err", "cannot update product reference states");
		}
	}

	public void updateProductFeatureStates() {
		try {
			// Activate only the features of each product's selected installation type, then deactivate its installation type panel.
			for (int i = 0; i < products.length; i++) {
				String installer = products[i].getInstaller();
				WizardServices externalServices = wizardServices.getWizardServices(installer);
				ISDatabaseDef dbDef = externalServices.getISDatabase().getDatabaseDef();
				// The stored name is resolved before it is compared with the type names.
				String selectedITName = externalServices.resolveString(dbDef.getSelectedInstallationType());				
				ISInstallationTypeDef selectedIT = null;
				ISInstallationTypeDef[] itType = dbDef.getInstallationTypes();
				for (int j = 0; j < itType.length; j++) {
					if (itType[j].getName().equals(selectedITName)) {
						selectedIT = itType[j];
						break;
					}
				}
				
				// a product without a chosen setup type keeps its features
				if (selectedIT == null)
					continue;
				String[] features = selectedIT.getFeatures();
				ProductService ps2 = (ProductService)externalServices.getService("productService");
				// A null parent collects every feature of the product's tree.
				Properties[] propertiesProductBeans = collectFeatureProperties(null, ps2);
				// A type that lists no features leaves every feature flag as it was.
				if (features.length > 0) {
					// Each collected feature is set to true if the type lists its bean id, or
					// false otherwise. For example, features {"f1"} over beans f1 and f2 leaves f1
					// active and f2 inactive.
					for (int j = 0; j < propertiesProductBeans.length; j++) {
						boolean active = false;
						for (int k = 0; !active && k < features.length; k++) {
							if (propertiesProductBeans[j].getProperty("beanId" ).equals(features[k])) {
								active = true;
							}
						}
						ps2.setProductBeanProperty("/product.xml", propertiesProductBeans[j].getProperty("beanId", null), "active", new Boolean(active));
					}
				}
				if (installationTypePanels[i] != null) {
					((WizardBean)installationTypePanels[i]).setActive(false);
				}
			}
		}
		catch (ServiceException e) {
			wizardServices.logEvent(this, "err", e);
		}
	}
	
	/**
	 * Loads only once: a failed read leaves an empty product list, logged only under is.debug.
	 * Panels are read from the resulting products so both arrays have the same length. The flag is
	 * set even after a failure, so the read is not retried.
	 */
	private void verifyData() {
		if (!dataInitialized) {
			try {
				products = ProductServiceUtils.readProductRefs(this, wizardServices);
			}
			catch (Exception e) {
				products = new DynamicProductReference[0];
				debug(e);
			}
			installationTypePanels = readInstallationTypes(products);
			dataInitialized = true;
		}
	}
}
