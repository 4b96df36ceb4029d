package com.installshield.wizard.swing;

import com.installshield.database.designtime.ISContainerDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISDialogEventDef;
import com.installshield.database.designtime.ISFrameDef;
import com.installshield.database.designtime.ISModalDialogDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.database.runtime.impl.ISDatabaseImpl;
import com.installshield.database.runtime.impl.ISDialogEventImpl;
import com.installshield.event.EventDialogHandler;
import com.installshield.event.EventDispatcher;
import com.installshield.event.ISContext;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogFrameContext;
import com.installshield.event.ui.ISModalDialogContext;
import com.installshield.qjml.PropertyAccessible;
import com.installshield.ui.controls.ISControl;
import com.installshield.ui.controls.swing.SwingFrame;
import com.installshield.ui.controls.swing.SwingModalDialog;
import com.installshield.ui.controls.swing.SwingPanel;
import com.installshield.ui.controls.swing.SwingProgressPanel;
import com.installshield.util.LocaleUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.util.PropertyUtils;
import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.NavigatableWizardBean;
import com.installshield.wizard.ProgressRendererImpl;
import com.installshield.wizard.RunnableWizardBean;
import com.installshield.wizard.RunnableWizardBeanEvent;
import com.installshield.wizard.RunnableWizardBeanListener;
import com.installshield.wizard.RunnableWizardBeanState;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The wizard in a window ("swing"): each panel of the wizard tree that has a
 * Swing side (a CustomDialog, or a panel with a <PanelClass>SwingImpl) is
 * shown in turn above Back, Next and Cancel, while the wizard's thread waits
 * for the user's choice; an action's progress is shown while it runs.
 * Panels, modal dialogs and event dialogs of the dialog database are built
 * by the Swing containers and get their "initializeUI" dialog events for
 * "swing". The window's look: the system look and feel or Swing's own, the
 * insets around the panels, and the colour overrides, which set the Swing
 * defaults (UIManager keys) they name.
 */
public class SwingWizardUI implements WizardUI, RunnableWizardBeanListener, WizardBuilder, PropertyAccessible, EventDialogHandler {
    public static final String INTERFACE_NAME = "swing";
    public static final String INIT_GUI_EVENT = ISModalDialogDef.INIT_GUI_EVENT;

    private static final String RESOURCES = "com.installshield.wizard.i18n.WizardResources";
    /**
     * Values of action; EXITED is final, as setAction ignores every choice after it.
     */
    private static final int NONE = 0;
    private static final int NEXT = 1;
    private static final int BACK = 2;
    private static final int CANCEL = 3;
    private static final int EXITED = 4;

    private Insets backgroundInsets = new Insets(12, 12, 12, 12);
    private boolean useSystemLookAndFeel = false;
    private BackgroundColorOverride backgroundColorOverride = new BackgroundColorOverride();
    private ForegroundColorOverride foregroundColorOverride = new ForegroundColorOverride();

    private Wizard wizard = null;
    private JFrame frame = null;
    private JLabel titleLabel = null;
    private JPanel content = null;
    private JButton backButton = null;
    private JButton nextButton = null;
    private JButton cancelButton = null;
    private SwingPanel actionPanel = null;
    private Vector progressRenderers = new Vector();

    private ISFrameDef curFrameDef = null;
    private SwingFrame currentFrame = null;
    private SwingModalDialog currentModalDialog = null;
    private RunnableWizardBean currentRunnableWizardBean = null;
    /**
     * Panels that refused to be entered; getPreviousPanel passes over them, and a panel leaves the
     * list once it is entered.
     */
    private Vector skipped = new Vector();

    /**
     * Guards action: the wizard's thread waits on it, the event dispatch thread sets it.
     */
    private Object actionLock = new Object();
    private int action = NONE;

