/*
 * Registers every view model with Koin. AppNavigationViewModel is created once for the whole app.
 * Each screen's view model is a factory, so every injection gets a fresh instance. Koin resolves
 * the constructor arguments from other modules such as dataModule.
 */
package di

import app.dorvedex.DorveDexViewModel
import app.dorvedex.ProfessionalProfilesViewModel
import app.dorvedex.ProfileUploadViewModel
import app.navigation.AppNavigationViewModel
import app.paywall.PaywallViewModel
import app.questionnaire.QuestionnaireViewModel
import app.resetpassword.ResetPasswordViewModel
import app.subscriptionsuccess.SubscriptionSuccessViewModel
import app.ui.register.RegisterViewModel
import app.ui.settings.FeedbackViewModel
import auth.SignInViewModel
import changepassword.ChangePasswordViewModel
import emailverification.EmailVerificationViewModel
import obvalix.detail.ObvaLixDetailViewModel
import obvalix.generate.GenerateObvaLixViewModel
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import textdocument.TextDocumentViewModel
import ui.account.AccountViewModel
import ui.archiveddocuments.ArchivedDocumentsViewModel
import ui.deleteaccount.DeleteAccountViewModel
import ui.home.HomeViewModel
import ui.login.LoginViewModel

/** The view models: one for the app's navigation, a new one for each screen that asks. */
val appModule = module {
    // A single, so every screen that injects it shares one navigation state. Registering it as a
    // factory would give each screen its own.
    singleOf(::AppNavigationViewModel)
    // factoryOf calls the constructor reference, so every constructor parameter must be a type
    // Koin can resolve. For example, RegisterViewModel's AuthRepository is the dataModule single.
    factoryOf(::LoginViewModel)
    factoryOf(::SignInViewModel)
    factoryOf(::RegisterViewModel)
    factoryOf(::EmailVerificationViewModel)
    factoryOf(::ResetPasswordViewModel)
    factoryOf(::ChangePasswordViewModel)
    factoryOf(::DeleteAccountViewModel)
    factoryOf(::AccountViewModel)
    factoryOf(::QuestionnaireViewModel)
    factoryOf(::HomeViewModel)
    factoryOf(::GenerateObvaLixViewModel)
    factoryOf(::ObvaLixDetailViewModel)
    factoryOf(::ArchivedDocumentsViewModel)
    factoryOf(::ProfessionalProfilesViewModel)
    factoryOf(::ProfileUploadViewModel)
    factoryOf(::DorveDexViewModel)
    factoryOf(::PaywallViewModel)
    factoryOf(::SubscriptionSuccessViewModel)
    factoryOf(::FeedbackViewModel)
    factoryOf(::TextDocumentViewModel)
}
