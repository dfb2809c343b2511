package unnamed

import org.koin.core.KoinApplication

/**
 * Creates a new [KoinApplication] and applies the given declaration to it.
 * **/
fun koinApplication(appDeclaration: KoinApplication.() -> Unit): KoinApplication =
    KoinApplication.init().apply(appDeclaration)
