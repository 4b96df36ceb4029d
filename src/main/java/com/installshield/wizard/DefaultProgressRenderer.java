package com.installshield.wizard;

/**
 * The progress renderer a user interface uses when a bean names none. Its
 * implementation for a user interface named X is the class named like the
 * renderer's class followed by X and "Impl", in the renderer's package or
 * in its subpackage named X, found up the class chain.
 */
public class DefaultProgressRenderer implements ProgressRenderer {
    private ProgressRendererImpl impl = null;

    public void endProgress() {
        if (impl != null)
            impl.endProgress();
    }

    public ProgressRendererImpl getProgressRendererImpl() {
        return impl;
    }

    public Class getProgressRendererImpl(String uiName) {
        // Throws StringIndexOutOfBoundsException on an empty name; only the first letter is
        // raised.
        String ui = Character.toUpperCase(uiName.charAt(0)) + uiName.substring(1);
        // Stops at the first superclass that is no ProgressRenderer, so Object is never searched.
        for (Class c = getClass(); ProgressRenderer.class.isAssignableFrom(c); c = c.getSuperclass()) {
            String name = c.getName();
            int dot = name.lastIndexOf('.');
            // For com.a.DefaultProgressRenderer and "swing":
            // com.a.DefaultProgressRendererSwingImpl, then
            // com.a.swing.DefaultProgressRendererSwingImpl.
            String[] candidates = {name + ui + "Impl", name.substring(0, dot) + "." + uiName + name.substring(dot) + ui + "Impl"};
            for (int i = 0; i < candidates.length; i++) {
                try {
                    return Class.forName(candidates[i]);
                } catch (ClassNotFoundException e) {
                }
            }
        }
        // No candidate up the chain exists.
        return null;
    }

    public void setProgressRendererImpl(ProgressRendererImpl impl) {
        this.impl = impl;
    }

    public void startProgress() {
        if (impl != null)
            impl.startProgress();
    }

    public void updateProgress(RunnableWizardBeanState state) {
        if (impl != null)
            impl.updateProgress(state);
    }
}
