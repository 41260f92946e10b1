/*
 * Keeps a process-wide list of constraint methods, each bound weakly to its object, and runs them
 * by ascending priority. completeInitialization finds an object's CosiConstraint methods by
 * reflection, adds them and runs each once on the calling thread. update re-runs the whole list on
 * the Swing event thread and drops entries whose objects have been collected. A constraint that
 * fails is logged and the rest still run.
 */
package edu.belsavel.CoSI;

import gov.nasa.gsfc.util.MessageLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Constraint registry: methods marked {@link CosiConstraint} are run once when their object is
 * completed and again, by priority, every time {@link #update()} reports a change.
 */
public final class Cosi {

    /**
     * The weak reference lets a registered object be garbage-collected; its entries then do
     * nothing until update removes them.
     */
    private record Constraint(WeakReference<Object> target, Method method, int priority) {
        String describe() {
            Object aTarget = target.get();
            return method.getDeclaringClass().getName() + "." + method.getName() + " (priority " + priority + ")"
                    + (aTarget == null ? " [released]" : "");
        }
    }

    /**
     * Guarded by locking on itself, since completeInitialization may run off the event thread;
     * sRunning and sAgain are touched only by update on the event thread.
     */
    private static final List<Constraint> sConstraints = new ArrayList<>();
    private static boolean sRunning = false;
    private static boolean sAgain = false;

    private Cosi() {
    }

    /**
     * Registers the constraints declared from the target's class up to the declaring level and
     * runs them once.
     */
    public static void completeInitialization(Object target, Class<?> declaringLevel) {
        List<Constraint> aAdded = new ArrayList<>();
        // Walks from the runtime class up to and including declaringLevel, or up to Object when
        // declaringLevel is not an ancestor. Only zero-parameter methods qualify, and a method
        // already registered for this very object is skipped, so a second call adds nothing twice;
        // setAccessible lets private constraints run.
        for (Class<?> aClass = target.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
            for (Method aMethod : aClass.getDeclaredMethods()) {
                CosiConstraint aConstraint = aMethod.getAnnotation(CosiConstraint.class);
                if (aConstraint != null && aMethod.getParameterCount() == 0 && !isRegistered(target, aMethod)) {
                    aMethod.setAccessible(true);
                    aAdded.add(new Constraint(new WeakReference<>(target), aMethod, aConstraint.priority()));
                }
            }
            if (aClass == declaringLevel) {
                break;
            }
        }
        // List.sort is stable, so equal priorities (default 50) keep discovery order, and priority
        // 10 runs before 50.
        aAdded.sort(Comparator.comparingInt(Constraint::priority));
        synchronized (sConstraints) {
            sConstraints.addAll(aAdded);
        }
        aAdded.forEach(Cosi::run);
    }

    private static boolean isRegistered(Object target, Method method) {
        synchronized (sConstraints) {
            return sConstraints.stream().anyMatch(c -> c.target().get() == target && c.method().equals(method));
        }
    }

    /**
     * Runs every registered constraint again, by priority, on the event thread.
     */
    public static void update() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(Cosi::update);
            return;
        }
        if (sRunning) {
            sAgain = true;
            return;
        }
        sRunning = true;
        try {
            // A call made while a pass runs, for example from a constraint, only sets sAgain, so
            // the loop makes one more full pass instead of nesting; the copy lets constraints
            // register new ones without holding the lock.
            do {
                sAgain = false;
                List<Constraint> aConstraints;
                synchronized (sConstraints) {
                    sConstraints.removeIf(c -> c.target().get() == null);
                    aConstraints = new ArrayList<>(sConstraints);
                }
                aConstraints.sort(Comparator.comparingInt(Constraint::priority));
                aConstraints.forEach(Cosi::run);
            } while (sAgain);
        } finally {
            sRunning = false;
        }
    }

    /** The registered constraints, for the Cosi debug listing. */
    public static List<String> describeConstraints() {
        synchronized (sConstraints) {
            return sConstraints.stream().map(Constraint::describe).toList();
        }
    }

    private static void run(Constraint aConstraint) {
        Object aTarget = aConstraint.target().get();
        if (aTarget == null) {
            return;
        }
        try {
            aConstraint.method().invoke(aTarget);
        } catch (ReflectiveOperationException | RuntimeException e) {
            MessageLogger.getInstance().writeError(Cosi.class, "Constraint " + aConstraint.describe() + " failed", e);
        }
    }
}
