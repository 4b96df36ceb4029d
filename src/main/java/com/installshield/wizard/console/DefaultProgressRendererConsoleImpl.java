package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.RunnableWizardBeanState;

/**
 * Draws progress on the console: the status text when it changes, and a bar
 * each time another tenth of the work is done, or again after the user was
 * asked something.
 */
public class DefaultProgressRendererConsoleImpl extends ConsoleProgressRendererImpl {
    private String status = null;
    /**
     * Starts at -1 so that the first update at 0% still draws a bar (0 / 10 = 0 > -1).
     */
    private int shownTenths = -1;

    public void endProgress() {
        printBar(100);
    }

    public void startProgress() {
        status = null;
        shownTenths = -1;
    }

    public void updateProgress(RunnableWizardBeanState state) {
        boolean redisplay = state.isRedisplayProgress();
        // The redisplay request is used up here, so it forces one redraw only.
        state.setRedisplayProgress(false);
        TTYDisplay tty = getConsoleWizardUI().getTTY();
        // Without a redisplay, a null status is neither printed nor remembered.
        if (redisplay || (state.getStatusDescription() != null && !state.getStatusDescription().equals(status))) {
            status = state.getStatusDescription();
            tty.printLine(status);
        }
        // A bar is drawn only when a new tenth is reached: 31% to 39% draws nothing, and 40% draws
        // four marks.
        if (redisplay || state.getPercentComplete() / 10 > shownTenths)
            printBar(state.getPercentComplete());
    }

    private void printBar(int percent) {
        // This keeps endProgress from printing a second full bar once 100% has been drawn.
        if (percent / 10 == shownTenths && percent == 100)
            return;
        shownTenths = percent / 10;
        StringBuffer bar = new StringBuffer("[");
        for (int i = 0; i < 10; i++)
            bar.append(i < shownTenths ? '|' : ' ');
        getConsoleWizardUI().getTTY().printLine(bar.append("] ").append(percent).append('%').toString());
    }
}
