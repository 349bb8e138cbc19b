// Stands in for the friends and presence sign-in service: it connects without a real account, lists
// the friends of its own small data, records the presence it is given, and grants no licence.
package signin

object FriendsService {
    class Friend(val name: String, val activity: String?)

    /** Whether the service is installed. */
    val available = true
    @Volatile var connected = false
        private set
    /** The last presence given while connected (null = none). */
    @Volatile var presence: String? = null
        private set

    private val data = listOf(Friend("Aki", "Online"), Friend("Bea", null), Friend("Cole", "Away"))

    fun connect() {
        connected = true
    }

    fun disconnect() {
        connected = false
        presence = null
    }

    fun friends(): List<Friend> {
        check(connected) { "not connected" }
        return data
    }

    fun setPresence(text: String?) {
        if (connected) presence = text
    }
}
