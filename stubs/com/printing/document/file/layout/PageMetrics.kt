// Stand-in for the print SDK's page metrics of a job: the paper size chosen in its settings
// (width and height in millimetres; null when unknown).
package com.printing.document.file.layout

class PageMetrics(val settings: Settings?) {
    class Settings(val mediaSize: Size?)

    class Size(val width: Double?, val height: Double?)
}
