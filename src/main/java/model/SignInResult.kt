package model

import auth.GoogleCredential

/**
 * What a Google sign-in hands back: the account's credential, or null when the sign-in was
 * cancelled or failed.
 */
typealias SignInResult = GoogleCredential?