    /**
     * Ships the Swing interface with the installer: its packages and the
     * dialog database's, and the CustomDialog panel.
     */
    public void build(WizardBuilderSupport support) {
        try {
            support.putPackage("com.installshield.wizard.swing");
            support.putPackage("com.installshield.event.ui");
            support.putPackage("com.installshield.database.designtime");
            support.putPackage("com.installshield.database.runtime");
            support.putPackage("com.installshield.database.runtime.impl");
            support.putPackage("com.installshield.ui.controls");
            support.putPackage("com.installshield.ui.controls.swing");
            support.putClass("com.installshield.wizardx.panels.CustomDialog");
        } catch (IOException ex) {
            support.logEvent(this, "err", ex);
        }
    }

    /**
     * Asks the user to leave the wizard; the answer "no" is the default.
     */
    protected boolean confirmExit() {
        String yes = LocalizedStringResolver.resolve(RESOURCES, "yes");
        String no = LocalizedStringResolver.resolve(RESOURCES, "no");
        UserInputRequest req = new UserInputRequest(
            resolveString(wizard.getTitle()),
            LocalizedStringResolver.resolve(RESOURCES, "AWTWizardUI.wantToExit"),
            2,
            new String[] {yes, no},
            no);
        // Closing the dialog gives the default response "no", so only an explicit "yes" leaves.
        return yes.equals(userInputRequested(req).getResponse());
    }

    /**
     * Builds the Swing panel of a panel of the dialog database, with its
     * frame (built again only when the frame changes). The frame's and the
     * panel's "initializeUI" events run once they are built.
     */
    public SwingPanel createPanel(String panelId, Wizard executingWizard, WizardServices services) {
        ISDatabaseDef db = getISDatabaseDef(services);
        ISPanelDef panelDef = db.getPanel(panelId);
        ISFrameDef frameDef = panelDef.getIUFrame();
        // The frame is built again only when the panel names a different frame, so panels of the
        // same frame share one frame and its controls.
        if (frameDef != null && !frameDef.equals(curFrameDef)) {
            currentFrame = new SwingFrame(executingWizard, services, db, frameDef);
            currentFrame.createComponent();
            curFrameDef = frameDef;
            fireDialogEvent(db, frameDef, new ISDialogFrameContext(executingWizard, currentFrame));
        }
        // A panel with no frame gets null, not the last frame built.
        SwingPanel panel = new SwingPanel(executingWizard, services, db, panelDef, frameDef == null ? null : currentFrame);
        panel.createComponent();
        fireDialogEvent(db, panelDef, new ISDialogContext(executingWizard, panel));
        return panel;
    }

