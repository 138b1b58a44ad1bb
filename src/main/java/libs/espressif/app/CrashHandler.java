package libs.espressif.app;

/**
 * provide a buildin UncaughtExceptionHandler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * interface invoke when {@code CrashHandler} catch an error.
     */
    public interface OnCaughtExceptionListener {
        /**
         * called when a error accurs.
         *
         * @param t current thread.
         * @param e throwed exception.
         *
         * @return {@code true} is this listener handle exception;
         * {@code false} if not and the default handler will be called.
         */
        boolean onCaughtException(Thread t, Throwable e);
    }

    private Thread.UncaughtExceptionHandler defaultHandler;
    private OnCaughtExceptionListener listener;

    /**
     * Constructing this replaces the process-wide default handler. The previous handler is kept so
     * exceptions can be passed on to it.
     */
    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setOnCaughtExceptionListener(OnCaughtExceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Copying to a local keeps the null check and the call on the same listener if it is
        // replaced concurrently.
        OnCaughtExceptionListener listener = this.listener;
        if (listener == null || !listener.onCaughtException(t, e)) {
            // default behaviour.
            defaultHandler.uncaughtException(t, e);
        }
    }
}
