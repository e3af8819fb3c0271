/*
 * Failed command validation; the message joins all listed problems with semicolons.
 */
package com.calrovik.miniservercommunicator

class CommandValidationException(
    val problems: List<String>,
) : MiniserverCommunicatorException(
        message = "Command validation failed: ${problems.joinToString("; ")}",
    )
