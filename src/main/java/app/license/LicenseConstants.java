/*
 * Holds shared static values: a volatile cached string and a fixed UUID.
 */
package app.license;

import java.util.UUID;

public abstract class LicenseConstants {

    public static volatile String cachedValue;

    public static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
}
