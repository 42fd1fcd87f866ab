package app.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import kotlin.ResultKt;
import kotlin.text.Charsets;

/**
 * Обработчик необработанных исключений: при падении записывает отчёт в last_crash.txt
 * в заданном каталоге, затем передаёт исключение предыдущему обработчику, если он задан.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final File crashDir;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, File crashDir) {
        this.defaultHandler = defaultHandler;
        this.crashDir = crashDir;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Any failure while writing the report is caught here, so the previous handler below is
        // still called.
        try {
            File out = new File(crashDir, "last_crash.txt");
            String text = report(t, e, System.currentTimeMillis());
            // Each crash overwrites the previous report, and try-with-resources closes the file
            // even if writing fails.
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(text.getBytes(Charsets.UTF_8));
            }
        } catch (Throwable failure) {
            ResultKt.createFailure(failure);
        }
        // When no previous handler was given, nothing else sees the exception after the report.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /** The report: time of the crash in milliseconds, the thread's name and the stack trace. */
    public static String report(Thread t, Throwable e, long timeMillis) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        return "time=" + timeMillis + "\nthread=" + t.getName() + "\n" + trace;
    }
}
