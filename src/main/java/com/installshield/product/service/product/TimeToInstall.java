/*
 * Estimates the total install time of a product tree by adding up integer estimates, starting from
 * 0 and combining each step with processNewResult. For a DynamicSuite it counts the suite's own
 * uninstaller time and then, if asked, each referenced product through a fresh visitor. For any
 * other bean it hands the walk to the inherited visitor, and visitSoftwareObject adds uninstaller
 * time at the tree root. The uninstallerType field is set on each call and read by
 * getUninstallerTime, so it must be assigned before any uninstaller time is computed.
 */
package com.installshield.product.service.product;

import com.installshield.product.DynamicSuite;
import com.installshield.product.Product;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductTree;
import com.installshield.product.ProductTreeIterator;
import com.installshield.product.ProductTreeIteratorFactory;
import com.installshield.product.SoftwareObject;
import com.installshield.product.StaticSuite;
import com.installshield.product.UninstallProductAction;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.actions.UninstallerJVMResolution;
import com.installshield.product.actions.UninstallerLauncher;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.Log;
import com.installshield.wizard.service.ServiceException;

public class TimeToInstall extends InstallableObjectVisitor{
	/**
	 * Only UNINSTALLER_TYPE_DATA_AND_ENGINE adds JVM resolution and launcher time to the uninstaller
	 * archive time. Any other value counts the archive alone.
	 */
	private int uninstallerType = UninstallerArchive.UNINSTALLER_TYPE_DATA_AND_ENGINE;
	

Object getDefaultResult() {
	return new Integer(0);
}

/**
 * Returns the sum in whatever units the actions report. For example, a dynamic suite with
 * uninstaller time 5 and two references that each total 10 yields 5 + 10 + 10 = 25.
 */
public int getEstimatedTimeToInstall(ProductBean bean,ProductTree tree,ProductTreeSource treeSource, RegistryService registryService, Log log, boolean followDynamicSuiteReferences, int uninstallerType ) throws ServiceException {
	Object result = getDefaultResult();
	
	// getUninstallerTime reads this field rather than the parameter, so it has to be set before
	// the call on the next lines.
	this.uninstallerType = uninstallerType;
	
	if (bean instanceof DynamicSuite) {
		// The suite's own uninstaller is counted once here, before any references are walked.
		result = processNewResult(result, new Integer(getUninstallerTime(tree)));
		if (followDynamicSuiteReferences) {
			ProductTreeIterator iterator = ProductTreeIteratorFactory.createDynamicSuiteProductIterator(tree,treeSource, log);
			
			// Walks from iterator.begin() with getNext until it returns iterator.end(), checking
			// shouldContinue on the running total before each reference.
			ProductBean refBean = iterator.getNext(iterator.begin());
			while (shouldContinue(result) && (refBean != iterator.end())) {
				// can safely skip over cycles
				if (refBean != bean) {
					// A fresh visitor with followDynamicSuiteReferences false stops references
					// from being followed further. The data-only type makes each referenced product count
					// only its uninstaller archive, not the JVM resolution or launcher.
					Object refResult = new Integer((new TimeToInstall()).getEstimatedTimeToInstall(refBean, refBean.getProductTree(),treeSource,registryService,log,false, UninstallerArchive.UNINSTALLER_TYPE_DATA_ONLY));
					result = processNewResult(result, refResult);
				}
				refBean = iterator.getNext(refBean);
			}
		}
	} else {
		// On this path the base visitor does the walk, with a null action support.
		result = processNewResult(result, visitProductBeans(bean, treeSource, null, registryService,log));
	}
	
	// The cast holds because getDefaultResult and processNewResult both produce Integer values.
	return ((Integer) result).intValue();
}

boolean getResolveProductReferences() {
	return false;
}

/**
 * An appended action is charged like a plain action: its own install estimate.
 */
Object getResultForAppendProductAction(ProductAction productAction,SoftwareObject currentObject,ProductTree tree,ProductActionSupport actionSupport) throws ServiceException {

	return getResultForProductAction(productAction, actionSupport);
}

Object getResultForProductAction(ProductAction productAction,ProductActionSupport actionSupport) throws ServiceException  {
	return new Integer(productAction.getEstimatedTimeToInstall());
}

/**
 * Charges the uninstall time of the action the remove targets, looked up by bean id on the
 * component. If no action is found it adds 0. The cast requires currentObject to be a
 * ProductComponent.
 */
Object getResultForRemoveProductAction(SoftwareObject currentObject,UninstallProductAction uninstallAction,ProductTree tree,ProductActionSupport actionSupport) throws ServiceException {
	ProductComponent component = (ProductComponent) currentObject;
	String targetActionId = uninstallAction.getTargetBeanId();
	ProductAction action = findAction(component, targetActionId);

	if (action != null)
		return new Integer(action.getEstimatedTimeToUninstall());
	else
		return getDefaultResult();
}

Object getResultForReplaceProductAction(ProductAction productAction,ProductAction replacementAction,SoftwareObject currentObject,ProductTree tree,ProductActionSupport actionSupport) throws ServiceException {
	// Status REPLACE charges replace time; any other status charges the replacement's install time.
	if (currentObject.getInstallStatus() == SoftwareObject.REPLACE)
		return new Integer(replacementAction.getEstimatedTimeToReplace());
	else
		return getResultForProductAction(replacementAction, actionSupport);
}

/**
 * Takes the uninstaller actions from the uninstall tree when there is one, otherwise from the tree
 * itself. Example: archive 10, active JVM resolution 3 and inactive launcher 2 give 13 under
 * DATA_AND_ENGINE, but 10 under DATA_ONLY.
 */
private int getUninstallerTime(ProductTree tree) {
	ProductAction uninstallerArchive;
	UninstallerJVMResolution jvmResolution;
	UninstallerLauncher launcher;

	if ( tree.getUninstallTree() == null ) {
		uninstallerArchive = tree.getUninstallerArchive();
		jvmResolution = tree.getUninstallerJVMResolution();
		launcher = tree.getUninstallerLauncher();
	}
	else {
		uninstallerArchive = tree.getUninstallTree().getUninstallerArchive();
		jvmResolution = tree.getUninstallTree().getUninstallerJVMResolution();
		launcher = tree.getUninstallTree().getUninstallerLauncher();
	}

	// The archive, JVM resolution and launcher are used without null checks, so the chosen tree
	// must supply all three.
	int estimatedTime = uninstallerArchive.getEstimatedTimeToInstall();
	
	if (this.uninstallerType == UninstallerArchive.UNINSTALLER_TYPE_DATA_AND_ENGINE) {
		if (jvmResolution.isActive()) {
			estimatedTime += jvmResolution.getEstimatedTimeToInstall();
		}
		if (launcher.isActive()) {
			estimatedTime += launcher.getEstimatedTimeToInstall();
		}
	}
	
	return estimatedTime;
}

/**
 * Plain int addition with no overflow check, so a sum past Integer.MAX_VALUE wraps negative.
 */
Object processNewResult(Object previousResult,Object newResult) {
	int oldInt = ((Integer) previousResult).intValue();
	int newInt = ((Integer) newResult).intValue();
	return new Integer(oldInt + newInt);
}

/**
 * Adds uninstaller time only when the bean is the identical root object of its own tree. Its class
 * must be DynamicSuite, StaticSuite or exactly Product, since getClass equality excludes
 * subclasses of Product.
 */
Object visitSoftwareObject(ProductBean bean,ProductTreeSource treeSource,ProductActionSupport actionSupport,RegistryService registryService,Log log) throws ServiceException {
	Object result = super.visitSoftwareObject(bean,treeSource,actionSupport,registryService,log);
	// only add uninstaller for top level product or suite
	if ((bean instanceof DynamicSuite) || (bean instanceof StaticSuite) || (bean.getClass() == Product.class) ) {
		if (bean == bean.getProductTree().getRoot()) {
			result = new Integer(getUninstallerTime(bean.getProductTree()) + ((Integer) result).intValue());
		}
	}
	
	return result;
}
}
