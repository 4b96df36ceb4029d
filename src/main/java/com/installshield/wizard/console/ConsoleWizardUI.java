/*
 * Runs an installer wizard as a text console. When the wizard's current bean changes, it finds the
 * bean's console implementation, runs its enter checks and prints it, then shows a numbered
 * navigation prompt. The user's choice calls doNext, doPrevious, doCancel, doHelp or redisplay.
 * Custom, modal and action dialogs are built as console panels from the design-time database and
 * shown by firing interaction dialog events through the event dispatcher. Shared fields (current
 * impl, bean event, panel, cached frame, skipped list, stopped flag, event-dialog response) link
 * these paths, and initialize must run before navigation because those methods use the wizard and
 * controller fields directly.
 */
package com.installshield.wizard.console;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISDialogEventDef;
import com.installshield.database.designtime.ISFrameDef;
import com.installshield.database.designtime.ISModalDialogDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.database.designtime.ISQuestionPanelDef;
import com.installshield.database.runtime.ISDatabase;
import com.installshield.database.runtime.ISEvent;
import com.installshield.database.runtime.impl.ISDatabaseImpl;
import com.installshield.database.runtime.impl.ISDialogEventImpl;
import com.installshield.event.EventBuilderSupport;
import com.installshield.event.EventDialogHandler;
import com.installshield.event.EventDispatcher;
import com.installshield.event.ui.HelpContext;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogFrameContext;
import com.installshield.event.ui.ISModalDialogContext;
import com.installshield.event.ui.UIEvent;
import com.installshield.qjml.PropertyAccessible;
import com.installshield.ui.controls.ISFrame;
import com.installshield.ui.controls.ISPanel;
import com.installshield.ui.controls.console.ConsoleFrame;
import com.installshield.ui.controls.console.ConsoleModalDialog;
import com.installshield.ui.controls.console.ConsolePanel;
import com.installshield.util.LocaleUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.util.OperationRejectedException;
import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.AccessibilityMode;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.DefaultProgressRenderer;
import com.installshield.wizard.NavigatableWizardBean;
import com.installshield.wizard.ProgressRenderer;
import com.installshield.wizard.RunnableWizardBean;
import com.installshield.wizard.RunnableWizardBeanEvent;
import com.installshield.wizard.RunnableWizardBeanListener;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilder;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardTreeIterator;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizardx.panels.CustomDialog;
import com.installshield.wizardx.panels.CustomDialogConsoleImpl;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * One instance serves as the wizard's UI, its builder hook, the event-dialog handler and the
 * listener for runnable-bean progress. The instance itself is also the monitor that the timed
 * waits and notifyAll calls below use.
 */
public class ConsoleWizardUI implements WizardUI, RunnableWizardBeanListener, WizardBuilder, PropertyAccessible, EventDialogHandler {
	/**
	 * Key used to look up the console implementation class of a panel or a progress renderer.
	 */
	public static final String INTERFACE_NAME = "console";
	/**
	 * Cancel types held by the navigation controller. CLOSE is chosen for the last bean; option 3
	 * then finishes through doNext instead of asking to cancel.
	 */
	public static final int CANCEL = 1;
	public static final int CLOSE = 2;
	
	private String name = INTERFACE_NAME;
	private Wizard wizard = null;
	/**
	 * All console output and prompts go through this single display, and setAccessibilityEnabled
	 * forwards its flag to it.
	 */
	private TTYDisplay tty = new TTYDisplay();

	private ProgressRenderer currentProgressRenderer = null;
	private RunnableWizardBean currentRunnableWizardBean = null;
	
	/**
	 * Set by currentBeanChanged or displayEventDialog and read by doNext, doCancel and redisplay.
	 */
	private ConsoleWizardPanelImpl currentConsoleImpl = null;
	private WizardBeanEvent currentBeanEvent = null;
	/**
	 * Only custom dialogs set this; redisplay casts it back to CustomDialog when the current impl
	 * is a custom dialog impl.
	 */
	private WizardPanel currentPanel = null;
	
	/**
	 * Frame cache for createPanel: consecutive panels with an equal frame definition share one
	 * ConsoleFrame.
	 */
	private ISFrameDef curFrameDef = null;
	private ConsoleFrame currentFrame = null;
	
	/**
	 * Created by initialize or lazily by getNavigationController. doCancel, isNavigationEnabled
	 * and setNavigationEnabled read the field directly, so those calls need initialize to have run
	 * first.
	 */
	private ConsoleNavigationController controller = null;
	
	/**
	 * Registered as the Java action of the onHelp event in build. When it is blank,
	 * refreshNavigationOptions never enables help by default.
	 */
	private String onHelpMethod = null;
	
	/**
	 * Beans whose entry was refused. doPrevious steps over them through shouldSkipBean, and a bean
	 * leaves the list once it is entered successfully.
	 */
	private Vector skipped = new Vector();
	/**
	 * While true, Next is hidden even if the bean asks for it; doPrevious resets it to false.
	 */
	private boolean stopped = false;
	
	/**
	 * Reset to 0 when displayEventDialog starts. doCancel sets it to 1 during an event dialog, and
	 * displayEventDialog returns it.
	 */
	private int currentPanelResponse = 0;
	
	
	/**
	 * True only while displayEventDialog runs. doNext, doPrevious and doCancel then act on the
	 * dialog instead of moving through the wizard tree.
	 */
	private boolean displayingEventDialog = false;

	private boolean accessibilityEnabled = false;
	
