package app.device.payload

import android.app.Application
import android.content.Context
import com.sailthru.mobile.sdk.NotificationConfig
import com.sailthru.mobile.sdk.interfaces.Logger
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Holds the global state of the SDK.
 */
class SailthruEngine private constructor() {
    var inAppReceiver: InAppReceiver? = null
    var notificationDisplayer: NotificationDisplayer? = null
    var analytics: TrackRequestBuilder? = null
    @JvmField
    var enabled = true
    @JvmField
    var sdkKey: String? = null
    @JvmField
    var appContext: Context? = null
    @JvmField
    var eventListener: SessionTracker? = null
    var categoryRegistry = NotificationCategoryRegistry()
    var notificationIntentFactory = NotificationIntentFactory()
    @JvmField
    var logger: Logger = DefaultLogger()
    var inAppClickReceiver: InAppClickReceiver? = null
    var tapDispatcher: NotificationTapDispatcher? = null
    var notificationConfig: NotificationConfig? = null
        /**
         * Built on first read, with the default categories registered once, and then reused.
         */
        private set
        get() {
            if (field == null) {
                val config = NotificationConfig()
                categoryRegistry.registerCategories(config)
                field = config
            }
            return field
        }
    var executor: SafeExecutor? = null
        get() = field ?: throw IllegalStateException(
            "startEngine() must be called first. " +
                    "Make sure you're calling startEngine() from your Application's onCreate method."
        )

    /**
     * Events are dropped silently while no listener is set.
     */
    fun dispatchEvent(event: Event) {
        if (null != eventListener) {
            eventListener!!.recordEvent(event)
        }
    }

    companion object {
        private var instance: SailthruEngine? = null

        @JvmStatic
        fun getInstance(): SailthruEngine {
            // Lazy singleton without locking, so concurrent first calls could each create an
            // instance.
            if (null == instance) {
                instance = SailthruEngine()
            }

            return instance!!
        }

        val logger: Logger
            @JvmStatic
            get() = getInstance().logger

        /**
         * Submits a device request to the engine, unless it is made from an Application's onCreate; in that case the
         * request's callback, if any, gets an error instead.
         *
         * @param runnable
         * * any kind of device request
         */
        fun submitAsync(runnable: Core<*>) {
            val callback = runnable.callback
            val current = Throwable().stackTrace
            // Frames below this index are this method and its direct caller. Only the ten frames
            // from this index up to 11 are checked.
            val firstFrame = 2
            val endFrame = 12
            var calledFromApplicationOnCreate = false

            // Look at the frames from [firstFrame] up to [endFrame] for a call from an Application's onCreate.
            for (i in firstFrame until endFrame) {
                if (current.size > i) {
                    val element = current[i]
                    try {
                        // Matches any Application subclass whose frame is named onCreate, so calls
                        // made indirectly from it are also caught.
                        if (Application::class.java?.isAssignableFrom(Class.forName(element.className)) == true
                            && element.methodName == "onCreate"
                        ) {
                            calledFromApplicationOnCreate = true
                            break
                        }
                    } catch (e: ClassNotFoundException) {
                        // Stop looking once a frame's class can't be loaded.
                        break
                    }
                }
            }
            if (!calledFromApplicationOnCreate) {
                // Throws IllegalStateException through the executor getter if startEngine has not
                // run.
                getInstance().executor!!.submit(runnable)
            } else {
                // Without a callback, a request made during onCreate is dropped with no report.
                if (callback != null) {
                    callback.onError(
                        -1, Error(
                            "" +
                                    "Sailthru Mobile Device updates cannot be made during Application#onCreate()."
                        )
                    )
                }
            }
        }
    }
}
