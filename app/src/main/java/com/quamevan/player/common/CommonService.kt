/*
 * Routes EventBus CommonEvent posts to handlers kept in a process-wide map keyed by action number.
 * Handlers register through the companion, and events reach them only while the service is
 * running, since it subscribes in onCreate and unsubscribes in onDestroy.
 */
package com.quamevan.player.common

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommonService : Service() {
    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return Service.START_STICKY
    }

    interface CommonHandler {
        fun getHandledAction(): Int
        fun handleEvent(event: CommonEvent)
    }

    class CommonEvent {
        var action: Int = 0
        var obj: Any? = null
    }


    /**
     * POSTING runs the handler synchronously on whichever thread posted the event; actions with no
     * registered handler are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventReceiveCommon(event: CommonEvent) {
        if (eventHandlerMap.containsKey(event.action)) {
            val handler = eventHandlerMap[event.action]

            handler?.handleEvent(event)
        }
    }

    companion object {
        val eventHandlerMap: HashMap<Int, CommonHandler> = HashMap()

        /**
         * Each action may have one handler; a second registration for the same action throws
         * instead of replacing the first.
         */
        @Throws(Throwable::class)
        fun registerEventHandler(handler: CommonHandler) {
            if (eventHandlerMap.containsKey(handler.getHandledAction())) {
                throw IllegalStateException(handler.getHandledAction().toString() + " is already registered by " + handler.javaClass.getName())
            }
            eventHandlerMap[handler.getHandledAction()] = handler
        }
    }
}
