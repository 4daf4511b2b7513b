package com.dalvovel.net.trek.sealed

/**
 * What the user did with an entity, as the tracker records it; action is the plain string sent.
 */
sealed class ActionType(val action: String) {
    /**
     * The only action defined. A new one needs its own object and the string the tracker expects.
     */
    object VIEW : ActionType("VIEW")
}
