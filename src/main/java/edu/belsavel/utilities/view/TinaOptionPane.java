/*
 * Wraps JOptionPane so each helper first asks canShow whether a dialog may appear at all. In
 * headless or batch mode canShow logs the title and message, and the helper returns a fixed
 * negative answer. Otherwise the JOptionPane call is wrapped as a Supplier and handed to
 * onEventThread. That method runs it directly on the event dispatch thread, or blocks the caller
 * through invokeAndWait and hands back the result. Two helpers also use the shared
 * TinaPreferences: they skip the dialog when a key is already remembered, and they store the key
 * when the user opts out or answers Yes.
 */
package edu.belsavel.utilities.view;

import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.TinaPreferences;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog helpers over JOptionPane. They run on the event thread whatever thread calls them. In
 * batch mode or headless they show nothing, log the message and return the cancel or no answer.
 */
public final class TinaOptionPane {

    /**
     * Only static helpers are used, so no instance is ever made.
     */
    private TinaOptionPane() {
    }

    /**
     * Uses the generic title "Message" with the information icon.
     */
    public static void showMessageDialog(Component aParent, Object aMessage) {
        showMessageDialog(aParent, aMessage, "Message", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component aParent, Object aMessage, String aTitle, int aMessageType) {
        // In headless or batch mode the message only reaches the log.
        if (!canShow(aTitle, aMessage)) {
            return;
        }
        // onEventThread takes a Supplier, so this void dialog call returns null just to fit.
        onEventThread(() -> {
            JOptionPane.showMessageDialog(aParent, aMessage, aTitle, aMessageType);
            return null;
        });
    }

    /**
     * A message with the actions as extra buttons and a "Don't show again" box remembered under the
     * key.
     */
    public static void showMessageDialog(Component aParent, String aMessage, String aTitle, int aMessageType,
                                         String aKey, Action... aActions) {
        // The preferences may be null; the box is still shown then, but ticking it stores nothing,
        // so the message appears again next time.
        TinaPreferences aPreferences = AbstractTinaController.getTinaPreferences();
        // A remembered key is checked before canShow, so a suppressed message is not even logged
        // in batch mode.
        if ((aPreferences != null && aPreferences.isRemembered(aKey)) || !canShow(aTitle, aMessage)) {
            return;
        }
        onEventThread(() -> {
            JCheckBox aDontShow = new JCheckBox("Don't show again");
            JPanel aPanel = new JPanel(new BorderLayout());
            aPanel.add(new JLabel(aMessage), BorderLayout.CENTER);
            aPanel.add(aDontShow, BorderLayout.SOUTH);
            // The buttons are the action names in order with "OK" last; for example, two actions
            // give three buttons, and index 2 is OK.
            Object[] aOptions = new Object[aActions.length + 1];
            for (int i = 0; i < aActions.length; i++) {
                aOptions[i] = aActions[i].getValue(Action.NAME);
            }
            aOptions[aActions.length] = "OK";
            int aChoice = JOptionPane.showOptionDialog(aParent, aPanel, aTitle, JOptionPane.DEFAULT_OPTION,
                    aMessageType, null, aOptions, "OK");
            // The box is read after the dialog closes, whatever button or window close ended it.
            if (aDontShow.isSelected() && aPreferences != null) {
                aPreferences.setRemembered(aKey);
            }
            // A closed window (-1) or the OK index falls outside this range and runs no action;
            // any other index maps straight to its action because the options keep the actions'
            // order.
            if (aChoice >= 0 && aChoice < aActions.length) {
                aActions[aChoice].actionPerformed(new ActionEvent(aPanel, ActionEvent.ACTION_PERFORMED, "button"));
            }
            return null;
        });
    }

    public static String showInputDialog(Object aMessage) {
        // With null selection values JOptionPane shows a text field and returns the typed String
        // or null, so the cast holds.
        return (String) showInputDialog(null, aMessage, "Input", JOptionPane.QUESTION_MESSAGE, null, null, null);
    }

    public static Object showInputDialog(Component aParent, Object aMessage, String aTitle, int aMessageType,
                                         Icon aIcon, Object[] aSelectionValues, Object aInitialValue) {
        // Null here looks the same to the caller as a cancelled input.
        if (!canShow(aTitle, aMessage)) {
            return null;
        }
        return onEventThread(() -> JOptionPane.showInputDialog(aParent, aMessage, aTitle, aMessageType, aIcon,
                aSelectionValues, aInitialValue));
    }

    public static int showOptionDialog(Component aParent, Object aMessage, String aTitle, int aOptionType,
                                       int aMessageType, Icon aIcon, Object[] aOptions, Object aInitialValue) {
        if (!canShow(aTitle, aMessage)) {
            // CLOSED_OPTION reads as though the user closed the window.
            return JOptionPane.CLOSED_OPTION;
        }
        return onEventThread(() -> JOptionPane.showOptionDialog(aParent, aMessage, aTitle, aOptionType, aMessageType,
                aIcon, aOptions, aInitialValue));
    }

    public static int showConfirmDialog(Component aParent, Object aMessage, String aTitle, int aOptionType) {
        if (!canShow(aTitle, aMessage)) {
            // A Yes/No dialog has no Cancel button, so No stands for the negative answer there;
            // every other option type gets CANCEL_OPTION.
            return aOptionType == JOptionPane.YES_NO_OPTION ? JOptionPane.NO_OPTION : JOptionPane.CANCEL_OPTION;
        }
        return onEventThread(() -> JOptionPane.showConfirmDialog(aParent, aMessage, aTitle, aOptionType));
    }

    /**
     * Asks a Yes/No question. A Yes is remembered under the key; the question is then not asked
     * again and CLOSED_OPTION is returned, so what the answer set stays as the user left it.
     */
    public static int askYesNoQuestionAndRememberYesChoice(Component aParent, String aHtmlMessage, String aTitle,
                                                           String aRememberKey, boolean aCurrent) {
        TinaPreferences aPreferences = AbstractTinaController.getTinaPreferences();
        String aKey = "yes." + aRememberKey;
        // Checked before canShow, so a remembered Yes returns CLOSED_OPTION even in batch mode,
        // without logging anything.
        if (aPreferences != null && aPreferences.isRemembered(aKey)) {
            return JOptionPane.CLOSED_OPTION;
        }
        if (!canShow(aTitle, aHtmlMessage)) {
            return JOptionPane.NO_OPTION;
        }
        Object[] aOptions = {"Yes", "No"};
        // aCurrent only picks the default button: true focuses "Yes", false focuses "No".
        int aChoice = onEventThread(() -> JOptionPane.showOptionDialog(aParent, aHtmlMessage, aTitle,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, aOptions, aCurrent ? "Yes" : "No"));
        // Only Yes, at index 0, is stored; No or closing the window (-1) means the question is
        // asked again next time.
        if (aChoice == JOptionPane.YES_OPTION && aPreferences != null) {
            aPreferences.setRemembered(aKey);
        }
        return aChoice;
    }

    private static boolean canShow(String aTitle, Object aMessage) {
        if (GraphicsEnvironment.isHeadless() || AbstractTinaController.isBatchMode()) {
            MessageLogger.getInstance().writeInfo(aTitle, String.valueOf(aMessage));
            return false;
        }
        return true;
    }

    private static <T> T onEventThread(Supplier<T> aDialog) {
        // Running directly on the event thread is required, because invokeAndWait throws when
        // called from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            return aDialog.get();
        }
        // The AtomicReference carries the result from the event thread back to the waiting caller.
        AtomicReference<T> aResult = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> aResult.set(aDialog.get()));
        } catch (Exception e) {
            // An interrupt or a dialog exception is logged, and the caller then gets null.
            MessageLogger.getInstance().writeError(TinaOptionPane.class, "Dialog failed", e);
        }
        return aResult.get();
    }
}