    private void createWindow() {
        frame = new JFrame(resolveString(wizard.getTitle()));
        // The close box acts as Cancel only while Cancel is enabled, so it does nothing while an
        // action runs.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (cancelButton.isEnabled())
                    choose(CANCEL);
            }
        });

        JPanel body = new JPanel(new BorderLayout(0, 8));
        body.setBorder(BorderFactory.createEmptyBorder(backgroundInsets.top, backgroundInsets.left, backgroundInsets.bottom, backgroundInsets.right));
        titleLabel = new JLabel();
        // Title font is the label's own, bold and 4 points larger.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 4));
        body.add(titleLabel, BorderLayout.NORTH);
        content = new JPanel(new BorderLayout());
        body.add(content, BorderLayout.CENTER);

        backButton = navigationButton("SwingWizardUI.back", BACK);
        nextButton = navigationButton("SwingWizardUI.next", NEXT);
        cancelButton = navigationButton("cancelWithMn", CANCEL);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(buttons, BorderLayout.CENTER);

        JPanel root = new JPanel(new BorderLayout());
        root.add(body, BorderLayout.CENTER);
        root.add(south, BorderLayout.SOUTH);
        frame.setContentPane(root);
        // Enter presses Next.
        frame.getRootPane().setDefaultButton(nextButton);
        frame.setSize(620, 460);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * Shows the panel of the current bean and waits until the user leaves it:
     * Next once the panel agrees to be left, Back to the previous Swing panel,
     * Cancel once the user confirms (exit code 1000). A bean that is not a
     * Swing panel gives false; a panel that refuses to be entered is passed
     * over.
     */
    public boolean currentBeanChanged(WizardEvent evt) {
        WizardBean bean = evt.getWizard().getCurrentBean();
        if (!isSwingPanel(bean))
            return false;

        final WizardPanel panel = (WizardPanel) bean;
        final WizardBeanEvent panelEvent = new WizardBeanEvent(evt, this);
        try {
            // A refused panel counts as handled (true), so the wizard moves on without showing it.
            if (!panel.queryEnter(panelEvent)) {
                skipped.addElement(bean);
                return true;
            }
            skipped.removeElement(bean);
            // One-element array so the runnable can hand back the impl.
            final SwingWizardPanelImpl[] impl = new SwingWizardPanelImpl[1];
            runOnEventThread(new Runnable() {
                public void run() {
                    impl[0] = getSwingImpl(panel);
                    if (!impl[0].isInitialized()) {
                        impl[0].initialize(panelEvent);
                        impl[0].setInitialized(true);
                    }
                }
            });
            // The panel is marked entered before entered is asked, and unmarked if it refuses.
            panel.setEntered(true);
            if (!panel.entered(panelEvent)) {
                skipped.addElement(bean);
                panel.setEntered(false);
                return true;
            }
            // Reset before refreshNavigation enables the buttons, so a click that comes right
            // after is not overwritten.
            setAction(NONE);
            runOnEventThread(new Runnable() {
                public void run() {
                    impl[0].entered(panelEvent);
                    showComponent(impl[0], impl[0].getTitle());
                    refreshNavigation();
                }
            });

            while (true) {
                int chosen = waitForAction();
                // destroy ended the wizard; the panel is left without exiting or queryExit.
                if (chosen == EXITED) {
                    return true;
                } else if (chosen == NEXT) {
                    // The impl's exiting runs before queryExit, so the panel can read what the
                    // impl holds.
                    runOnEventThread(new Runnable() {
                        public void run() {
                            impl[0].exiting(panelEvent);
                        }
                    });
                    if (panel.queryExit(panelEvent)) {
                        panel.exited(panelEvent);
                        panel.setEntered(false);
                        return true;
                    }
                } else if (chosen == BACK) {
                    WizardBean target = getPreviousPanel();
                    if (target != null) {
                        panel.setEntered(false);
                        // The current bean is set to the bean before target, not to target.
                        wizard.setCurrentBean(wizard.getIterator().getPrevious(target));
                        return true;
                    }
                } else if (chosen == CANCEL) {
                    if (confirmExit()) {
                        // 1000 is the exit code of a confirmed cancel; 1005 below is that of a
                        // panel that could not be shown.
                        wizard.exit(1000);
                        return true;
                    }
                }
                // Back with nowhere to go, a refused exit or a declined cancel: the same panel
                // waits again with fresh buttons.
                setAction(NONE);
                runOnEventThread(new Runnable() {
                    public void run() {
                        refreshNavigation();
                    }
                });
            }
        } catch (Throwable t) {
            // Also catches the Error of getSwingImpl, which runOnEventThread passes on from the
            // event dispatch thread.
            wizard.getServices().logEvent(this, "err", t);
            wizard.getServices().logEvent(this, "err", "could not display panel -- exiting wizard");
            wizard.exit(1005);
            return true;
        }
    }

    /**
     * Closes the window at the end of the wizard; a panel still waiting for
     * the user stops waiting.
     */
    public void destroy() {
        // Wakes a panel waiting in waitForAction; after this no choice replaces EXITED.
        setAction(EXITED);
        if (frame != null) {
            final JFrame f = frame;
            // Does not wait for the dispose.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    f.dispose();
                }
            });
        }
    }

    /**
     * Closes the modal dialog that is open.
     */
    public void destroyModalDialog() {
        // Local copy, since displayModalDialog puts the previous dialog back when its own closes.
        final SwingModalDialog dialog = currentModalDialog;
        if (dialog != null) {
            runOnEventThread(new Runnable() {
                public void run() {
                    dialog.close();
                }
            });
        }
    }

    /**
     * Shows, while an action runs, the panel of the dialog database it names
     * in place of the progress bar.
     */
    public void displayActionDialog(final String panelId, RunnableWizardBean bean, final Wizard executingWizard, final WizardServices services) {
        runOnEventThread(new Runnable() {
            public void run() {
                SwingPanel panel = createPanel(panelId, executingWizard, services);
                actionPanel = panel;
                String title = panel.getTitle();
                showComponent(panel.createScrollPane(), title == null ? "" : title);
            }
        });
    }

    /**
     * Shows a panel of the dialog database as a modal dialog with OK and
     * Cancel and waits for it; returns 1 if it was cancelled, else 0. The
     * event handlers of the wizard are kept aside while it is open.
     */
    public int displayEventDialog(final String panelId, final Wizard executingWizard, final WizardServices services) {
        // Starts as cancelled: only OK sets 0, so Cancel and the close box both give 1.
        final int[] result = new int[] {1};
        // The popSnapshot in finally brings the handlers back even when the dialog fails.
        EventDispatcher.getEventDispatcher().pushSnapshot();
        try {
            runOnEventThread(new Runnable() {
                public void run() {
                    // Application modal, so setVisible blocks on the event dispatch thread until
                    // the dialog is disposed, and this method returns only after that.
                    final JDialog dialog = new JDialog(frame, Dialog.ModalityType.APPLICATION_MODAL);
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    SwingPanel panel = createPanel(panelId, executingWizard, services);
                    String title = panel.getTitle();
                    dialog.setTitle(title != null && title.trim().length() > 0 ? title : resolveString(executingWizard.getTitle()));
                    JPanel body = new JPanel(new BorderLayout(0, 8));
                    body.setBorder(BorderFactory.createEmptyBorder(backgroundInsets.top, backgroundInsets.left, backgroundInsets.bottom, backgroundInsets.right));
                    body.add(panel.createScrollPane(), BorderLayout.CENTER);
                    JButton ok = new JButton(MnemonicString.stripMn(LocalizedStringResolver.resolve(RESOURCES, "okWithMn")));
                    JButton cancel = new JButton(MnemonicString.stripMn(LocalizedStringResolver.resolve(RESOURCES, "cancelWithMn")));
                    ok.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            result[0] = 0;
                            dialog.dispose();
                        }
                    });
                    cancel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            dialog.dispose();
                        }
                    });
                    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                    buttons.add(ok);
                    buttons.add(cancel);
                    body.add(buttons, BorderLayout.SOUTH);
                    dialog.setContentPane(body);
                    dialog.getRootPane().setDefaultButton(ok);
                    dialog.setSize(480, 320);
                    dialog.setLocationRelativeTo(frame);
                    dialog.setVisible(true);
                }
            });
        } finally {
            EventDispatcher.getEventDispatcher().popSnapshot();
        }
        return result[0];
    }

    public void displayModalDialog(String dialogName) {
        displayModalDialog(dialogName, getWizard(), getWizard().getServices());
    }

    /**
     * Shows a modal dialog of the dialog database and returns when it is
     * closed (by one of its buttons, or destroyModalDialog). Its
     * "initializeUI" event runs before it is shown.
     */
    public void displayModalDialog(String dialogName, final Wizard executingWizard, final WizardServices services) {
        try {
            final ISDatabaseDef db = getISDatabaseDef(services);
            final ISModalDialogDef dialogDef = db.getModalDialog(dialogName);
            // Kept so that a modal dialog opened from another one puts the outer one back as
            // current when it closes.
            final SwingModalDialog previous = currentModalDialog;
            runOnEventThread(new Runnable() {
                public void run() {
                    SwingModalDialog dialog = new SwingModalDialog(executingWizard, services, db, dialogDef);
                    dialog.createDialog(frame);
                    currentModalDialog = dialog;
                    fireDialogEvent(db, dialogDef, new ISModalDialogContext(executingWizard, dialog));
                    dialog.show();
                    // Runs once show returns, that is once the dialog is closed.
                    currentModalDialog = previous;
                }
            });
        } catch (Throwable t) {
            // Nothing is logged once the services have shut down.
            if (!executingWizard.isServicesShutdown()) {
                executingWizard.getServices().logEvent(this, "err", t);
            }
        }
    }

    /**
     * Runs the event of the type "initializeUI" defined for a container in
     * "swing", if there is one.
     */
    private void fireDialogEvent(ISDatabaseDef db, ISContainerDef def, ISContext context) {
        ISDialogEventDef eventDef = db.getDialogEvent(def, INIT_GUI_EVENT, INTERFACE_NAME);
        if (eventDef != null) {
            EventDispatcher.getEventDispatcher().triggerEvent(new ISDialogEventImpl(new ISDatabaseImpl(db), eventDef), context);
        }
    }

    public Insets getBackgroundInsets() {
        return backgroundInsets;
    }

    public BackgroundColorOverride getBackgroundColorOverride() {
        return backgroundColorOverride;
    }

    /**
     * Asks the user for a locale among the available ones; none chosen gives
     * null.
     */
    public Locale getDefaultLocale(final Locale[] possibilities, final Locale defaultLocale, Wizard wiz) {
        final Locale[] selected = new Locale[1];
        runOnEventThread(new Runnable() {
            public void run() {
                String[] options = new String[possibilities.length];
                String initial = null;
                for (int i = 0; i < possibilities.length; i++) {
                    options[i] = LocaleUtils.getLocaleDisplayName(possibilities[i]);
                    if (possibilities[i].equals(defaultLocale))
                        initial = options[i];
                }
                Object choice = JOptionPane.showInputDialog(frame,
                    MnemonicString.stripMn(LocalizedStringResolver.resolve(RESOURCES, "AWTWizardUI.selectLanguage")),
                    "", JOptionPane.QUESTION_MESSAGE, null, options, initial != null ? initial : options[0]);
                // The choice is matched back by display name; a cancelled dialog matches nothing
                // and leaves null.
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(choice))
                        selected[0] = possibilities[i];
                }
            }
        });
        return selected[0];
    }

    public ForegroundColorOverride getForegroundColorOverride() {
        return foregroundColorOverride;
    }

    private ISDatabaseDef getISDatabaseDef(WizardServices services) {
        try {
            return services.getISDatabase().getDatabaseDef();
        } catch (ServiceException e) {
            // The ServiceException becomes unchecked; only its message is kept.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public String getName() {
        return INTERFACE_NAME;
    }

    /**
     * The wizard's console interface, if it has one, runs where no window can
     * be shown.
     */
    public WizardUI getNextUI(Wizard wizard) {
        WizardUI[] uis = wizard.getInterfaces();
        for (int i = 0; i < uis.length; i++) {
            // Any interface named "console" other than this one; none gives null.
            if (uis[i] != this && "console".equals(uis[i].getName()))
                return uis[i];
        }
        return null;
    }

    /**
     * The Swing panel the user goes back to: the nearest earlier one that was
     * not passed over, or null when there is none or a one-way bean lies
     * between.
     */
    private WizardBean getPreviousPanel() {
        WizardTreeIterator iter = wizard.getIterator();
        WizardBean bean = iter.getPrevious(wizard.getCurrentBean());
        // Walks back over panels without a Swing side and skipped panels, stopping at the tree's
        // start or a one-way bean.
        while (bean != null && bean != iter.begin() && bean.isBidirectional() && (!isSwingPanel(bean) || skipped.contains(bean)))
            bean = iter.getPrevious(bean);
        // Stopping at the start or at a one-way bean, or on a bean that is not a Swing panel,
        // means there is no way back.
        if (bean == null || bean == iter.begin() || !bean.isBidirectional() || !isSwingPanel(bean))
            return null;
        return bean;
    }

    /**
     * Returns the Swing side of a panel, made and attached to the panel on
     * its first visit: CustomDialogSwingImpl for a CustomDialog, else the
     * panel's "swing" impl class.
     */
    private SwingWizardPanelImpl getSwingImpl(WizardPanel panel) {
        // An impl already attached to the panel is reused, so its state and initialized flag
        // persist across visits.
        if (panel.getWizardPanelImpl() instanceof SwingWizardPanelImpl)
            return (SwingWizardPanelImpl) panel.getWizardPanelImpl();
        SwingWizardPanelImpl impl;
        if (panel instanceof CustomDialog) {
            impl = new CustomDialogSwingImpl();
        } else {
            try {
                impl = (SwingWizardPanelImpl) panel.getWizardPanelImpl(INTERFACE_NAME).newInstance();
            } catch (Exception e) {
                // An Error, so it passes the event dispatch thread and ends in
                // currentBeanChanged's catch, which exits with 1005.
                throw new Error("cannot create the swing impl of " + panel.getClass().getName() + ": " + e);
            }
        }
        impl.setPanel(panel);
        panel.setWizardPanelImpl(impl);
        return impl;
    }

    public Wizard getWizard() {
        return wizard;
    }

    /**
     * Sets the look and feel and the colour overrides, then opens the
     * window. Where no window can be shown it fails (HeadlessException), so
     * that the next interface is used.
     */
    public void initialize(Wizard wizard) {
        if (wizard == null) {
            throw new IllegalArgumentException("wizard cannot be null");
        }
        // Checked before anything is set, so the next interface can start afresh.
        if (GraphicsEnvironment.isHeadless()) {
            throw new HeadlessException();
        }
        this.wizard = wizard;
        runOnEventThread(new Runnable() {
            public void run() {
                if (useSystemLookAndFeel) {
                    try {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    } catch (Exception e) {
                        SwingWizardUI.this.wizard.getServices().logEvent(SwingWizardUI.this, "wrn", e);
                    }
                }
                // Put into the Swing defaults before createWindow, so the window's components read
                // them.
                putColors(backgroundColorOverride.getOverridenColors());
                putColors(foregroundColorOverride.getOverridenColors());
                createWindow();
            }
        });
    }

    /**
     * A CustomDialog, or a panel whose "swing" impl class is a
     * SwingWizardPanelImpl.
     */
    private boolean isSwingPanel(WizardBean bean) {
        if (bean instanceof CustomDialog)
            return true;
        if (!(bean instanceof WizardPanel))
            return false;
        Class cls = ((WizardPanel) bean).getWizardPanelImpl(INTERFACE_NAME);
        return cls != null && SwingWizardPanelImpl.class.isAssignableFrom(cls);
    }

    public boolean isUseSystemLookAndFeel() {
        return useSystemLookAndFeel;
    }

    private JButton navigationButton(String key, final int choice) {
        JButton button = new JButton(MnemonicString.stripMn(LocalizedStringResolver.resolve(RESOURCES, key)));
        // Every button starts off; refreshNavigation turns them on for the first panel.
        button.setEnabled(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choose(choice);
            }
        });
        return button;
    }

    /**
     * Records the user's choice, with the buttons off until the panel is
     * shown again.
     */
    private void choose(int choice) {
        // The buttons go off at once, so the panel gets one choice per wait.
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        cancelButton.setEnabled(false);
        setAction(choice);
    }

    /**
     * Sets the Swing defaults of the keys to the colours named, e.g.
     * "Panel.background" to "#FFFFFF"; a colour that cannot be read is left
     * out. The colours are plain ones, not UI resources, so that the look and
     * feel keeps them (Metal paints its gradient over a button whose
     * background is a UI resource).
     */
    static void putColors(Hashtable colors) {
        for (Enumeration e = colors.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Color color = PropertyUtils.createColor((String) colors.get(key), null);
            if (color != null)
                UIManager.put(key, color);
        }
    }

    /**
     * Sets Back, Next (Finish on the last bean) and Cancel as the current
     * bean asks (NavigatableWizardBean: 1 back, 2 next, 4 cancel) or, by
     * default, from its place in the tree.
     */
    private void refreshNavigation() {
        WizardTreeIterator it = wizard.getIterator();
        WizardBean currentBean = wizard.getCurrentBean();
        // lastChild: the bean after the current one is the end of the tree.
        boolean lastChild = (it.getNext(currentBean) == it.end());
        int navOptions = 0;
        if (currentBean instanceof NavigatableWizardBean)
            navOptions = ((NavigatableWizardBean) currentBean).getNavigationOptions();
        boolean back;
        boolean next;
        boolean cancel;
        if (navOptions == 0) {
            // By default the last bean offers only Finish; Back also needs an earlier Swing panel
            // to go to.
            back = !lastChild && getPreviousPanel() != null;
            next = true;
            cancel = !lastChild;
        } else {
            // E.g. 3 (1 + 2) offers Back and Next without Cancel; 0 means the defaults above.
            back = (navOptions & 1) != 0;
            next = (navOptions & 2) != 0;
            cancel = (navOptions & 4) != 0;
        }
        // Next reads Finish on the last bean whatever the navigation options are.
        nextButton.setText(MnemonicString.stripMn(LocalizedStringResolver.resolve(RESOURCES, lastChild ? "SwingWizardUI.finish" : "SwingWizardUI.next")));
        backButton.setEnabled(back);
        nextButton.setEnabled(next);
        cancelButton.setEnabled(cancel);
        if (next)
            nextButton.requestFocusInWindow();
    }

    private String resolveString(String value) {
        // A null title shows as "".
        return value == null ? "" : wizard.getServices().resolveString(value);
    }

    /**
     * Runs on the event dispatch thread and waits for it.
     */
    private static void runOnEventThread(Runnable r) {
        // Run directly on the event dispatch thread, since invokeAndWait there throws an Error.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            throw new IllegalStateException("interrupted");
        } catch (InvocationTargetException e) {
            // The runnable's own RuntimeException or Error is thrown again as is, so callers see
            // it; any other throwable only as text.
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException)
                throw (RuntimeException) t;
            if (t instanceof Error)
                throw (Error) t;
            throw new IllegalStateException(t.toString());
        }
    }

    /**
     * Shows an action's progress in the window while it runs: on the panel
     * the action names, through the progress controls on it, else as a
     * progress bar with the action's status.
     */
    public void runnableBeanStarted(final RunnableWizardBean bean) {
        if (bean instanceof AsynchronousWizardAction) {
            final AsynchronousWizardAction action = (AsynchronousWizardAction) bean;
            // Done first, so actionPanel holds the action's panel when its controls are read
            // below.
            if (action.isUseCustomPanel())
                displayActionDialog(action.getPanelId(), action, getWizard(), bean.getWizard().getServices());
            runOnEventThread(new Runnable() {
                public void run() {
                    // The renderers of the previous action are dropped.
                    progressRenderers.removeAllElements();
                    if (action.isUseCustomPanel()) {
                        ISControl[] controls = actionPanel.getControls();
                        for (int i = 0; i < controls.length; i++) {
                            if (controls[i] instanceof ProgressRendererImpl)
                                progressRenderers.addElement(controls[i]);
                        }
                    } else {
                        SwingProgressPanel progress = new SwingProgressPanel();
                        progressRenderers.addElement(progress);
                        JPanel top = new JPanel(new BorderLayout());
                        top.add(progress, BorderLayout.NORTH);
                        showComponent(top, LocalizedStringResolver.resolve(RESOURCES, "pleaseWait"));
                    }
                    // Every renderer is started before the listener below can send updates.
                    for (int i = 0; i < progressRenderers.size(); i++)
                        ((ProgressRendererImpl) progressRenderers.elementAt(i)).startProgress();
                    // The buttons stay off while the action runs; the next panel turns them on.
                    backButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                }
            });
            currentRunnableWizardBean = bean;
            // Registered last, so state changes reach renderers that are already started.
            bean.getState().setWizardRunnableListener(this);
        }
    }

    public void runnableBeanStopped(RunnableWizardBean bean) {
        // Only the action being shown ends its progress; the current bean is cleared either way.
        if (bean == currentRunnableWizardBean) {
            bean.getState().setWizardRunnableListener(null);
            runOnEventThread(new Runnable() {
                public void run() {
                    for (int i = 0; i < progressRenderers.size(); i++)
                        ((ProgressRendererImpl) progressRenderers.elementAt(i)).endProgress();
                }
            });
        }
        currentRunnableWizardBean = null;
    }

    /**
     * Shows the running action's state in its progress displays, on the event
     * dispatch thread.
     */
    public void runnableWizardBeanStateChanged(RunnableWizardBeanEvent evt) {
        final RunnableWizardBeanState state = evt.getBean().getState();
        // invokeLater, so the action's thread does not wait for the display.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < progressRenderers.size(); i++)
                    ((ProgressRendererImpl) progressRenderers.elementAt(i)).updateProgress(state);
            }
        });
    }

    public void setBackgroundColorOverride(BackgroundColorOverride backgroundColorOverride) {
        this.backgroundColorOverride = backgroundColorOverride;
    }

    public void setBackgroundInsets(Insets backgroundInsets) {
        this.backgroundInsets = backgroundInsets;
    }

    private void setAction(int choice) {
        synchronized (actionLock) {
            if (action != EXITED) {
                action = choice;
                actionLock.notifyAll();
            }
        }
    }

    public void setForegroundColorOverride(ForegroundColorOverride foregroundColorOverride) {
        this.foregroundColorOverride = foregroundColorOverride;
    }

    public void setUseSystemLookAndFeel(boolean useSystemLookAndFeel) {
        this.useSystemLookAndFeel = useSystemLookAndFeel;
    }

    /**
     * Puts a component in the window's panel area under its title.
     */
    private void showComponent(java.awt.Component component, String title) {
        content.removeAll();
        content.add(component, BorderLayout.CENTER);
        titleLabel.setText(title);
        // An empty title hides the label, leaving no blank row above the panel.
        titleLabel.setVisible(title != null && title.length() > 0);
        // Needed after removeAll and add on a shown container for the new component to be laid out
        // and painted.
        content.revalidate();
        content.repaint();
    }

    /**
     * Asks in a dialog: typed text for requests of types 5 to 9, a choice
     * among two or more response options, else a message.
     */
    public UserInputResponse userInputRequested(final UserInputRequest req) {
        final UserInputResponse response = new UserInputResponse();
        runOnEventThread(new Runnable() {
            public void run() {
                String title = req.getTitle() == null ? "" : req.getTitle();
                Object[] options = req.getResponseOptions();
                boolean asked = false;
                // Types 5 to 9 ask for text; a cancelled input keeps the request's text value.
                if (req.getType() >= 5 && req.getType() <= 9) {
                    Object text = JOptionPane.showInputDialog(frame, MnemonicString.stripMn(req.getPrompt()), title,
                        JOptionPane.QUESTION_MESSAGE, null, null, req.getTextValue());
                    response.setResponseText(text == null ? req.getTextValue() : (String) text);
                    asked = true;
                }
                // After a text input the choice dialog shows no prompt again.
                if (options != null && options.length > 1) {
                    String[] labels = new String[options.length];
                    int defaultIndex = 0;
                    for (int i = 0; i < options.length; i++) {
                        labels[i] = MnemonicString.stripMn(options[i].toString());
                        if (options[i].equals(req.getDefaultResponse()))
                            defaultIndex = i;
                    }
                    int choice = JOptionPane.showOptionDialog(frame, asked ? "" : req.getPrompt(), title,
                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, labels, labels[defaultIndex]);
                    // A closed dialog (-1) gives the default response.
                    response.setResponse(choice >= 0 ? options[choice] : req.getDefaultResponse());
                } else if (options != null && options.length == 1) {
                    // A single option is shown as a message and returned with no choice.
                    JOptionPane.showMessageDialog(frame, req.getPrompt(), title, JOptionPane.INFORMATION_MESSAGE);
                    response.setResponse(options[0]);
                } else {
                    if (!asked)
                        JOptionPane.showMessageDialog(frame, req.getPrompt(), title, JOptionPane.INFORMATION_MESSAGE);
                    response.setResponse(req.getDefaultResponse());
                }
            }
        });
        return response;
    }

    /**
     * Waits until the user chooses, or the wizard ends.
     */
    private int waitForAction() {
        synchronized (actionLock) {
            // The loop waits again after a wakeup with no choice; an interrupt is ignored and the
            // wait goes on.
            while (action == NONE) {
                try {
                    actionLock.wait();
                } catch (InterruptedException e) {
                }
            }
            return action;
        }
    }
}
