/*
 * A Printer with an id, name, URI and optional preview URI, all fixed at construction. @Expose
 * marks the four fields for a Gson instance configured to serialize only exposed fields. id, name
 * and uri must be non-null, while previewUri may be null and getPreviewUri then returns null.
 */
package app.print.ui;

import com.google.gson.annotations.Expose;

import app.print.core.Printer;

import java.net.URI;
import java.util.UUID;

public final class PrinterInfo extends Printer {

    @Expose
    public final UUID id;

    @Expose
    public final String name;

    @Expose
    public final URI uri;

    @Expose
    public final URI previewUri;


    public PrinterInfo(UUID id, String name, URI uri, URI previewUri) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.previewUri = previewUri;
    }

    @Override
    public UUID getId() {
        return this.id;
    }


    @Override
    public URI getPreviewUri() {
        return this.previewUri;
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