	/**
	 * <ul>
	 * <li>Ship the following in the wizard builder:
	 * <ul>
	 * <li>Package: com.installshield.wizard.console</li>
	 * <li>Package: com.installshield.event.ui</li>
	 * <li>Package: com.installshield.database.designtime</li>
	 * <li>Package: com.installshield.database.runtime</li>
	 * <li>Package: com.installshield.database.runtime.impl</li>
	 * <li>Package: com.installshield.ui.controls</li>
	 * <li>Package: com.installshield.ui.controls.console</li>
	 * <li>Class: com.installshield.wizard.AccessibilityMode</li>
	 * <li>Class: com.installshield.wizardx.panels.CustomDialog</li>
	 * <li>Class: com.installshield.wizardx.panels.CustomDialogConsoleImpl</li>
	 * </ul>
	 * </li>
	 * <li>Expose ConsoleMode and AccessibilityMode as startup beans</li>
	 * <li>Register the onHelp event and its method</li>
	 * </ul>
	 */
	public void build(WizardBuilderSupport support) {
		// An IOException from any put call is printed, and every registration after the failing
		// call is skipped.
		try {
			support.putPackage("com.installshield.wizard.console");
			support.putPackage("com.installshield.event.ui");
			support.putPackage("com.installshield.database.designtime");
			support.putPackage("com.installshield.database.runtime");
			support.putPackage("com.installshield.database.runtime.impl");
			support.putPackage("com.installshield.ui.controls");
			support.putPackage("com.installshield.ui.controls.console");
	
			support.putClass(AccessibilityMode.class.getName());
	
			// Both startup beans are added on each build call, before the custom dialog classes
			// are shipped.
			support.getWizard().addStartupBean(new ConsoleMode());
			support.getWizard().addStartupBean(new AccessibilityMode());
	
			support.putClass("com.installshield.wizardx.panels.CustomDialog");
			support.putClass("com.installshield.wizardx.panels.CustomDialogConsoleImpl");
	
			// add the onHelp event and method to classbuilder
			if(support instanceof EventBuilderSupport){
				EventBuilderSupport eventBuilder=(EventBuilderSupport)support;
				String onHelpEventName=UIEvent.getOnHelpEventUUID(support.getWizard(), this);
				eventBuilder.addEvent(onHelpEventName,onHelpEventName);
				if(onHelpMethod!=null && onHelpMethod.trim().length()>0){
					eventBuilder.addEventJavaAction(onHelpEventName,onHelpMethod,1);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Intentionally empty: setBusy only prints a line, so there is nothing to clear on a console.
	 */
	public void clearBusy() {
	}
	
	/**
	 * Any running runnable bean is suspended first so the question is not mixed with progress
	 * output. It is resumed only when the user declines, because a yes leads to an exit.
	 */
	protected boolean confirmExit(){
		String yes=LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources","yes");
		String no=LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources","no");
		String confirmExitMessage=LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources","ConsoleWizardUI.confirmExit");
		
		boolean operationSuspended = suspendCurrentOperation();
		
		// Two options make userInputRequested show a numbered choice, with "no" as the default
		// entry.
		UserInputRequest req = new UserInputRequest(
			confirmExitMessage,
			LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources","AWTWizardUI.wantToExit"),
			2,
			new String [] { yes, no },
			no);

		// The answer counts as confirmed only when the chosen option equals the resolved yes
		// string.
		boolean confirmed = userInputRequested(req).getResponse().equals(yes);
		
		if (operationSuspended && !confirmed) {
			resumeCurrentOperation();
		}

		return confirmed;
	}
	
	/**
	 * Returns null when no modal dialog definition was found for the name.
	 */
	private ConsoleModalDialog createModalDialog(ISModalDialogDef dialogDef, ISDatabaseDef db, Wizard wizard, WizardServices services) {
		ConsoleModalDialog dialog = null;
		if (dialogDef != null) {
			dialog = new ConsoleModalDialog(wizard, services, db, dialogDef);
		}

		return dialog;
	}

	/**
	 * Returns null for a null definition. Otherwise it may replace the cached frame, builds a
	 * question panel or a plain panel on that frame, and sets the frame title.
	 */
	private ConsolePanel createPanel(ISPanelDef panelDef, ISDatabaseDef db, Wizard wizard, WizardServices services) {
		ConsolePanel panel = null;
		if (panelDef != null) {
			ISFrameDef frameDef = panelDef.getIUFrame();
			// A new ConsoleFrame is built only when the frame definition differs from the cached
			// one.
			if (!frameDef.equals(curFrameDef)) {
				currentFrame = new ConsoleFrame(wizard, services, db, panelDef.getIUFrame());
				curFrameDef = frameDef;
			}

			// A question panel builds its content and is the panel returned.
			if (panelDef instanceof ISQuestionPanelDef) {
				ConsoleQuestionPanel questionPanel = new ConsoleQuestionPanel(wizard, services, db, panelDef, currentFrame);

				questionPanel.createPanel();
				panel = questionPanel;
			} else {
				panel = new ConsolePanel(wizard, services, db, panelDef, currentFrame);
			}

			// The panel's own title wins when it is non-blank. For example, a blank panel title
			// falls back to the resolved title of the frame definition.
			String title = currentFrame.resolveString(panelDef.getTitle()); 
			if (title != null && title.trim().length() > 0) {
				currentFrame.setTitle(title);
			} else {
				title = currentFrame.resolveString(frameDef.getTitle());
				currentFrame.setTitle(title);
			}
		}

		return panel;
	}
	
	/**
	 * Returns true when this UI handled the bean and false when the bean has no console impl.
	 * CustomDialog beans are shown at once and their state is cleared. A bean whose queryEnter
	 * refuses is added to skipped, which back navigation then steps over until it is entered.
	 */
	public boolean currentBeanChanged(WizardEvent evt) {
		WizardBean bean = evt.getWizard().getCurrentBean();

		// custom dialogs are displayed through their own console implementation
		if (bean instanceof CustomDialog) {
			CustomDialog dialog = (CustomDialog) bean;

			// currentPanel and currentConsoleImpl point at the dialog so that queryEnter, doNext
			// and redisplay reach it while it is shown.
			currentPanel = dialog;
			ConsoleWizardPanelImpl impl = new CustomDialogConsoleImpl();

			impl.setPanel(currentPanel);
			currentPanel.setWizardPanelImpl(impl);

			currentConsoleImpl = impl;
			currentBeanEvent = new WizardBeanEvent (evt, this);
			
			// After a shown dialog, currentPanel and currentBeanEvent are cleared but
			// currentConsoleImpl keeps the dialog impl. A refused dialog is recorded in skipped
			// instead.
			if (currentPanel.queryEnter(currentBeanEvent)) {
				skipped.removeElement(dialog);
				displayCustomDialog(dialog, evt.getWizard(), bean.getWizard().getServices());

				currentPanel = null;
				currentBeanEvent = null;
			} else {
				skipped.addElement(currentPanel);
			}

			return true;
		}

		// False tells the caller that this UI did not handle the bean.
		if (!isConsolePanel(bean)) {
			return false;
		}
		
		WizardBeanEvent panelEvent = new WizardBeanEvent (evt, this);
		
		try {
			currentConsoleImpl = getConsoleImpl(bean);
			currentBeanEvent = new WizardBeanEvent (evt, this);
			// Stays true unless both queryEnter and entered accept the bean. Otherwise the bean is
			// recorded as skipped and marked not entered.
			boolean failed = true;
				
			if (currentConsoleImpl.getPanel().queryEnter(panelEvent)) {
				// The impl is stored on the panel by getConsoleImpl, so re-entering a panel reuses
				// it and initialize runs only on its first entry.
				if (!currentConsoleImpl.isInitialized()) {
					currentConsoleImpl.initialize(panelEvent);
					currentConsoleImpl.setInitialized(true);
				}
					
				skipped.removeElement(bean);
				
				// The panel is flagged as entered before its entered callback runs.
				currentConsoleImpl.getPanel().setEntered(true);

				if (currentConsoleImpl.getPanel().entered(panelEvent)) {
					tty.printLine();
					tty.printHRule();
					currentConsoleImpl.entered(panelEvent);
					
					// Options are refreshed for this bean before prompting. displayOptions blocks
					// on input and calls the navigation methods, so the user's move happens inside
					// this call.
					refreshNavigationOptions();
					controller.displayOptions();
						
					failed = false;
				}
			}
				 
			if (failed) {
				skipped.addElement(bean);
				currentConsoleImpl.getPanel().setEntered(false);
			}
		} catch (Throwable t) {
			wizard.getServices().logEvent(this, "err", t);
			wizard.getServices().logEvent(this, "err", "could not display error message panel -- exiting wizard");
			wizard.exit(1005);
			waitForExit(120);
			
			throw new Error("wizard failed to exit within timeout period");
		}

		return true;
	}
	
	public void destroy() {
	}
	
	
	/**
	 * Console modal dialogs are not kept after display, so there is nothing to destroy.
	 */
	public void destroyModalDialog(){
	}	
	
	
	/**
	 * Fires only the pre and main console interaction events, not the post event that
	 * displayCustomDialog also fires. A ServiceException is logged through the executing wizard.
	 */
	public void displayActionDialog(String panelId, RunnableWizardBean bean, Wizard executingWizard, WizardServices services) {
		try {
			ISDatabaseDef db = getISDatabaseDef(services);
			
			ISPanelDef panelDef = db.getPanel(panelId);
			ConsolePanel panel = createPanel(panelDef, db, executingWizard, services);

			// A frame reported by the panel that differs from the cached one becomes current, so
			// the frame event below targets it.
			ConsoleFrame frame = (ConsoleFrame) panel.getISFrame();
			if (frame != null && !frame.equals(currentFrame)) {
				currentFrame = frame;
			}
			
			firePreConsoleInteractionEvent(db, currentFrame);
			fireConsoleInteractionEvent(db, panel);
		
		} catch (ServiceException ex) {
			executingWizard.getServices().logEvent(this, "err", ex);
		}
	}
	
	/**
	 * Builds the dialog's panel and fires the pre, main and post interaction events in that order.
	 * Any failure is logged, but only while the wizard's services are still running.
	 */
	public void displayCustomDialog(CustomDialog dialog, Wizard executingWizard, WizardServices services) {
		try {
			ISDatabaseDef db = getISDatabaseDef(services);
			
			ISPanelDef panelDef = db.getPanel(dialog.getPanelId());
			ConsolePanel panel = createPanel(panelDef, db, executingWizard, services);

			// The panel is attached to the dialog so that redisplay can fetch it through
			// getISPanel.
			dialog.setISPanel(panel);

			ConsoleFrame frame = (ConsoleFrame) panel.getISFrame();
			if (frame != null && !frame.equals(currentFrame)) {
				currentFrame = frame;
			}

			firePreConsoleInteractionEvent(db, currentFrame);
			fireConsoleInteractionEvent(db, panel);
			firePostConsoleInteractionEvent(db, currentFrame);
		} catch (Throwable t) {
			if (!executingWizard.isServicesShutdown()) {
				executingWizard.getServices().logEvent(this, "err", t);
			}
		}
	}
	
	/**
	 * Shows a temporary CustomDialog for the panel id while the opening panel's state is saved and
	 * then restored. The result is 1 if the user cancelled during the dialog and 0 otherwise.
	 */
	public int displayEventDialog(String panelId, Wizard wizard, WizardServices services){
		displayingEventDialog = true;
		currentPanelResponse = 0;
		// the panel that opened the dialog is current again when it returns
		WizardPanel openingPanel = currentPanel;
		ConsoleWizardPanelImpl openingImpl = currentConsoleImpl;
		WizardBeanEvent openingEvent = currentBeanEvent;

		CustomDialog dialog = new CustomDialog();

		dialog.setPanelId(panelId);
		dialog.setWizard(wizard);

		currentPanel = dialog;
		ConsoleWizardPanelImpl impl = new CustomDialogConsoleImpl();

		impl.setPanel(currentPanel);
		currentPanel.setWizardPanelImpl(impl);

		currentConsoleImpl = impl;
		currentBeanEvent = new WizardBeanEvent (wizard, this);

		// The dispatcher snapshot is pushed only after a dialog that was entered. doNext and
		// doPrevious pop snapshots while displayingEventDialog is true.
		if (currentPanel.queryEnter(currentBeanEvent)) {
			displayCustomDialog(dialog, wizard, services);
			EventDispatcher.getEventDispatcher().pushSnapshot();

			currentPanel = null;
			currentBeanEvent = null;
		}
			
		// The response is read before the reset, so the next dialog starts at 0.
		int returnCode = currentPanelResponse;

		currentPanelResponse = 0;

		displayingEventDialog = false;
		// The opening panel's state is restored whether or not the dialog was entered.
		currentPanel = openingPanel;
		currentConsoleImpl = openingImpl;
		currentBeanEvent = openingEvent;
		
		return returnCode;
	}
	
	public void displayModalDialog(String dialogName) {
		displayModalDialog(dialogName, getWizard(), getWizard().getServices());
	}

	/**
	 * Only the main consoleInteraction event is fired. A missing definition gives a null dialog,
	 * and the resulting throwable is caught here and logged while services run.
	 */
	public void displayModalDialog(String dialogName, Wizard executingWizard, WizardServices services) {
		try {
			ISDatabaseDef db = getISDatabaseDef(services);
			ISModalDialogDef dialogDef = db.getModalDialog(dialogName);
			
			ConsoleModalDialog dialog = createModalDialog(dialogDef, db, executingWizard, services);

			fireConsoleInteractionEvent(db, dialog);
		} catch (Throwable t) {
			if (!executingWizard.isServicesShutdown()) {
				executingWizard.getServices().logEvent(this, "err", t);
			}
		}
	}
	
	public void displayOptions() {
		getNavigationController().displayOptions();
	}
		
	/**
	 * The response is ignored; only the prompt and any options are shown.
	 */
	public void displayUserMessage(String prompt, String text, int type) {
		userInputRequested(new UserInputRequest(prompt, text, type));
	}
	
	public void doCancel() {
		if (displayingEventDialog) {
			// Records a cancel as response code 1 for displayEventDialog to return; a cancel the
			// user declines clears it again.
			currentPanelResponse = 1;
		}
		
		// exiting runs on every cancel, but exited runs only when the cancel type is CLOSE.
		currentConsoleImpl.exiting(currentBeanEvent);

		if (controller.getCancelType() == CLOSE) {
			currentConsoleImpl.getPanel().exited(currentBeanEvent);
		}

		// CLOSE exits with 0, a confirmed cancel exits with 1000, and a declined cancel clears the
		// response and shows the prompt again from inside this call.
		if (controller.getCancelType() == CLOSE) {
			wizard.exit(0);
		} else if (confirmExit()) {
			wizard.exit(1000);
		} else {
			currentPanelResponse = 0;
			controller.displayOptions();
		}
	}
	
	
	/**
	 * Triggers the onHelp event with a HelpContext for the current bean. Any exception is
	 * swallowed and printed only when the is.debug system property is set.
	 */
	public void doHelp(){
		try{
			if(wizard!=null && wizard.getServices()!=null){
				ISDatabase db = wizard.getServices().getISDatabase();
				if(db!=null){
					ISEvent onHelpEvent = db.getEventByUUID(UIEvent.getOnHelpEventUUID(wizard, this));
					EventDispatcher.getEventDispatcher().triggerEvent(onHelpEvent, new HelpContext(wizard.getCurrentBean(),wizard,this));
				}
			}
		}catch(Exception e){
			if(System.getProperty("is.debug")!=null){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * exiting always runs before queryExit. An accepted exit marks the panel exited and not
	 * entered.
	 */
	public void doNext() {
		currentConsoleImpl.exiting(currentBeanEvent);
			
		if (currentConsoleImpl.getPanel().queryExit(currentBeanEvent)) {
			currentConsoleImpl.getPanel().exited(currentBeanEvent);
			currentConsoleImpl.getPanel().setEntered(false);
		} else if (displayingEventDialog) {
			synchronized (this) {
				if (EventDispatcher.getEventDispatcher().getSnapshotCount() > 0) {
					try {
						notifyAll();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					EventDispatcher.getEventDispatcher().popSnapshot();
				}
			}
		} else {
			// Outside an event dialog, a refused exit sets the current bean to the one before this
			// panel, or to the iterator's begin when there is none.
			WizardTreeIterator i = wizard.getIterator();
			WizardBean newBean = i.getPrevious(currentConsoleImpl.getPanel());
			
			// we have reached the beginning of a branch
			if (newBean == null) {
				newBean = i.begin();
			}
			
			wizard.setCurrentBean(newBean);
		}
	}
	
	/**
	 * Inside an event dialog this wakes waiters and pops two snapshots when at least one exists.
	 * Otherwise it walks back through the wizard tree to find the bean to make current.
	 */
	public void doPrevious() {
		if (displayingEventDialog) {
			synchronized (this) {
				if (EventDispatcher.getEventDispatcher().getSnapshotCount() > 0) {
					try {
						notifyAll();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					EventDispatcher.getEventDispatcher().popSnapshot();
					EventDispatcher.getEventDispatcher().popSnapshot();
				}
			}
		} else {
			WizardTreeIterator iter = wizard.getIterator();
			WizardBean bean = iter.getPrevious(wizard.getCurrentBean());
			
			// keep getting the previous until we land on one that is
			// accepted (ie, is bi-directional and is a console bean)
			while (bean.isBidirectional() && shouldSkipBean(bean, iter)) {
				bean = iter.getPrevious(bean);
			}
			
			currentConsoleImpl.getPanel().setEntered(false);

			// For a bidirectional stop, the current bean becomes the one before it, or the one
			// after it when it is begin. For example, with A as begin followed by panels B and C,
			// and C current, the walk stops at B and the current bean becomes A.
			if (bean.isBidirectional()) {
				if (bean == iter.begin()) {
					wizard.setCurrentBean(iter.getNext(bean));
				} else {
					wizard.setCurrentBean(iter.getPrevious(bean));
				}
			} else {
				wizard.setCurrentBean(bean);	
			}
		}

		// Going back clears stopped, so the next options refresh can show Next again.
		if(isStopped()){
			setStopped(false);
		}
	
	}
	
	
	private void fireConsoleInteractionEvent(ISDatabaseDef db, ISPanel panel) {
		fireDialogEvent(db, panel, "consoleInteraction", "console");
	}
	
	
	private void fireConsoleInteractionEvent(ISDatabaseDef db, ConsoleModalDialog dialog) {
		fireDialogEvent(db, dialog, "consoleInteraction", "console");
	}
	
	
	
	/**
	 * @param frame the IS event content frame on the dialog
	 * @param eventType one of "preConsoleInteraction", "consoleInteraction"
	 * or "postConsoleInteraction"
	 * @param eventSubType the event subtype, such as "console"
	 */
	protected void fireDialogEvent(ISDatabaseDef db, ISFrame frame, String eventType, String eventSubType) {
		ISFrameDef contentFrameDef = db.getFrame(frame.getName());
		ISDialogEventDef dialogEventDef = db.getDialogEvent(contentFrameDef, eventType, eventSubType);
		ISEvent dialogEvent = null;

		if (dialogEventDef != null) {
			ISDialogFrameContext context = new ISDialogFrameContext(getWizard(), frame);

			dialogEvent = new ISDialogEventImpl(new ISDatabaseImpl(db), dialogEventDef);
			EventDispatcher.getEventDispatcher().triggerEvent(dialogEvent, context);
		}
	}
	
	
	/**
	 * Same lookup as the frame variant but keyed on the panel definition, with a panel dialog
	 * context.
	 */
	protected void fireDialogEvent(ISDatabaseDef db, ISPanel panel, String eventType, String eventSubType) {
		ISPanelDef contentPanelDef = db.getPanel(panel.getName());
		ISDialogEventDef dialogEventDef = db.getDialogEvent(contentPanelDef, eventType, eventSubType);
		ISEvent dialogEvent = null;

		if (dialogEventDef != null) {
			ISDialogContext context = new ISDialogContext(getWizard(), panel);

			dialogEvent = new ISDialogEventImpl(new ISDatabaseImpl(db), dialogEventDef);
			EventDispatcher.getEventDispatcher().triggerEvent(dialogEvent, context);
		}
	}
	
	
	/**
	 * Same lookup keyed on the modal dialog definition, with a modal dialog context.
	 */
	protected void fireDialogEvent(ISDatabaseDef db, ConsoleModalDialog dialog, String eventType, String eventSubType) {
		ISModalDialogDef dialogDef = db.getModalDialog(dialog.getName());
		ISDialogEventDef dialogEventDef = db.getDialogEvent(dialogDef, eventType, eventSubType);
		ISEvent dialogEvent = null;

		if (dialogEventDef != null) {
			ISModalDialogContext context = new ISModalDialogContext(getWizard(), dialog);

			dialogEvent = new ISDialogEventImpl(new ISDatabaseImpl(db), dialogEventDef);
			EventDispatcher.getEventDispatcher().triggerEvent(dialogEvent, context);
		}
	}
	
	
	private void firePostConsoleInteractionEvent(ISDatabaseDef db, ISFrame frame) {
		fireDialogEvent(db, frame, "postConsoleInteraction", "console");
	}
	
	
	private void firePreConsoleInteractionEvent(ISDatabaseDef db, ISFrame frame) {
		fireDialogEvent(db, frame, "preConsoleInteraction", "console");
	}
	
	
	
	/**
	 * Reuses the impl already on the panel, which must be a console impl. Otherwise it creates the
	 * class registered under "console" through its no-argument constructor and links panel and
	 * impl both ways. It throws an Error for a non-panel, a foreign impl type or a missing console
	 * class.
	 */
	private ConsoleWizardPanelImpl getConsoleImpl(WizardBean bean) 
			throws IllegalAccessException, InstantiationException {
		if (!(bean instanceof WizardPanel)) {
			throw new Error("bean must extend WizardPanel");
		}
		
		WizardPanel panel = (WizardPanel)bean;
		if(panel.getWizardPanelImpl()!=null){
			if(!(panel.getWizardPanelImpl() instanceof ConsoleWizardPanelImpl)){
				throw new Error("unexpected wizard panel impl type");
			}
		}
		
		ConsoleWizardPanelImpl impl = (ConsoleWizardPanelImpl)panel.getWizardPanelImpl();
		if (impl == null) {
			Class cls = ((WizardPanel)bean).getWizardPanelImpl(INTERFACE_NAME);
			
			if (cls == null) {
				throw new Error("bean does not support console interface");
			}

			impl = (ConsoleWizardPanelImpl)cls.newInstance();
			impl.setPanel(panel);
			panel.setWizardPanelImpl(impl);
		}
		
		return impl;
	}
	
	public ProgressRenderer getCurrentConsoleProgressRenderer(){
		return currentProgressRenderer;
	}
	
	public Locale getDefaultLocale(Locale[] possibilities, Locale defaultLocale) {
		return getDefaultLocale(possibilities, defaultLocale, null);
	}
	
	/**
	 * The wizard argument is not used; the choice is always made by an interactive prompt inside
	 * LocaleSelector.
	 */
	public Locale getDefaultLocale(Locale[] possibilities, Locale defaultLocale, Wizard wiz) {
		return new LocaleSelector(possibilities, defaultLocale).getSelectedLocale();
	}
	
	/**
	 * The renderer, its console impl and this UI are linked in both directions so the impl can
	 * print through this UI.
	 */
	public ProgressRenderer getDefaultProgressRenderer(){
		ProgressRenderer pr=new DefaultProgressRenderer();
			
		ConsoleProgressRendererImpl impl=new DefaultProgressRendererConsoleImpl();
		pr.setProgressRendererImpl(impl);
		impl.setConsoleWizardUI(this);
		impl.setProgressRenderer(pr);
		return pr;
	}
	
	/**
	 * Assumes the runtime database is an ISDatabaseImpl; any other type fails with a
	 * ClassCastException.
	 */
	private ISDatabaseDef getISDatabaseDef(WizardServices services) throws ServiceException {
		return ((ISDatabaseImpl)services.getISDatabase()).getDatabaseDef();
	}
	
	public String getName() {
		return name;
	}
	
	public ConsoleNavigationController getNavigationController() {
		if (controller == null) {
			controller = new ConsoleNavigationController();
		}
		
		return controller;
	}
	
	/**
	 * Returns null, so no further UI is offered after this one.
	 */
	public WizardUI getNextUI(Wizard wizard) {
		return null;
	}
	
	public String getOnHelpMethod() {
		return onHelpMethod;
	}
	
	public TTYDisplay getTTY() {
		return tty;
	}
	
	public Wizard getWizard() {
		return wizard;
	}
	
	/**
	 * Replaces any controller created earlier, dropping its show flags and cancel type.
	 */
	public void initialize(Wizard wizard) {
		if (wizard == null) {
			throw new IllegalArgumentException("wizard cannot be null");
		}
		
		this.wizard = wizard;
		this.controller = new ConsoleNavigationController();
	}
	
	public boolean isAccessibilityEnabled() {
		return accessibilityEnabled;
	}
	
	/**
	 * True only for a WizardPanel whose console impl class is a ConsoleWizardPanelImpl type.
	 * Unlike getConsoleImpl, it creates nothing.
	 */
	private boolean isConsolePanel(WizardBean bean) {
		if(!(bean instanceof WizardPanel)){
			return false;
		}
		Class cls=((WizardPanel)bean).getWizardPanelImpl(INTERFACE_NAME);
		if(cls==null){
			return false;
		} else {
			return ConsoleWizardPanelImpl.class.isAssignableFrom(cls);
		}
	}
	
	/**
	 * The redisplay option is always offered and is not counted here.
	 */
	public boolean isNavigationEnabled() {
		return controller.showHelp || 
			   controller.showBack ||
			   controller.showNext || 
			   controller.showCancel;
		
	}
	
	public boolean isStopped() {
		return stopped;
	}
	
	/**
	 * A custom dialog is redrawn by firing its interaction event again on the panel stored in the
	 * dialog. Any other panel's impl redraws itself with the current bean event.
	 */
	public void redisplay() {
		if (currentConsoleImpl instanceof CustomDialogConsoleImpl) {
			try {
				ISDatabaseDef db = getISDatabaseDef(getWizard().getServices());
				ISPanel panel = ((CustomDialog) currentPanel).getISPanel();

				tty.printLine();
				tty.printHRule();

				fireConsoleInteractionEvent(db, panel);
			} catch (ServiceException ex) {
				wizard.getServices().logEvent(this, "err", ex);
			}
		} else {
			tty.printLine();
			tty.printHRule();
			currentConsoleImpl.redisplay(currentBeanEvent);
		}
	}
	
	private void refreshNavigationOptions() {
		WizardTreeIterator it = wizard.getIterator();
		WizardBean currentBean = wizard.getCurrentBean();
		
		// the last bean in the wizard offers close instead of cancel
		// and neither next nor back
		boolean lastChild = (it.getNext(currentBean) == it.end());
		controller.setCancelType(lastChild ? CLOSE : CANCEL);
		
		// check whether this wizard bean has explicitly set what navigation options
		// it wants to support
		int navOptions = 0;
		if (wizard.getCurrentBean() instanceof NavigatableWizardBean) {
			NavigatableWizardBean nav = (NavigatableWizardBean)currentBean;
			navOptions = nav.getNavigationOptions();
		}
		
		boolean help = false;
		boolean back = false;
		boolean next = false;
		boolean cancel = false;
		
		if (navOptions == 0) { // no navigation options explicitly set
			// set cancel button and label
			cancel = true;					
			
			// set next button availability
			next = !lastChild;					
			
			if (lastChild == false) {
				// set back button availability
				WizardBean previous = it.getPrevious(currentBean);

				// Back is offered only if, after passing bidirectional non-console beans, the walk
				// reaches a bidirectional bean other than begin. For example, with A as begin, a
				// non-console bean X and the current panel P, the walk passes X and stops at A, so
				// back is false.
				while (previous.isBidirectional() && 
					previous != it.begin() && !isConsolePanel(previous)) {
						previous = it.getPrevious(previous);
				}

				back = (previous.isBidirectional() && 
					previous != it.begin());
			}

			// set help button availabilty
			if (onHelpMethod != null && onHelpMethod.trim().length() > 0 && 
					isConsolePanel(currentBean) && currentBean instanceof WizardPanel) {
				String txt = ((WizardPanel)currentBean).getHelpString();
				
				if (txt != null && txt.trim().length() > 0) {
					help = true;
				}
			}
		} else {
			// use the panel settings to determine what options to display
			help = ((navOptions & 8) != 0);
			back = ((navOptions & 1) != 0);
			next = ((navOptions & 2) != 0);
			cancel = ((navOptions & 4) != 0);
		}

		controller.showHelp(help);
		controller.showBack(back);
		// stopped overrides the Next option from both the defaults and the bit mask.
		controller.showNext(!stopped && next);
		controller.showCancel(cancel);		
	}
	
	/**
	 * Throws when the current bean is not runnable. confirmExit calls this only after a successful
	 * suspend.
	 */
	private void resumeCurrentOperation() {
		WizardBean currentBean = wizard.getCurrentBean();
		
		if (!(currentBean instanceof RunnableWizardBean)) {
			throw new IllegalStateException("expected current bean to be suspended");
		}
		
		((RunnableWizardBean)currentBean).resume();
	}
	
	/**
	 * Only AsynchronousWizardAction beans are tracked; other runnable beans get no progress
	 * display here.
	 */
	public void runnableBeanStarted(RunnableWizardBean runnableWizardBean) {

		if (runnableWizardBean instanceof AsynchronousWizardAction) {
			AsynchronousWizardAction action = (AsynchronousWizardAction)runnableWizardBean;
			
			// With a custom panel the action dialog is shown, and whatever renderer was already
			// set is kept. Otherwise the bean's own renderer is used.
			if (action.isUseCustomPanel()) {
				displayActionDialog(action.getPanelId(), action, getWizard(), runnableWizardBean.getWizard().getServices());
			} else {
				currentProgressRenderer = runnableWizardBean.getProgressRenderer();
			}

			currentRunnableWizardBean = runnableWizardBean;

			if (currentProgressRenderer == null) {
				currentProgressRenderer = getDefaultProgressRenderer();
			}

			// Gives the renderer a console impl when it has none, before progress starts.
			verifyProgressRendererImpl(currentProgressRenderer);

			// Registering this UI makes later state changes arrive at
			// runnableWizardBeanStateChanged.
			runnableWizardBean.getState().setWizardRunnableListener(this);
			currentProgressRenderer.startProgress();
		}
	}
	
	/**
	 * Both fields are cleared so that a later confirmExit has no bean to suspend and state changes
	 * stop updating progress.
	 */
	public void runnableBeanStopped(RunnableWizardBean bean) {
		if (currentProgressRenderer != null) {
			currentProgressRenderer.endProgress();
			currentProgressRenderer = null;
		}
		
		currentRunnableWizardBean = null;
	}
	
	public void runnableWizardBeanStateChanged(RunnableWizardBeanEvent evt) {
		if (currentProgressRenderer != null) {
			currentProgressRenderer.updateProgress(evt.getBean().getState());
		}
	}
	
	public void setAccessibilityEnabled(boolean enable) {
		accessibilityEnabled = enable;
		tty.setAccessibilityEnabled(enable);
	}
	
	public void setBusy() {
		setBusy(LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources","pleaseWait"));
	}
	
	/**
	 * Prints a blank line and then the message; nothing is cleared afterwards.
	 */
	public void setBusy(String message) {
		tty.printLine();
		tty.printLine(message);
	}
	
	public void setCancelType(int cancelType) {
		getNavigationController().setCancelType(cancelType);
	}
	
	public void setCurrentConsoleProgressRenderer(ProgressRenderer pr){
		this.currentProgressRenderer=pr;
	}
	
	public void setNavigationEnabled(boolean enable) {
		if (enable) {
			refreshNavigationOptions();
		} else {
			controller.showHelp(false);
			controller.showBack(false);
			controller.showNext(false);
			controller.showCancel(false);
		}
	}
	
	public void setOnHelpMethod(String val) {
		onHelpMethod = val;
	}
	
	public void setStopped(boolean val) {
		stopped = val;
	}
	
	/**
	 * The begin bean counts as skippable only when it is in skipped; any other non-console bean
	 * always counts.
	 */
	private boolean shouldSkipBean(WizardBean bean, WizardTreeIterator iter) {
		return ((bean != iter.begin() && !isConsolePanel(bean)) || skipped.contains(bean));
	}
	
	public void showBack(boolean val) {
		getNavigationController().showBack(val);
	}
	
	public void showCancel(boolean val) {
		getNavigationController().showCancel(val);
	}
	
	public void showHelp(boolean val) {
		getNavigationController().showHelp(val);
	}
	
	public void showNext(boolean val) {
		getNavigationController().showNext(val);
	}
	
	/**
	 * Returns false when no runnable bean is tracked or it rejects the suspension; a rejection is
	 * otherwise ignored.
	 */
	private boolean suspendCurrentOperation() {
		if (currentRunnableWizardBean != null) {
			try {
				currentRunnableWizardBean.suspend();
				return true;
			} catch (OperationRejectedException ex) {}
		}
		return false;
	}
	
	public UserInputResponse userInputRequested(UserInputRequest req) {
		synchronized (this) {
			try {
				// Waits up to 200 ms on this UI before printing; a notifyAll from doNext or
				// doPrevious can end the wait early.
				this.wait(200);
			} catch (InterruptedException ex) {}
		}

		tty.printLine();

		UserInputResponse response=new UserInputResponse();
		boolean promptFieldPrinted = false;
		
		// request types that ask for a typed-in value
		if (req.getType() == 5
				|| req.getType() == 7
				|| req.getType() == 6
				|| req.getType() == 8
				|| req.getType() == 9) {
			
			// Mnemonic markers are stripped from the prompt, and any text value from the request
			// becomes the default answer.
			TTYPrompt prompt=new TTYPrompt();
			prompt.setText(MnemonicString.stripMn(req.getPrompt()));
			
			if(req.getTextValue()!=null){
				prompt.setDefaultValue(req.getTextValue());
			}
			
			tty.printLine();
			
			response.setResponseText(tty.prompt(prompt));
			promptFieldPrinted = true;
			
			tty.printLine();
		}
		
		// With two or more options, a numbered choice is shown. The 0-based default is shifted to
		// 1-based: for options {yes, no} with default no, defaultValue is 1 and the prompt default
		// is 2. A default matching no option stays -1 and gives 0.
		if(req.getResponseOptions()!=null && req.getResponseOptions().length>1){
			int defaultValue=-1;
			String defaultText=null;
			
			String[] options= new String[req.getResponseOptions().length];
			for(int i=0;i<options.length;i++){
				String opt=MnemonicString.stripMn(req.getResponseOptions()[i].toString());
				
				if(req.getResponseOptions()[i].equals(req.getDefaultResponse())){
					defaultValue=i;
				}
				
				options[i]=opt;
			}
			
			TTYPrompt prompt=new TTYPrompt();

			// if we haven't already printed the prompt, then make sure
			// to do so with the prompt for the option
			if(!promptFieldPrinted){
				prompt.setText(req.getPrompt());
			}

			prompt.setOptions(options);
			prompt.setDefaultValue(defaultValue+1);
			prompt.setPromptForOptionIndex(true);
			
			int choice=tty.promptInt(prompt);
			// The typed choice is 1-based, so 2 selects the second response option.
			response.setResponse(req.getResponseOptions()[choice-1]);
		}else if (req.getResponseOptions()!=null && req.getResponseOptions().length==1){//single message dialog
			String val=MnemonicString.stripMn(req.getResponseOptions()[0].toString());
			tty.printMessage(req.getPrompt(), val);
			response.setResponse(req.getResponseOptions()[0]);
		}else{
			// With no options, only the prompt is printed, and the default response is returned.
			if (!promptFieldPrinted) {
				tty.printLine(req.getPrompt());
			}
			response.setResponse(req.getDefaultResponse());
		}
		
		// Any prompt interrupts progress output, so the running bean's state is told to redisplay
		// progress.
		if (currentRunnableWizardBean != null) {
			currentRunnableWizardBean.getState().setRedisplayProgress(true);
		}
		
		return response;
	}
	
	/**
	 * Throws an Error for a non-console impl. When there is none, it tries to create the console
	 * impl class of the current renderer. A missing class leaves the renderer without an impl, and
	 * any failure is swallowed and printed only when is.debug is set.
	 */
	private void verifyProgressRendererImpl(ProgressRenderer renderer){

		if(renderer.getProgressRendererImpl()!=null 
				&& !(renderer.getProgressRendererImpl() instanceof ConsoleProgressRendererImpl)){
			throw new Error("unexpected progress renderer impl type");
		}
		ConsoleProgressRendererImpl impl=(ConsoleProgressRendererImpl)renderer.getProgressRendererImpl();
		if(impl==null){
			try{
				Class implClass=currentProgressRenderer.getProgressRendererImpl(INTERFACE_NAME);
				if(implClass!=null){
					ConsoleProgressRendererImpl implInstance=(ConsoleProgressRendererImpl)implClass.newInstance();
					implInstance.setProgressRenderer(currentProgressRenderer);
					implInstance.setConsoleWizardUI(this);
					currentProgressRenderer.setProgressRendererImpl(implInstance);
				}
			}catch(Throwable t){// ignore, print only in debug mode
				if(System.getProperty("is.debug")!=null){
					t.printStackTrace();
				}
				return;
			}
		}
	}
	
	/**
	 * Waits on this UI's monitor for up to seconds times 1000 ms, for example 120000 ms for 120.
	 * It returns early on notify or interrupt.
	 */
	private void waitForExit(int seconds) {
		synchronized (this) {
			try {
				this.wait(seconds * 1000);
			} catch (InterruptedException ex) {}
		}
	}
	
	/**
	 * The whole interaction happens in the constructor, so creating the selector prompts the user
	 * at once.
	 */
	private class LocaleSelector {
		private ConsoleChoice choice;
		private Locale[] available;
		private Locale selectedLocale;
		
		public LocaleSelector(Locale[] possibilities, Locale defaultLocale) {
			available = possibilities;
			selectedLocale = defaultLocale;
			Locale initialLocale = Locale.getDefault();
			
			choice = new ConsoleChoice();
			choice.setCaption(LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","ChoiceComponent.caption"));
			
			String[] options = new String[possibilities.length];
			boolean defaultSupported=false;
			// Sets LocaleUtils.isDefaultSupported when the JVM default locale's language matches
			// the language of any offered locale, ignoring case. For example, fr_CA matches an
			// offered fr.
			for (int i = 0; i < possibilities.length; i++) {
				if(initialLocale.getLanguage().equalsIgnoreCase(possibilities[i].getLanguage())){
					defaultSupported=true;
				}
			}
			LocaleUtils.isDefaultSupported=defaultSupported;
			
			int defaultIndex = -1;
			for (int i = 0; i < possibilities.length; i++) {
				options[i] = LocaleUtils.getLocaleDisplayName(possibilities[i]);

				// defaultIndex stays -1 when the given default locale is not among the
				// possibilities.
				if (defaultLocale.equals(possibilities[i])) {
					defaultIndex = i;
				}
			}
			 
			choice.setOptions(options);
			choice.setMultiSelect(false);
			choice.setSelected(defaultIndex);
			
			tty.printLine();
			tty.printHRule();
			tty.printLine(MnemonicString.stripMn(LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources","AWTWizardUI.selectLanguage")));
			tty.printLine();
			choice.consoleInteraction(tty);

			// Options were built in the same order as possibilities, so the chosen index maps
			// straight back to a locale.
			selectedLocale = possibilities[choice.getSelectedIndex()];
		}

		public Locale getSelectedLocale() {
			return selectedLocale;
		}
	}
	
	private class ConsoleNavigationController {
		/**
		 * Fixed option numbers typed by the user; a hidden option keeps its number, and choosing
		 * it is treated as invalid.
		 */
		private final String NEXT_OPTION     = "1";
		private final String BACK_OPTION     = "2";
		private final String CANCEL_OPTION   = "3";
		private final String HELP_OPTION     = "4";
		private final String REDISPLAY_OPTION = "5";
		
		private int cancelType = ConsoleWizardUI.CANCEL;
		private boolean showHelp        = true;
		private boolean showBack        = true;
		private boolean showNext        = true;
		private boolean showCancel      = true;
		
		ConsoleNavigationController() {}
		
		/**
		 * Returns at once if the wizard has finished. Otherwise it loops until a shown navigation
		 * option is chosen; help, redisplay and invalid input all prompt again.
		 */
		public void displayOptions() {
			if (getWizard().isFinished()) {
				return;
			}
			
			boolean invalidInput = false;
			String invalidKey = "$L(com.installshield.wizard.i18n.WizardResources,ConsoleWizardUI.invalidMsg)";
			
			do {
				tty.printLine();
				String opt = tty.prompt(getNavigationString(), getDefaultOption());
				
				invalidInput = false;
				if (opt.equals(HELP_OPTION) && showHelp) {
					ConsoleWizardUI.this.doHelp();
					invalidInput = true;
				} else if (opt.equals(BACK_OPTION) && showBack) {
					ConsoleWizardUI.this.doPrevious();
				} else if (opt.equals(NEXT_OPTION) && showNext) {
					ConsoleWizardUI.this.doNext();
				} else if (opt.equals(CANCEL_OPTION) && showCancel) {
					// With CLOSE, option 3 calls doNext instead of doCancel, so the last panel
					// exits through the normal path.
					if (cancelType == CLOSE) {
						ConsoleWizardUI.this.doNext();
					} else {
						ConsoleWizardUI.this.doCancel();
					}
				} else if (opt.equals(REDISPLAY_OPTION)) {
					ConsoleWizardUI.this.redisplay();
					invalidInput = true;
				}else {
					invalidInput = true;
					tty.printLine();
					tty.printLine(wizard.getServices().resolveString(invalidKey));
				}
			} while (invalidInput);
		}
		
		public int getCancelType() {
			return cancelType;
		}
		
		/**
		 * Order of preference: next, back, cancel when it is close, help, and cancel otherwise.
		 * For example, on the last panel with next and back hidden, the default is 3.
		 */
		private String getDefaultOption() {
			if (showNext) {
				return NEXT_OPTION;
			} else if (showBack) {
				return BACK_OPTION;
			} else if (cancelType == CLOSE) {
				return CANCEL_OPTION;
			} else if (showHelp) {
				return HELP_OPTION;
			} else {
				return CANCEL_OPTION;
			}
		}
		
		/**
		 * Each label is a $L key resolved by the wizard services, with the option number passed as
		 * its argument.
		 */
		private String getNavigationString() {
			String navString = "$L(com.installshield.wizard.i18n.WizardResources,ConsoleWizardUI.press)";
			String backStr = "$L(com.installshield.wizard.i18n.WizardResources,ConsoleWizardUI.backMsg," + 
									BACK_OPTION + ")";
			String nextStr = "$L(com.installshield.wizard.i18n.WizardResources,ConsoleWizardUI.nextMsg," + 
									NEXT_OPTION + ")";
			String cancelStr = "";
			
			if (cancelType == CLOSE) {
				cancelStr = "$L(com.installshield.wizard.i18n.WizardResources,ConsoleWizardUI.finishMsg," + 
									CANCEL_OPTION + ")";
			} else {
				cancelStr = "$L(com.installshield.wizard.i18n.WizardResources,ConsoleWizardUI.cancelMsg," + 
									CANCEL_OPTION + ")";
			}
			
			String helpStr = "$L(com.installshield.wizard.i18n.WizardResources,ConsoleWizardUI.helpMsg," + 
									HELP_OPTION + ")";

			String redisplayStr="$L(com.installshield.wizard.i18n.WizardResources,ConsoleWizardUI.redisplayMsg," + 
			REDISPLAY_OPTION + ")";

			// Items are added in the order next, back, cancel, help, with redisplay always last.
			Vector options = new Vector(5);
			
			if (showNext) {
				options.addElement(wizard.getServices().resolveString(nextStr));
			}

			if (showBack) {
				options.addElement(wizard.getServices().resolveString(backStr));
			}

			if (showCancel) {
				options.addElement(wizard.getServices().resolveString(cancelStr));
			}

			if (showHelp) {
				options.addElement(wizard.getServices().resolveString(helpStr));
			}
			
			options.addElement(wizard.getServices().resolveString(redisplayStr));
			
			String ret = wizard.getServices().resolveString(navString) + " ";
			
			// Empty labels are skipped. The first item has no separator, middle items get a comma
			// and the last gets the resolved "or"; for example, next, back and redisplay join as
			// "Next, Back or Redisplay" after the press text.
			for (int i = 0; i < options.size(); i++) {
				if (((String)options.elementAt(i)).length() > 0) {
					if (i > 0 && i < options.size()-1) {
						ret += ", ";
					} else if (i == options.size()-1) {
						ret += (" " + wizard.getServices().resolveString("$L(com.installshield.wizard.i18n.WizardResources, ConsoleWizardUI.or)") + " ");
					}
				
					ret += ((String)options.elementAt(i));
				}
			}
			
			return ret;
		}
		
		public void setCancelType(int ct) {
			cancelType = ct;
		}
		
		public void showBack(boolean val) {
			showBack = val;
		}
		
		public void showCancel(boolean val) {
			showCancel = val;
		}
		
		public void showHelp(boolean val) {
			showHelp = val;
		}
		
		public void showNext(boolean val) {
			showNext = val;
		}
	}
	
	
}
