/*
 * Gives one shared EventBus, fetching the library's default instance on first access and reusing
 * it afterwards.
 */
package com.quanevel.JebKhata.EventBus

import org.greenrobot.eventbus.EventBus

class GlobalBus {
    companion object {
        private var sBus: EventBus? = null
        val bus: EventBus?
            get() {
                if (sBus == null) sBus = EventBus.getDefault()
                return sBus
            }
    }
}
