package ui.common.views

import A0.a_2
import A0.b_2

fun a_2.applyProperties() {
    a(b_2.a.e())
}
