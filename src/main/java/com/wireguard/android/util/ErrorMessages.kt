/*
 * Turns an error into display text. A backend error becomes its reason name, lowercased with
 * underscores turned into spaces. Any other error gives its innermost cause's message or class
 * name, and null gives "".
 */
package com.wireguard.android.util

import com.wireguard.android.backend.BackendException

object ErrorMessages {
    operator fun get(throwable: Throwable?): String {
        if (throwable is BackendException)
            return throwable.reason.name.lowercase().replace('_', ' ')
        var root = throwable ?: return ""
        while (root.cause != null) root = root.cause!!
        return root.message ?: root.javaClass.simpleName
    }
}
