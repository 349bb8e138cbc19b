// Stands in for the achievements sign-in service: any user with a password or an API key logs in,
// each game's achievements are generated from its serial, and nothing unlocks by itself (the core's
// part, unlock(), records an unlock).
package signin

object AchievementsService {
    class Achievement(
        val id: Int,
        val subsetId: Int,
        val subsetTitle: String,
        val title: String,
        val description: String,
        val points: Int,
    )

    class Session(val user: String, val token: String)

    private val unlocked = HashMap<String, MutableSet<Int>>()

    /** Logs in with [password] or, when it is blank, [apiKey]; a blank user or secret is refused. */
    fun login(user: String, password: String, apiKey: String): Session {
        val secret = password.ifBlank { apiKey }
        require(user.isNotBlank() && secret.isNotBlank()) { "login refused" }
        return Session(user.trim(), "tok-" + Integer.toHexString((user.trim() + secret).hashCode()))
    }

    /** The game's list: a core set of 4..6 and a bonus subset of 2, numbered from the serial. */
    fun achievements(token: String, serial: String): List<Achievement> {
        require(token.isNotBlank()) { "not logged in" }
        val core = 4 + Math.floorMod(serial.hashCode(), 3)
        return (1..core + 2).map { i ->
            val bonus = i > core
            Achievement(
                id = i, subsetId = if (bonus) 1 else 0, subsetTitle = if (bonus) "Bonus" else serial,
                title = "$serial #$i", description = "Goal $i of $serial", points = if (bonus) 10 else 5 * i,
            )
        }
    }

    @Synchronized
    fun unlocked(token: String, serial: String): Set<Int> {
        require(token.isNotBlank()) { "not logged in" }
        return unlocked[serial].orEmpty().toSet()
    }

    @Synchronized
    fun unlock(serial: String, id: Int) {
        unlocked.getOrPut(serial) { HashSet() }.add(id)
    }

    @Synchronized
    fun resetProgress(token: String, serial: String) {
        require(token.isNotBlank()) { "not logged in" }
        unlocked.remove(serial)
    }
}
