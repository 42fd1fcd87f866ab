package app.network;

import java.io.File;
import java.io.FileOutputStream;

import text.TextEncoding;
import util.DbUtil;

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
            String text = android.support.v4.media.session.b_2.q(t, e, System.currentTimeMillis());
            // Each crash overwrites the previous report, and try-with-resources closes the file
            // even if writing fails.
            try (FileOutputStream fos = new FileOutputStream(out)) {
                DbUtil.writeText(fos, text, TextEncoding.DEFAULT);
            }
        } catch (Throwable failure) {
            com.bumptech.glide.c_2.e(failure);
        }
        // When no previous handler was given, nothing else sees the exception after the report.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
