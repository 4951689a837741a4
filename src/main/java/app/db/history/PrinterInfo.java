/*
 * Holds a printer's id, name, address and image address as fixed fields, returned unchanged by the
 * Printer getters. Two instances are equal when all four fields match, with nulls compared safely,
 * and hashCode mixes the same four fields so equal objects hash alike.
 */
package app.db.history;

import kotlin.jvm.internal.Intrinsics;
import printer.Printer;

import java.net.URI;
import java.util.UUID;

public final class PrinterInfo extends Printer {
    public final UUID id;
    public final URI imageUri;
    public final String name;
    public final URI uri;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrinterInfo)) {
            return false;
        }
        PrinterInfo printerInfo = (PrinterInfo) obj;
        // Fields are compared in the same order that hashCode combines them; a null field equals
        // only another null.
        return Intrinsics.areEqual(this.id, printerInfo.id) && Intrinsics.areEqual(this.name, printerInfo.name) && Intrinsics.areEqual(this.uri, printerInfo.uri) && Intrinsics.areEqual(this.imageUri, printerInfo.imageUri);
    }

    @Override
    public int hashCode() {
        UUID uuid = this.id;
        int imageHash = 0;
        // The result is ((h(id)*31 + h(name))*31 + h(uri))*31 + h(imageUri), where a null field
        // counts as 0; all four null gives 0.
        int afterId = (uuid != null ? uuid.hashCode() : 0) * 31;
        String name = this.name;
        int afterName = (afterId + (name != null ? name.hashCode() : 0)) * 31;
        URI uri = this.uri;
        int afterUri = (afterName + (uri != null ? uri.hashCode() : 0)) * 31;
        URI imageUri = this.imageUri;
        if (imageUri != null) {
            imageHash = imageUri.hashCode();
        }
        return afterUri + imageHash;
    }

    public PrinterInfo(UUID id, String name, URI uri, URI imageUri) {
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.imageUri = imageUri;
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    @Override
    public URI getImageUri() {
        return this.imageUri;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public URI getUri() {
        return this.uri;
    }
}
