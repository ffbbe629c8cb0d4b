/*
 * Validates arguments, object state and the calling thread. On failure it throws an
 * IllegalArgumentException or IllegalStateException that is built inside the check method itself.
 * Every exception built in this class passes through adjustStacktrace with an offset of 1. That
 * drops the check method's own frame, so the trace begins at the method that called the check, and
 * it logs that caller's class, method and message at debug level before the throw. The class holds
 * no instance state, its only shared member is the log tag, and the checks need no call order
 * between them.
 */
package com.valtarel.remote.utils;

import android.os.Looper;

import com.valtarel.remote.application.Log;

import java.text.MessageFormat;
import java.util.Collection;

/**
 * Argument and state checks that throw exceptions whose stack trace starts at
 * the calling method.
 */
public class Precondition {

    /**
     * Log tag used only by the debug message in adjustStacktrace.
     */
    private static final String TAG = Utils.getTag(Precondition.class);

    /**
     * Private because every member is static and nothing here needs an instance.
     */
    private Precondition() {
    };

    /**
     * Throws with pMessage exactly as given when pCondition is false. On true, no exception object
     * is created, so a passing check costs only the test. For example, check(index >= 0, "index
     * negative") with index -1 throws "index negative", and the first frame of its trace is the
     * caller.
     */
    public static void check(final boolean pCondition, final String pMessage)
            throws IllegalArgumentException {

        if (!pCondition) {
            // @条件式が満たさない
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pMessage);
            // The cast holds because adjustStacktrace returns the very object it received. Offset
            // 1 removes only this method's frame, because the exception's trace was filled when it
            // was constructed on the line above.
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * Like the two-argument check, but pMessage is a MessageFormat pattern whose numbered
     * placeholders are filled from pArgs. For example, "value {0} out of range" with args {42}
     * gives "value 42 out of range".
     */
    public static void check(final boolean pCondition, final String pMessage,
            final Object[] pArgs) throws IllegalArgumentException {

        if (!pCondition) {
            // The pattern is parsed only on failure, so passing checks pay nothing for formatting.
            // An invalid pattern makes this constructor throw its own IllegalArgumentException,
            // without the intended message and without the trace adjustment. Single quotes are
            // MessageFormat quoting characters, so a literal apostrophe must be written twice.
            final MessageFormat messageFormat = new MessageFormat(pMessage);
            final IllegalArgumentException iae = new IllegalArgumentException(
                    messageFormat.format(pArgs));
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * Unconditional failure for branches the caller treats as invalid. It always throws, but the
     * compiler cannot see that, so a caller may still need a return or throw after the call.
     */
    public static void fail(final String pMessage)
            throws IllegalArgumentException {

        final IllegalArgumentException iae = new IllegalArgumentException(
                pMessage);

        throw (IllegalArgumentException) adjustStacktrace(iae, 1);

    }

    /**
     * The message is pIdentifier followed by " must not be null", so pIdentifier should name the
     * checked argument the way the caller's reader knows it.
     */
    public static void notNull(final Object pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * Only exactly 0 is rejected; negative values pass.
     */
    public static void notZero(final int pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be zero (0)");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * Same rule for long values: only 0L is rejected.
     */
    public static void notZero(final long pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == 0L) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be zero (0)");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * Null and empty get separate messages. Null is tested first so that length() is never called
     * on null. A string of only spaces has a nonzero length and passes.
     */
    public static void notEmpty(final String pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length() == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * The array overloads share one shape: null first, then zero length. Only the length is
     * tested, so new Object[]{null} passes.
     */
    public static void notEmpty(final Object[] pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    public static void notEmpty(final short[] pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    public static void notEmpty(final int[] pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    public static void notEmpty(final long[] pValue, final String pIentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    public static void notEmpty(final float[] pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    public static void notEmpty(final byte[] pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    public static void notEmpty(final double[] pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    public static void notEmpty(final boolean[] pValue,
            final String pIdentifier) throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    public static void notEmpty(final char[] pValue, final String pIdentifier)
            throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.length == 0) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * Emptiness comes from the collection's own isEmpty(). Elements are not inspected, so a list
     * holding only null passes.
     */
    public static void notEmpty(final Collection pValue,
            final String pIdentifier) throws IllegalArgumentException {
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (pValue.isEmpty()) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be empty");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * Fails in order on a null pClazz, a null pValue, or a pValue that pClazz.isInstance rejects.
     * Subclasses and interface implementations pass, so an Integer checked against Number passes.
     */
    public static void instanceOf(final Object pValue, final Class pClazz,
            final String pIdentifier) throws IllegalArgumentException {
        // This goes through notNull, whose adjustment removes only notNull's own frame. So for a
        // null pClazz the reported trace starts at instanceOf, not at its caller.
        notNull(pClazz, "clazz");

        // Tested separately because isInstance(null) returns false, which would otherwise produce
        // the misleading "must be a ..." message.
        if (pValue == null) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must not be null");
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }

        if (!pClazz.isInstance(pValue)) {
            final IllegalArgumentException iae = new IllegalArgumentException(
                    pIdentifier + " must be a " + pClazz.getName());
            throw (IllegalArgumentException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * Same shape as check, but throws IllegalStateException, for conditions on state rather than
     * on an argument.
     */
    public static void state(final boolean pStateCondition,
            final String pMessage) throws IllegalStateException {
        if (!pStateCondition) {
            final IllegalStateException iae = new IllegalStateException(
                    pMessage);
            throw (IllegalStateException) adjustStacktrace(iae, 1);
        }
    }

    /**
     * MessageFormat variant of state, with the same placeholder and quoting rules as the formatted
     * check.
     */
    public static void state(final boolean pStateCondition,
            final String pMessage, final Object[] pArgs)
            throws IllegalStateException {
        if (!pStateCondition) {
            final MessageFormat messageFormat = new MessageFormat(pMessage);
            final IllegalStateException ise = new IllegalStateException(
                    messageFormat.format(pArgs));
            throw (IllegalStateException) adjustStacktrace(ise, 1);
        }
    }

    /**
     * Passes only when the current thread is the main Looper's thread, the thread on which Android
     * runs activity lifecycle callbacks.
     */
    public static void inUiThread() throws IllegalStateException {
        final Thread uiThread = Looper.getMainLooper().getThread();
        if (!Thread.currentThread().equals(uiThread)) {
            final IllegalStateException ise = new IllegalStateException(
                    "this method must be called from the UI Thread");
            throw (IllegalStateException) adjustStacktrace(ise, 1);
        }
    }

    /**
     * The reverse of inUiThread: it passes on any thread except the main Looper's thread.
     */
    public static void notInUiThread() throws IllegalStateException {
        final Thread uiThread = Looper.getMainLooper().getThread();
        if (Thread.currentThread().equals(uiThread)) {
            final IllegalStateException ise = new IllegalStateException(
                    "this method must NOT be called from the UI Thread");
            throw (IllegalStateException) adjustStacktrace(ise, 1);
        }
    }

    /**
     * Removes the given number of top frames from the stack trace of the
     * throwable and logs the class, method and message of the new top frame.
     * 
     * @param pThrowable the throwable whose stack trace is adjusted
     * @param pOffset the number of top frames to remove
     * @return the given throwable itself
     */
    private static Throwable adjustStacktrace(final Throwable pThrowable,
            final int pOffset) {

        // The frames are those filled at construction, with index 0 being the method that created
        // the throwable; with offset 1 that is the check method.
        final StackTraceElement[] stIn = pThrowable.getStackTrace();
        // The copy is pOffset frames shorter. With offset 1 and a 5-frame trace, stOut holds
        // frames 1 to 4, starting with the check's caller.
        final StackTraceElement[] stOut = new StackTraceElement[stIn.length
                - pOffset];

        System.arraycopy(stIn, pOffset, stOut, 0, stOut.length);

        // Replaces the trace on the same object, so printStackTrace and crash reports show the
        // caller as the throwing site.
        pThrowable.setStackTrace(stOut);

        // Logs stIn[pOffset], which is also stOut[0], the new top frame; for example
        // "com.foo.Bar-baz-x must not be null".
        Log.d(TAG, stIn[pOffset].getClassName() + '-'
                + stIn[pOffset].getMethodName() + '-' + pThrowable.getMessage());

        // Returned so callers can cast and throw in one statement.
        return pThrowable;
    }
}
