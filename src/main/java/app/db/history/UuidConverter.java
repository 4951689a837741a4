/*
 * Turns a UUID into its standard text form, passing null through unchanged.
 */
package app.db.history;

import java.util.UUID;

public final class UuidConverter {
    public final String uuidToString(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        return uuid.toString();
    }
}
