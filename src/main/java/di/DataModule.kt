/*
 * Registers the data layer with Koin as singletons: the environment, local storage, the HTTP
 * client, the APIs, the repositories and the services. Each is created once and shared by
 * everything that injects it.
 */
package di

import api.ApiEnvironment
import api.auth.AuthApi
import api.auth.AuthApiImpl
import api.auth.DocumentApi
import api.auth.LegalDocumentRepository
import api.auth.LegalDocumentSource
import api.auth.ObvaLixRepository
import api.auth.OnboardingApi
import api.auth.ProfileApi
import api.auth.createHttpClient
import app.auth.AuthRepository
import app.auth.AuthStatusRepository
import app.auth.DocumentRepository
import app.auth.OnboardingRepository
import app.auth.ProfileRepository
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import storage.LocalStorage
import subscription.SubscriptionService

/** The server's APIs, the repositories over them and the services the screens share. */
val dataModule = module {
    // The environment is read from a system property the first time anything asks for it.
    single<ApiEnvironment> { ApiEnvironment.fromSystemProperty() }
    singleOf(::LocalStorage)
    singleOf(::AuthStatusRepository)
    // Both arguments of createHttpClient are resolved by type from the other registrations, so
    // those types must be registered somewhere.
    single { createHttpClient(get(), get()) }
    // bind exposes the same instance as AuthApi, so injecting AuthApi or AuthApiImpl yields one
    // object. The next bind and the LegalDocumentRepository bind work the same way.
    singleOf(::AuthApiImpl) { bind<AuthApi>() }
    singleOf(::ObvaLixRepository) { bind<DocumentApi>() }
    singleOf(::ProfileApi)
    singleOf(::OnboardingApi)
    singleOf(::LegalDocumentRepository) { bind<LegalDocumentSource>() }
    singleOf(::AuthRepository)
    singleOf(::DocumentRepository)
    singleOf(::ProfileRepository)
    singleOf(::OnboardingRepository)
    singleOf(::SubscriptionService)
}
