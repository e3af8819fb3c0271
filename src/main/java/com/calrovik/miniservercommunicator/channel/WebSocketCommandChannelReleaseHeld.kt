package com.calrovik.miniservercommunicator.channel

// Waits for the first collector before held tables are released.
internal val hasFirstCollector: suspend (Int) -> Boolean = { count -> count > 0 }
