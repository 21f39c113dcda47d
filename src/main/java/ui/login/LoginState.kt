package ui.login

import app.state.ViewState

/**
 * The state of a sign-in, by email and password or with Google; success carries no data.
 */
typealias LoginState = ViewState<Unit>
