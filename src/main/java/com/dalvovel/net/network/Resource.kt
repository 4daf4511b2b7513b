/*
 * Holds a call outcome as a status, optional data and a message, with factory functions setting
 * SUCCESS or FAILED.
 */
package com.dalvovel.net.network

data class Resource<out T>(
    val status: Status,
    val data: T? = null,
    val message: String = "",
) {
    companion object {
        private val errorMap = hashMapOf(
            1000 to "Network Error",
            1001 to "No Ad Fill",
            1002 to "Ad was re-loaded too frequently",
            2000 to "Server Error",
            2001 to "Internal Error",
        )

        fun <T> success(data: T?): Resource<T> {
            return Resource(status = Status.SUCCESS, data = data)
        }

        /**
         * The message defaults to empty, but data has no default, so callers must pass it, even as
         * null.
         */
        fun <T> error(msg: String = "", data: T?): Resource<T> {
            return Resource(status = Status.FAILED, message = msg, data = data)
        }
    }
}
