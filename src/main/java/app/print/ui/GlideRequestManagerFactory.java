/*
 * Factory for Glide's RequestManagerRetriever that builds each request manager as an
 * AppGlideRequests, passing Glide's arguments through unchanged, so managers made here hand out
 * GlideRequestBuilder instances.
 */
package app.print.ui;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public final class GlideRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        return new AppGlideRequests(glide, lifecycle, requestManagerTreeNode, context);
    }
}
