package app.device.payload

import java.util.Date
import org.json.JSONObject

/**
 * A date attribute, sent as whole seconds since the epoch; a null date is sent as JSON null.
 */
internal class DateAttribute(override var value: Date?) : ValueContainer<Date> {
    override fun toJson(): JSONObject {
        // Integer division drops the milliseconds: 1999 ms is sent as 1.
        return JSONObject()
            .put("value", value?.let { it.time / 1000 } ?: JSONObject.NULL)
            .put("type", "date")
    }
}
