package app.license;

import functions.ActionSupplier;
import runtime.FunctionReferenceBase;

public final class CurrentTimeClock extends FunctionReferenceBase implements ActionSupplier {
    public static final CurrentTimeClock INSTANCE = new CurrentTimeClock(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeClock(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
