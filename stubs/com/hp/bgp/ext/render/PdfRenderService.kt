// Stand-in for the print SDK's PDF render service: a connection gives a RenderSession that works
// in this process with Android's PdfRenderer.
package com.hp.bgp.ext.render

import android.content.Context
import sdk.print.common.render.session.RenderSession

object PdfRenderService {
    suspend fun connect(context: Context): RenderSession = RenderSession()
}
