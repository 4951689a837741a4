// Stand-in for the print SDK's UI helper dpToPx: density-independent pixels to pixels, handed on
// to the print part's own Context.dp2Px.
package printsdk.client.ui

import android.content.Context
import app.print.ui.dp2Px

fun dpToPx(context: Context, dp: Int): Int = context.dp2Px(dp)
