package com.installshield.wizard;

import com.installshield.qjml.PropertyAccessible;

/**
 * A bean a wizard runs before its tree: in the early phase, before the
 * wizard's services exist (it is then given no wizard), or in the normal
 * phase.
 */
public abstract class StartupBean implements PropertyAccessible, WizardBuilder {
    /**
     * False by default, so the bean runs in the normal phase with a wizard; true runs it early,
     * before services exist.
     */
    private boolean earlyExecution = false;

    public void build(WizardBuilderSupport support) {
    }

    public abstract void execute(Wizard wizard);

    public boolean getEarlyExecution() {
        return earlyExecution;
    }

    public void setEarlyExecution(boolean earlyExecution) {
        this.earlyExecution = earlyExecution;
    }
}
