package com.hp.printui.ui

import androidx.lifecycle.Observer

/**
 * Consumes the Unit values mapped from the printer list.
 */
class NoOpObserver : Observer<Unit> {

    override fun onChanged(value: Unit) {
        // observing keeps the mapped LiveData active; the value itself is unused
    }
}
