package com.calrovik.miniservercommunicator

/**
 * Thrown when no candidate could be reached. [failures] records each failed candidate.
 */
public class NoCandidateReachableException(
    public val failures: List<String>,
    cause: Throwable? = null,
) : MiniserverCommunicatorException(
        "No candidate reachable: ${failures.joinToString("; ")}",
        cause,
    )
